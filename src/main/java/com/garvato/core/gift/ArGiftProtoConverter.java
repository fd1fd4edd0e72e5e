package com.garvato.core.gift;

import com.yy.mobile.liveapi.gift.GiftApiInterface;
import com.yy.mobile.liveapi.gift.GiftChannelConfig;
import com.yy.mobile.liveapi.gift.GiftInfo;
import com.yy.mobile.liveapi.gift.GiftItem;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds GiftProtocol messages from liveapi gift models. Every method returns null for null input,
 * and the list methods also return null for an empty list.
 */
public class ArGiftProtoConverter extends GiftApiInterface {
    @Override
    public IEntProtocol toPaidGiftListProto(List<GiftItem> items) {
        if (items == null || items.size() == 0) {
            return null;
        }
        GiftProtocol.PPaidGiftBroadcastMerge paidGiftBroadcastMerge = new GiftProtocol.PPaidGiftBroadcastMerge();
        List<GiftProtocol.PPaidGiftBroadcastSingle> aList = new ArrayList<>();
        // A fresh empty map is used per call, so each message gets its own extendInfo.
        Map<String, String> bMap = new HashMap<>();
        for (GiftItem giftItem : items) {
            GiftProtocol.PPaidGiftBroadcastSingle paidGiftBroadcastSingle = new GiftProtocol.PPaidGiftBroadcastSingle();
            // Numeric fields are wrapped in Uint32. The names and extend are assigned, so the
            // message shares these objects with the GiftItem.
            paidGiftBroadcastSingle.type = new Uint32(giftItem.type);
            paidGiftBroadcastSingle.num = new Uint32(giftItem.num);
            paidGiftBroadcastSingle.fromId = new Uint32(giftItem.fromId);
            paidGiftBroadcastSingle.toId = new Uint32(giftItem.toId);
            paidGiftBroadcastSingle.fromName = giftItem.fromName;
            paidGiftBroadcastSingle.toName = giftItem.toName;
            paidGiftBroadcastSingle.extend = giftItem.extend;
            aList.add(paidGiftBroadcastSingle);
        }
        paidGiftBroadcastMerge.broadcastArray = aList;
        paidGiftBroadcastMerge.extendInfo = bMap;
        return paidGiftBroadcastMerge;
    }

    @Override
    public IEntProtocol toPaidGiftListProtoWithExtend(List<GiftItem> items, Map<String, String> bMap) {
        if (items == null || items.size() == 0) {
            return null;
        }
        GiftProtocol.PPaidGiftBroadcastMerge paidGiftBroadcastMerge = new GiftProtocol.PPaidGiftBroadcastMerge();
        List<GiftProtocol.PPaidGiftBroadcastSingle> aList = new ArrayList<>();
        for (GiftItem giftItem : items) {
            GiftProtocol.PPaidGiftBroadcastSingle paidGiftBroadcastSingle = new GiftProtocol.PPaidGiftBroadcastSingle();
            paidGiftBroadcastSingle.type = new Uint32(giftItem.type);
            paidGiftBroadcastSingle.num = new Uint32(giftItem.num);
            paidGiftBroadcastSingle.fromId = new Uint32(giftItem.fromId);
            paidGiftBroadcastSingle.toId = new Uint32(giftItem.toId);
            paidGiftBroadcastSingle.fromName = giftItem.fromName;
            paidGiftBroadcastSingle.toName = giftItem.toName;
            paidGiftBroadcastSingle.extend = giftItem.extend;
            aList.add(paidGiftBroadcastSingle);
        }
        paidGiftBroadcastMerge.broadcastArray = aList;
        paidGiftBroadcastMerge.extendInfo = bMap;
        return paidGiftBroadcastMerge;
    }

    @Override
    public IEntProtocol toArGiftItemProto(GiftInfo item) {
        if (item == null) {
            return null;
        }
        GiftProtocol.ComboFloatEffectsMobBC comboFloatEffectsMobBC = new GiftProtocol.ComboFloatEffectsMobBC();
        comboFloatEffectsMobBC.topChannel = new Uint32(item.topChannel);
        comboFloatEffectsMobBC.subChannel = new Uint32(item.subChannel);
        comboFloatEffectsMobBC.fromId = new Uint32(item.fromId);
        comboFloatEffectsMobBC.toId = new Uint32(item.toId);
        comboFloatEffectsMobBC.fromName = item.fromName;
        comboFloatEffectsMobBC.toName = item.toName;
        comboFloatEffectsMobBC.type = new Uint32(item.type);
        comboFloatEffectsMobBC.num = new Uint32(item.num);
        comboFloatEffectsMobBC.effectLv = new Uint32(item.effectLv);
        comboFloatEffectsMobBC.showEffect = new Uint32(item.showEffect);
        comboFloatEffectsMobBC.nowCombo = new Uint32(item.nowCombo);
        comboFloatEffectsMobBC.nextCombo = new Uint32(item.nextCombo);
        // extend is shared with the GiftInfo, not copied.
        comboFloatEffectsMobBC.extend = item.extend;
        return comboFloatEffectsMobBC;
    }

    @Override
    public IEntProtocol toArGiftUpgradeProto(GiftChannelConfig item) {
        if (item == null) {
            return null;
        }
        GiftProtocol.ComboAllChannelNotifyMobBC comboProto = new GiftProtocol.ComboAllChannelNotifyMobBC();
        comboProto.fromId = new Uint32(item.fromId);
        comboProto.toId = new Uint32(item.toId);
        comboProto.fromName = item.fromName;
        comboProto.toName = item.toName;
        // The field names differ here: notifyFlag goes into shortCh and level goes into comboNum.
        comboProto.shortCh = new Uint32(item.notifyFlag);
        comboProto.comboNum = new Uint32(item.level);
        comboProto.type = new Uint32(item.type);
        comboProto.num = new Uint32(item.num);
        comboProto.extend = item.extend;
        return comboProto;
    }
}

/*
 * Converts gift data from the live API types GiftItem, GiftInfo and GiftChannelConfig into
 * GiftProtocol message objects returned as IEntProtocol. Each method copies fields one for one:
 * numbers are wrapped in Uint32, and strings and extend data pass through as they are. Null input
 * gives null rather than an empty message, and so does an empty list for the two list methods.
 * Those two build the same merged broadcast and differ only in the map stored in EXTEND_INFO.
 */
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

public class ArGiftProtoConverter extends GiftApiInterface {
    @Override
    public IEntProtocol toPaidGiftListProto(List<GiftItem> items) {
        // A null or empty list returns null, so callers must cope with no message.
        if (items == null || items.size() == 0) {
            return null;
        }
        GiftProtocol.PPaidGiftBroadcastMerge paidGiftBroadcastMerge = new GiftProtocol.PPaidGiftBroadcastMerge();
        List<GiftProtocol.PPaidGiftBroadcastSingle> aList = new ArrayList<>();
        // This map is never filled, so this variant always sends an empty merge-level extend map.
        Map<String, String> bMap = new HashMap<>();
        // Entries keep the list's order; two identical items become two separate entries.
        for (GiftItem giftItem : items) {
            GiftProtocol.PPaidGiftBroadcastSingle paidGiftBroadcastSingle = new GiftProtocol.PPaidGiftBroadcastSingle();
            paidGiftBroadcastSingle.TYPE = new Uint32(giftItem.type);
            paidGiftBroadcastSingle.NUM = new Uint32(giftItem.num);
            paidGiftBroadcastSingle.FROM_ID = new Uint32(giftItem.fromId);
            paidGiftBroadcastSingle.TO_ID = new Uint32(giftItem.toId);
            paidGiftBroadcastSingle.FROM_NAME = giftItem.fromName;
            paidGiftBroadcastSingle.TO_NAME = giftItem.toName;
            paidGiftBroadcastSingle.EXTEND = giftItem.extend;
            aList.add(paidGiftBroadcastSingle);
        }
        paidGiftBroadcastMerge.BROADCAST_ARRAY = aList;
        paidGiftBroadcastMerge.EXTEND_INFO = bMap;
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
            paidGiftBroadcastSingle.TYPE = new Uint32(giftItem.type);
            paidGiftBroadcastSingle.NUM = new Uint32(giftItem.num);
            paidGiftBroadcastSingle.FROM_ID = new Uint32(giftItem.fromId);
            paidGiftBroadcastSingle.TO_ID = new Uint32(giftItem.toId);
            paidGiftBroadcastSingle.FROM_NAME = giftItem.fromName;
            paidGiftBroadcastSingle.TO_NAME = giftItem.toName;
            paidGiftBroadcastSingle.EXTEND = giftItem.extend;
            aList.add(paidGiftBroadcastSingle);
        }
        paidGiftBroadcastMerge.BROADCAST_ARRAY = aList;
        // The caller's map is stored as given, so a null map stays null here.
        paidGiftBroadcastMerge.EXTEND_INFO = bMap;
        return paidGiftBroadcastMerge;
    }

    @Override
    public IEntProtocol toArGiftItemProto(GiftInfo item) {
        if (item == null) {
            return null;
        }
        // Every field copied here comes from the GiftInfo, including the channel ids, effect level
        // and both combo counts.
        GiftProtocol.ComboFloatEffectsMobBC comboFloatEffectsMobBC = new GiftProtocol.ComboFloatEffectsMobBC();
        comboFloatEffectsMobBC.TOP_CH = new Uint32(item.topChannel);
        comboFloatEffectsMobBC.SUB_CH = new Uint32(item.subChannel);
        comboFloatEffectsMobBC.FROM_ID = new Uint32(item.fromId);
        comboFloatEffectsMobBC.TO_ID = new Uint32(item.toId);
        comboFloatEffectsMobBC.FROM_NICK = item.fromName;
        comboFloatEffectsMobBC.TO_NICK = item.toName;
        comboFloatEffectsMobBC.TYPE = new Uint32(item.type);
        comboFloatEffectsMobBC.NUM = new Uint32(item.num);
        comboFloatEffectsMobBC.EFFECT_LV = new Uint32(item.effectLv);
        comboFloatEffectsMobBC.SHOW_EFFECT = new Uint32(item.showEffect);
        comboFloatEffectsMobBC.NOW_COMBO = new Uint32(item.nowCombo);
        comboFloatEffectsMobBC.NEXT_COMBO = new Uint32(item.nextCombo);
        comboFloatEffectsMobBC.EXTEND = item.extend;
        return comboFloatEffectsMobBC;
    }

    @Override
    public IEntProtocol toArGiftUpgradeProto(GiftChannelConfig item) {
        if (item == null) {
            return null;
        }
        // Unlike toArGiftItemProto, this message gets no channel ids.
        GiftProtocol.ComboAllChannelNotifyMobBC comboProto = new GiftProtocol.ComboAllChannelNotifyMobBC();
        comboProto.FROM_ID = new Uint32(item.fromId);
        comboProto.TO_ID = new Uint32(item.toId);
        comboProto.FROM_NICK = item.fromName;
        comboProto.TO_NICK = item.toName;
        // The names differ here: notifyFlag goes into SHORT_CH and level into COMBO_NUM, and
        // changes on either side must keep this pairing.
        comboProto.SHORT_CH = new Uint32(item.notifyFlag);
        comboProto.COMBO_NUM = new Uint32(item.level);
        comboProto.TYPE = new Uint32(item.type);
        comboProto.NUM = new Uint32(item.num);
        comboProto.EXTEND = item.extend;
        return comboProto;
    }
}

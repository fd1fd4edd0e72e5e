package com.yy.mobile.liveapi.gift;

import com.garvato.core.ent.protos.IEntProtocol;
import java.util.List;
import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Turns the host's gift items into gift protocol messages.
 */
public abstract class GiftApiInterface extends BaseApi {

    public abstract IEntProtocol toPaidGiftListProto(List<GiftItem> items);

    public abstract IEntProtocol toPaidGiftListProtoWithExtend(List<GiftItem> items, Map<String, String> bMap);

    public abstract IEntProtocol toArGiftItemProto(GiftInfo item);

    public abstract IEntProtocol toArGiftUpgradeProto(GiftChannelConfig item);
}

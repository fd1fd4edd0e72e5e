package com.garvato.core.ent;

/**
 * Gift actions that EntProxyGiftCore hands on to the gift core.
 */
public interface IEntProxyCore {
    void sendGift(String channelId, long uid, String nickname, long targetUid, String targetNickname, int giftId, int giftTypeId, String giftName, String comboId, boolean isCombo, int stackCount, boolean isLuckGift);

    void sendPaidGift(String channelId, int giftId, String name, long uid, String showText);

    int getUserNobleInfoType();
}

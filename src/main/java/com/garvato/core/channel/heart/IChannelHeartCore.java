package com.garvato.core.channel.heart;

import java.util.Map;

/**
 * Hearts sent to the anchor, and the intimacy between a fan and the anchor.
 */
public interface IChannelHeartCore extends ChannelHeartCore2 {

    void queryHeartInfo(long uid);

    default void queryChannelHeart(long uid) {
        queryHeartInfo(uid);
    }

    void sendHeart(long uid1, long uid2, int ballotCount, Map<String, String> data);

    void queryIntimacy(long uidA, long uidB);

    void queryAnchorPrice(long uid);

    void queryIntimacyInfo(long uidA, long uidB);

    void queryUserInfo(long uid);

    void queryAnchorInfo(long uidA, long uidB);
}

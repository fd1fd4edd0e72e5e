package com.garvato.core.channel.heart;

import com.garvato.core.IBaseCore;

/**
 * The heart core as the user card and the plug-in reach it: refreshing a user's heart info.
 */
public interface ChannelHeartCore2 extends IBaseCore {

    void queryHeartInfo(long uid);

    void queryUserInfo(long uid);

    default void requestHeartInfo(long uid) {
        queryHeartInfo(uid);
    }

    default void requestHeartUserInfo(long uid) {
        queryUserInfo(uid);
    }
}

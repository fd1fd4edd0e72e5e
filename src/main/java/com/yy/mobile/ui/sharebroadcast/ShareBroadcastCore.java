package com.yy.mobile.ui.sharebroadcast;

import com.garvato.core.IBaseCore;

/**
 * Tells the server that the user shared the live (shareTo: 1 Weibo, 2 WeChat, 3 Moments, 4 QQ, 5 Qzone), so the
 * channel is told of it; the share notices of others come back as chat lines.
 */
public interface ShareBroadcastCore extends IBaseCore {
    void shareSuccessFeedBack(String shareTo, String extInfo);

    // shareSuccessFeedBack under the names the share panels use.
    default void sendShareBroadcast(String shareTo, String extInfo) { shareSuccessFeedBack(shareTo, extInfo); }
    default void recordShareChannel(String shareTo, String extInfo) { shareSuccessFeedBack(shareTo, extInfo); }
}

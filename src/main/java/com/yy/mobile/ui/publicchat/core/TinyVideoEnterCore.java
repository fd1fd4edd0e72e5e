package com.yy.mobile.ui.publicchat.core;

/**
 * Adds an entry variant that also carries where the user came from.
 */
public interface TinyVideoEnterCore extends EnterChannelCore {

    /**
     * 进入到小视频频道的事件
     * @param songChooseText 点歌时候的歌名
     * @param tinyVideoInfo json 小视频的相关信息
     * @param from 进入房间的来源
     */
    // 小视频
    public void enterChannelFrom(String songChooseText, String tinyVideoInfo, String from);


}

package com.yy.mobile.ui.publicchat.core;

import com.garvato.core.IBaseCore;

/**
 * Core that announces the current user's entry into a channel.
 */
public interface EnterChannelCore extends IBaseCore {

    /**
     * 进入到频道的事件
     */
    public void enterChannel();

    /**
     * 进入到小视频频道的事件
     * @param songChooseText 点歌时候的歌名
     * @param tinyVideoInfo json 小视频的相关信息
     */
    // 小视频
    public void enterChannelWithTinyVideo(String songChooseText, String tinyVideoInfo);


}

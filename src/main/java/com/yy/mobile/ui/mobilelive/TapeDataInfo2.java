/*
 * Carries the player and descriptive data for one replay, with a helper that returns the player as
 * an ActivityPlayer.
 */
package com.yy.mobile.ui.mobilelive;

import com.yy.mobile.sdkwrapper.player.ActivityPlayer;
import com.yy.mobile.sdkwrapper.player.PlayerCore;

/**
 * 回放数据
 */
public class TapeDataInfo2 {

    public PlayerCore videoPlayer;

    /**
     * 将videoPlayer转换成ActivityPlayer
     */
    public ActivityPlayer getPlayer(){
        return (ActivityPlayer)videoPlayer;
    }

    /**
     * 节目标识
     */
    public String programId;

    /**
     * 加载背景图片URL
     */
    public String loadingBgImgUrl;

    public long startTime;

    public long endTime;

    public long createTime;

    public long duration;
    /**
     * 录播标题
     */
    public String replayTitle;

    /**
     * A boxed Boolean, so it is null until set and unboxing it earlier throws.
     */
    public Boolean isLoaded;

    @Override
    public String toString() {
        // Prints only the player, program id, image URL and title; times and isLoaded are left
        // out.
        return "TapeDataInfo{" +
                "videoPlayer='" + videoPlayer + '\'' +
                ", progamId='" + programId + '\'' +
                ", loadingBackgroundImgUrl='" + loadingBgImgUrl + '\'' +
                ", replayTitle='" + replayTitle + '\'' +
                '}';
    }
}

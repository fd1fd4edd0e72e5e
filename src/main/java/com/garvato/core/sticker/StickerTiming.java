/*
 * Holds frame position, frame count and start time for sticker playback, with startIndex starting
 * at -1.
 */
package com.garvato.core.sticker;

public class StickerTiming {

    /**
     * 当前帧序号
     */
    public int startIndex = -1;
    /**
     * 贴纸总帧数
     */
    public int count;
    /**
     * 开始时间戳
     */
    public long timestamp;

}

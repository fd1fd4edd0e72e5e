package com.garvato.core.media;

/**
 * One transcoded output of a live: its level index and video size and rates.
 */
public class MobileLiveTranscodeInfo {
    public String index = "";
    public int width;
    public int height;
    public int bitrate;
    public int framerate;

    @Override
    public String toString() {
        return "MobileLiveTranscodeInfo{index='" + index + "', " + width + "x" + height + ", bitrate=" + bitrate + ", framerate=" + framerate + '}';
    }
}

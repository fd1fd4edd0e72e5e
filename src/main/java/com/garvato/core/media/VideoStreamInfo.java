package com.garvato.core.media;

import java.util.ArrayList;
import java.util.List;

/**
 * A video stream of the channel: whose it is, its size, rates, codec and layout style.
 */
public class VideoStreamInfo {
    public long uid;
    public long streamId;
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    public int codeRate;
    public int encodeType;
    public int streamType;
    public int resultCode;
    /** The layout style of the stream; null for a stream that carries no style info. */
    public Integer horizontalStyle;
    public Integer verticalStyle;
    public Integer originalScreen;
    public int k1;
    public int k2;
    public int k3;
    /** 1 when the stream has arrived, 2 once its video started, 3 once it stopped; 0 before. */
    public int mediaState;
    public List<VideoStreamInfo> videoStreamInfoList = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public long getStreamId() {
        return streamId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getCodeRate() {
        return codeRate;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public Integer getHorizontalStyle() {
        return horizontalStyle;
    }

    public Integer getVerticalStyle() {
        return verticalStyle;
    }

    public Integer getOriginalScreen() {
        return originalScreen;
    }

    public int getK1() {
        return k1;
    }

    public int getK2() {
        return k2;
    }

    public int getK3() {
        return k3;
    }

    public int getMediaState() {
        return mediaState;
    }

    public List<VideoStreamInfo> getVideoStreamInfoList() {
        return videoStreamInfoList;
    }
}

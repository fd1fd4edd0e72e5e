// Stand-in for the video SDK's encoder settings.
package com.yy.mobile.sdkwrapper.video.base;

import com.garvato.core.media.VideoCodecType;

public class EncoderConfig {
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    private VideoCodecType encodeType;
    private String encodeParameter;

    public EncoderConfig(int width, int height, int frameRate, int bitRate, VideoCodecType encodeType, String encodeParameter) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.encodeType = encodeType;
        this.encodeParameter = encodeParameter;
    }

    public VideoCodecType getEncodeType() {
        return encodeType;
    }

    public VideoCodecType getCodecType() {
        return encodeType;
    }

    public void setEncodeType(VideoCodecType encodeType) {
        this.encodeType = encodeType;
    }

    public String getEncodeParameter() {
        return encodeParameter;
    }
}

// Stand-in for the video SDK's rule for changing the encode size with the network.
package com.yy.mobile.sdkwrapper.video.base;

import com.garvato.core.media.VideoCodecType;

public class ResolutionModifyConfig {
    public int width;
    public int height;
    public int minCodeRate;
    public int maxCodeRate;
    public int minFrameRate;
    public int maxFrameRate;
    public VideoCodecType encodeType;
    public String encodeParam;

    public ResolutionModifyConfig(int width, int height, int minCodeRate, int maxCodeRate, int minFrameRate, int maxFrameRate,
                                  VideoCodecType encodeType, String encodeParam) {
        this.width = width;
        this.height = height;
        this.minCodeRate = minCodeRate;
        this.maxCodeRate = maxCodeRate;
        this.minFrameRate = minFrameRate;
        this.maxFrameRate = maxFrameRate;
        this.encodeType = encodeType;
        this.encodeParam = encodeParam;
    }

    /** A size, and rate ranges that are not upside down. */
    public boolean isValid() {
        return width > 0 && height > 0 && minCodeRate <= maxCodeRate && minFrameRate <= maxFrameRate;
    }
}

package com.garvato.core.media;

/**
 * The encoder settings of a live.
 */
public interface ILiveConfig {

    int getVideoWidth();

    int getVideoHeight();

    int getFrameRate();

    int getBitrate();

    int getKeyFrameInterval();

    int getMinBitrate();

    int getMaxBitrate();

    boolean isHardwareEncode();

    boolean isAudioOnly();

    boolean isLowLatency();

    VideoCodecType getCodecType();

    default boolean isLianMai() {
        return this instanceof LiveConfig && ((LiveConfig) this).isLianmai();
    }
}

package com.garvato.core.media;

/**
 * The encoder settings of a live.
 */
public interface ILiveConfig {

    int getVideoWidth();

    int getVideoHeight();

    int getCameraWidth();

    int getCameraHeight();

    int getVideoFrameRate();

    int getVideoBitRate();

    int getVideoLevel();

    boolean isLandscape();

    boolean isAudioOnly();

    boolean isLowLatency();

    VideoCodecType getCodecType();

    default boolean isLianMai() {
        return this instanceof LiveConfig && ((LiveConfig) this).isLianmai();
    }
}

package com.garvato.core.media;

/**
 * The media core as the PK video views use it (MediaCore).
 */
public interface IMediaCoreEXT {
    ILiveConfig getLiveConfig();

    default boolean getIsConneectorLive() {
        return getLiveConfig() instanceof LiveConfig && ((LiveConfig) getLiveConfig()).isYyConnector();
    }
}

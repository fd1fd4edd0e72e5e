package com.garvato.core.media;

/**
 * The media core as the mobile-live preview uses it (MediaCore).
 */
public interface MediaLiveCore {
    boolean setLiveType(LiveConfig.Type type);

    default boolean isAnchorAuthEnabled() {
        return false;
    }
}

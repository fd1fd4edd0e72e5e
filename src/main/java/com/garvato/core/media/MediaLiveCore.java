package com.garvato.core.media;

/**
 * The media core as the mobile-live preview uses it (MediaCore).
 */
public interface MediaLiveCore {
    boolean isSupportedType(LiveConfig.Type type);

    default void setLiveType(LiveConfig.Type type) {
        isSupportedType(type);
    }

    default boolean isAnchorAuthEnabled() {
        return false;
    }
}

package com.garvato.core.mobilelive;

/**
 * The mobile-live switch as the preview sets it (MobileLiveCoreImpl).
 */
public interface MobileLiveStartCore {
    void setMobileLiveEnabled(boolean enabled);

    default void setLiveEnabled(boolean enabled) {
        setMobileLiveEnabled(enabled);
    }
}

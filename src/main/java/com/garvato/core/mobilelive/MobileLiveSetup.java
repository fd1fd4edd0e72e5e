package com.garvato.core.mobilelive;

/**
 * The preview's parameters handed to the mobile-live core (MobileLiveCoreImpl), which keeps none.
 */
public interface MobileLiveSetup {
    default void setPreviewParams(MobileLiveAuthRequest request) {
    }
}

package com.garvato.core.mobilelive;

/**
 * The live cover kept by the mobile-live core (MobileLiveCoreImpl).
 */
public interface MobileLiveCoverCore {
    void clearCoverBitmap();

    default void clearCoverCache(String photoUrl) {
        clearCoverBitmap();
    }
}

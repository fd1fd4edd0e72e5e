package com.garvato.core.channel.miccard;

import com.garvato.core.IBaseCore;

/**
 * The card shown for the anchor on the mic.
 */
public interface ChannelMicCardCore extends IBaseCore {

    void requestMicCard(long topCid, long subCid, long anchorId);

    String getMicCardUrl();

    void clearMicCardUrl();

    default void updateMicCard(long topCid, long subCid, long anchorId) {
        requestMicCard(topCid, subCid, anchorId);
    }

    default void resetCard() {
        clearMicCardUrl();
    }

    default void resetMicCard() {
        clearMicCardUrl();
    }
}

package com.garvato.core.mic;

import com.garvato.core.IBaseCore;

/**
 * Clears the tracked mic positions and cancels any pending delayed mic check.
 */
public interface IMicCore extends IBaseCore {

    void resetMicState();

    /** The user of the main video (the anchor of a co-host pair), 0 when no video runs. */
    long getFirstLianmaiUid();

    /** The user of the second video of a co-host pair, 0 when there is none. */
    long getSecondLianmaiUid();

    /** The combined id of the main video stream, 0 when no video runs. */
    long getVideoId();

    /** The app id of the main video stream, 0 when no video runs. */
    int getVideoAppId();
}

package com.yy.mobile.ui.mobilelive.replay;

/**
 * The replay piece with the playback controls: a tap on the video shows or hides them, and the VR button is shown
 * only for a VR replay on a device that can play it.
 */
public interface ReplayVrPlugin {
    void toggleControls();

    void setVrButtonVisible(boolean visible);
}

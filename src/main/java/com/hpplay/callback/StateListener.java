/*
 * Listener for a prepared event plus changes to the playing and muted flags.
 */
package com.hpplay.callback;

public interface StateListener {
    void onPrepared();
    void onPlayingChanged(boolean isPlaying);
    void onMuteChanged(boolean isMuted);
}

/*
 * Listener with four no-argument notifications: play, pause, stop and seek.
 */
package com.hpplay.callback;

public interface ControlListener {
    void onPlay();
    void onPause();
    void onStop();
    void onSeek();
}

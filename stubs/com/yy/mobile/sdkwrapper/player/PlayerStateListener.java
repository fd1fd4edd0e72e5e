// Stand-in for the host SDK's player state callback.
package com.yy.mobile.sdkwrapper.player;

public interface PlayerStateListener {
    /** code 1 playing, 2 stopped, 3 time changed (position), 4 paused, 5 buffering (position = percent). */
    void onState(PlayerStatus status);
}

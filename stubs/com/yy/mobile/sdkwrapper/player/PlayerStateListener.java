// Stand-in for the host SDK's player state callback.
package com.yy.mobile.sdkwrapper.player;

public interface PlayerStateListener {
    /** code 1 playing, 2 stopped, 3 paused, 4 completed, 5 buffering (position = percent). */
    void onState(PlayerStatus status);
}

// Stand-in for the host SDK's PlayerStatus.
package com.yy.mobile.sdkwrapper.player;

public class PlayerStatus {
    public int code;
    public long position;
    public int duration;

    public PlayerStatus(int code, long position, int duration) {
        this.code = code;
        this.position = position;
        this.duration = duration;
    }
}

// Stand-in for the host SDK's VR-capable player: flags 2 (sensor off) or 3 (sensor on) with the
// activity it is bound to; nothing is rendered.
package com.yy.mobile.sdkwrapper.player;

import android.support.v4.app.FragmentActivity;

public class ActivityPlayer extends PlayerCore.BasePlayer {
    private FragmentActivity activity;
    private int flags = 2;

    public int getFlags() {
        return flags;
    }

    public void bindActivityWithFlags(FragmentActivity activity, int flags) {
        this.activity = activity;
        this.flags = flags;
    }

    public void bindActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void attachContext(FragmentActivity activity) {
        this.activity = activity;
    }

    public void detachContext(FragmentActivity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void releaseActivity() {
        activity = null;
    }
}

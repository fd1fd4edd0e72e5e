// Stand-in for the host SDK's ActivityPlayer.
package com.yy.mobile.sdkwrapper.player;

public class ActivityPlayer {
    public void getFlags() {
    }

    public void bindActivityWithFlags(FragmentActivity activity, int arg1) {
    }

    public void bindActivity(FragmentActivity activity) {
    }

    public void detachContext(FragmentActivity activity) {
    }

    public void attachContext(FragmentActivity activity) {
    }

    public void releaseActivity() {
    }
}

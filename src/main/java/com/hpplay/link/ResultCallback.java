/*
 * Forwards a Boolean task result to the activity: the video fragment gets connect state 1 or 0 and
 * the session gets onPlayingChanged; session errors are only printed.
 */
package com.hpplay.link;

import com.hpplay.callback.TaskCallback;

class ResultCallback implements TaskCallback {

    final LinkHandler owner;

    ResultCallback(LinkHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResultDate(Object mobj, int mType) {
        // A null or non-Boolean result throws here, before either update.
        boolean isConnect = ((Boolean) mobj).booleanValue();
        if (owner.activity.videoFragment != null) {
            owner.activity.videoFragment.notifyConnectState(isConnect ? 1 : 0);
        }
        try {
            if (owner.activity.session != null) {
                owner.activity.session.onPlayingChanged(isConnect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

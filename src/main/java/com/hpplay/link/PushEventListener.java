package com.hpplay.link;

import com.hpplay.callback.ControlListener;

/**
 * The mirror's play state goes to the host listener.
 */
class PushEventListener implements ControlListener {
    final HpplayLinkActivity activity;

    PushEventListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlay() {
        if (activity.session != null) {
            activity.session.onPlayingChanged(true);
        }
    }

    @Override
    public void onPause() {
        if (activity.session != null) {
            activity.session.onPlayingChanged(false);
        }
    }

    @Override
    public void onStop() {
        onPause();
    }

    @Override
    public void onSeek() {
    }
}

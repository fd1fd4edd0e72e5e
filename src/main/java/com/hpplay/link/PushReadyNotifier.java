package com.hpplay.link;

/**
 * Starts the push to the current device when told that it may go.
 */
class PushReadyNotifier implements HpplayLinkActivity.PushReadyListener {
    final HpplayLinkActivity activity;

    PushReadyNotifier(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.startTask();
    }
}

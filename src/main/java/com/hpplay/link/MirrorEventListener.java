package com.hpplay.link;

import com.hpplay.callback.ConnectCallback;

/**
 * With a host listener the link's state comes here and the mirror page shows it.
 */
class MirrorEventListener implements ConnectCallback {
    final HpplayLinkActivity activity;

    MirrorEventListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        show(1);
    }

    @Override
    public void onConnectError() {
        show(0);
    }

    @Override
    public void onConnectionBusy() {
        show(0);
    }

    @Override
    public void onDisConnect() {
        show(0);
    }

    private void show(int state) {
        activity.mirrorState = state;
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(-3);
        }
    }
}

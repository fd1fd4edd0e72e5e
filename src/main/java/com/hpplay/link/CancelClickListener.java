package com.hpplay.link;

import android.view.View;

/**
 * The install row of the dialog: the dialog closes and the push goes on without the receiver app.
 */
class CancelClickListener implements View.OnClickListener {
    final HpplayLinkActivity activity;

    CancelClickListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(-6);
        }
        activity.setPushResource();
    }
}

package com.hpplay.link;

import android.view.View;

/**
 * Closes the install dialog.
 */
class ConfirmClickListener implements View.OnClickListener {
    final HpplayLinkActivity activity;

    ConfirmClickListener(HpplayLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(-6);
        }
    }
}

package com.yy.mobile.ui.turntable;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait shown while the turntable's art is fetched; one at a time.
 */
public class TurnTableLoading {
    private static ProgressDialog dialog;

    public static void showLoading(Activity activity) {
        hideLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

package com.yy.mobile.ui.fullservicebroadcast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The reminder of a diamond red packet: its text (the broadcast's template) shown in the banner container for a few
 * seconds, or until the gift button is pressed.
 */
public class RemindController {
    private static final long SHOW_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ViewGroup container;
    private TextView remindView;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissRemind();
        }
    };

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void createView(Bundle savedInstanceState, ViewGroup container) {
        if (remindView == null && activity != null) {
            remindView = new TextView(activity);
            remindView.setTextColor(Color.WHITE);
            remindView.setBackgroundColor(0xcc000000);
            remindView.setPadding(16, 8, 16, 8);
        }
        this.container = container;
    }

    public void showRemind(String template) {
        if (remindView == null || container == null) {
            return;
        }
        remindView.setText(Html.fromHtml(template == null ? "" : template));
        if (remindView.getParent() == null) {
            container.addView(remindView);
        }
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, SHOW_MS);
    }

    public void dismissRemind() {
        handler.removeCallbacks(dismissTask);
        if (remindView != null && remindView.getParent() instanceof ViewGroup) {
            ((ViewGroup) remindView.getParent()).removeView(remindView);
        }
    }
}

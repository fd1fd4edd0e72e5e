package com.yy.mobile.ui.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming within half a second of the last one it passed on.
 */
public abstract class NoRepeatClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onNoRepeatClick(v);
    }

    public abstract void onNoRepeatClick(View v);
}

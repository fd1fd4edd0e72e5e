/*
 * Wraps one android.widget.Toast, made at construction with empty text and short length. Each
 * Toaster setter is applied straight to that toast and returns this, so calls chain; show and
 * cancel forward to it.
 */
package com.yy.mobile.ui.screencapture.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class SystemToast implements Toaster {
    private Context context;

    private Toast toast;

    /**
     * Applies text and duration in one call; nothing appears until show is called.
     */
    public static Toaster make(Context context, String s, long duration) {
        SystemToast systemToast = new SystemToast(context);

        systemToast.setText(s).setDuration(duration);
        return systemToast;
    }

    public SystemToast(Context context) {
        this.context = context;

        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public Toaster setDuration(long duration) {
        // The long is narrowed to an int and passed as the platform's duration code, such as
        // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        toast.setDuration((int) duration);
        return this;
    }

    @Override
    public Toaster setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public Toaster setText(String s) {
        toast.setText(s);
        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }
}

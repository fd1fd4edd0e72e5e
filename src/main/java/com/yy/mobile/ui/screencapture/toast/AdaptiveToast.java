/*
 * Picks a toast implementation once, when it is built, from the device maker, and forwards every
 * Toaster call to it. Xiaomi devices get a WindowToast at the bottom, 64 dp up; all other devices
 * get a SystemToast. Each setter returns what the delegate returns, and for both delegates that is
 * the delegate itself. So a chained call after the first setter goes straight to the delegate.
 */
package com.yy.mobile.ui.screencapture.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.yy.mobile.ui.utils.DensityUtil2;

/**
 * A toast that uses a window-manager based toast on Xiaomi devices
 * and the system toast everywhere else.
 */
public class AdaptiveToast implements Toaster {

    /** the delegation object */
    private Toaster delegate;

    public AdaptiveToast(Context context) {
        this(context, null, -1);
    }

    public static Toaster make(Context context, String s, int duration) {
        return new AdaptiveToast(context, s, duration);
    }

    AdaptiveToast(Context context, String s, int duration) {
        // The 64 dp offset is converted to pixels with the context's density. It replaces the
        // default gravity set in WindowToast's constructor.
        if (RomUtil.isXiaomi()) {
            delegate = new WindowToast(context).setText(s).setDuration(duration)
                    .setGravity(Gravity.BOTTOM, 0, DensityUtil2.dpToPx(context, 64.0F));
        } else {
            delegate = new SystemToast(context).setText(s).setDuration(duration);
        }
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        return delegate.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public Toaster setDuration(long duration) {
        return delegate.setDuration(duration);
    }

    @Override
    public Toaster setView(View view) {
        return delegate.setView(view);
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        return delegate.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public Toaster setText(String s) {
        return delegate.setText(s);
    }

    @Override
    public void show() {

        delegate.show();

    }

    @Override
    public void cancel() {

        delegate.cancel();

    }

}

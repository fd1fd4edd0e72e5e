/*
 * Chainable settings plus show and cancel, shared by the system-toast and window-toast
 * implementations so callers can swap one for the other.
 */
package com.yy.mobile.ui.screencapture.toast;

import android.view.View;

public interface Toaster {

    public Toaster setGravity(int gravity, int xOffset, int yOffset);

    public Toaster setDuration(long duration);

    public Toaster setView(View view);

    public Toaster setMargin(float horizontalMargin, float verticalMargin);

    public Toaster setText(String s);

    public void show();

    public void cancel();
}

package com.yy.mobile.ui.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * A pager scroller that, once fixed-speed is on, takes the given duration for every page change.
 */
public class FixedSpeedScroller extends Scroller {

    private final int duration;
    private boolean fixedSpeedEnabled;

    public FixedSpeedScroller(Context context, int duration) {
        super(context);
        this.duration = duration;
    }

    public void setFixedSpeedEnabled(boolean enabled) {
        this.fixedSpeedEnabled = enabled;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, fixedSpeedEnabled ? this.duration : duration);
    }
}

/*
 * ViewPager that takes over a touch gesture from its children once the finger has moved more than
 * 4 pixels horizontally from the last reference point. Vertical movement is ignored.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MobileLiveSoundEffectViewPager extends ViewPager {
    /**
     * Reference x position. It is set on ACTION_DOWN and moves forward on each small step.
     */
    float lastTouchX = 0;

    public MobileLiveSoundEffectViewPager(Context context) {
        super(context);
    }

    public MobileLiveSoundEffectViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Example: down at x=100, then a move to 103 gives a difference of 3, which is not over 4, so
     * the reference becomes 103 and the base class's answer is returned. A later move to 108 gives
     * 5, which is over 4, so the event is intercepted. Because the reference follows each small
     * step, a slow drift never adds up to a takeover. The check covers every action other than
     * ACTION_DOWN, including ACTION_UP.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        } else {
            if (Math.abs(ev.getX() - lastTouchX) > 4) {
                ret = true;
            } else {
                lastTouchX = ev.getX();
            }
        }
        return ret;
    }
}

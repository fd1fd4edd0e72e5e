/*
 * Detects taps on a replay player container without consuming touches. It stores the down position
 * and, on release, compares the distance moved with the system touch slop; within it, the
 * listener's onClick runs. Every event is still passed on to the normal dispatch, so child views
 * and scrolling behave as usual.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;

public class ReplayTouchPlayerRelativeLayout extends YYRelativeLayout {
    private static final String LOG_TAG = "ReplayTouchPlayerRelativeLayout";

    public ReplayTouchPlayerRelativeLayout(@NonNull Context context) {
        super(context);
    }

    public ReplayTouchPlayerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplayTouchPlayerRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float downX;
    private float downY;

    private ReplayTouchListener clickListener;

    public void setClickListener(ReplayTouchListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Example: down at (100,100) and up at (103,104) gives a distance of 5 px, which counts as a
     * click only if the scaled touch slop is at least 5. The ACTION_UP case falls through into
     * default, which only breaks.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float d = distance(ev.getX(), ev.getY(), downX, downY);

                // 抬起点与按下点距离不超过触摸阈值时视为点击
                if (clickListener != null && d <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    clickListener.onClick();
                }
            default:
                break;

        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Straight-line distance between two points in pixels.
     */
    private float distance(float x, float y, float x1, float y1) {
        x = Math.abs(x - x1);
        y = Math.abs(y - y1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public interface ReplayTouchListener {
        void onClick();
    }
}

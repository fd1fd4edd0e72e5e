/*
 * Lets outside code observe touch events passing through a FrameLayout without changing how they
 * are delivered. One listener sees each dispatched event, and a second sees each intercept check.
 * Neither listener's return value is used, so they cannot consume or intercept events.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that forwards touch events to optional listeners.
 */

public class TouchFrameLayout extends FrameLayout {
    private OnTouchListener touchListener;
    private OnInterceptTouchListener interceptTouchListener;

    public TouchFrameLayout(Context context) {
        super(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.touchListener != null) {
            // Runs before children see the event. The return value is ignored and dispatch always
            // continues.
            this.touchListener.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.interceptTouchListener != null){
            // Interception checks run only while the framework asks this layout, typically for the
            // down event and while a child is handling the gesture. This listener therefore may
            // see fewer events than the dispatch listener.
            this.interceptTouchListener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener l){
        this.interceptTouchListener = l;
    }

    /**
     * Stored separately from View's own touch listener, so both can be set at once. Passing null
     * removes it.
     */
    public void setOnTouchEvListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * A distinct type, so an intercept observer is set through its own setter, separately from the
     * dispatch listener.
     */
    public interface OnInterceptTouchListener extends OnTouchListener {
    }
}

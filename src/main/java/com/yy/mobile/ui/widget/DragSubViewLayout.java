package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer holding a small window, its first child, that can be dragged within it; after a drag the callback is told
 * where the window stands on screen and its centre.
 */
public class DragSubViewLayout extends FrameLayout {

    public interface DragViewCallback {
        void onDragPositionChanged(int screenLeft, int screenTop, int centreX, int centreY);
    }

    private DragViewCallback callback;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public DragSubViewLayout(Context context) {
        super(context);
    }

    public DragSubViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragViewCallback(DragViewCallback callback) {
        this.callback = callback;
    }

    /** Places the small window at x, y with the given size. */
    public void updateLayout(boolean isPortrait, int x, int y, int width, int height) {
        View window = getWindowView();
        if (window == null) {
            return;
        }
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        window.setTranslationX(0f);
        window.setTranslationY(0f);
        window.setLayoutParams(params);
    }

    private View getWindowView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View window = getWindowView();
        if (ev.getAction() == MotionEvent.ACTION_DOWN && window != null) {
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            dragging = ev.getX() >= window.getLeft() + window.getTranslationX() && ev.getX() < window.getRight() + window.getTranslationX()
                    && ev.getY() >= window.getTop() + window.getTranslationY() && ev.getY() < window.getBottom() + window.getTranslationY();
        }
        return dragging && ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View window = getWindowView();
        if (window == null || !dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                window.setTranslationX(clamp(window.getTranslationX() + dx, -window.getLeft(), getWidth() - window.getRight()));
                window.setTranslationY(clamp(window.getTranslationY() + dy, -window.getTop(), getHeight() - window.getBottom()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (callback != null) {
                    int[] location = new int[2];
                    window.getLocationOnScreen(location);
                    callback.onDragPositionChanged(location[0], location[1], location[0] + window.getWidth() / 2,
                            location[1] + window.getHeight() / 2);
                }
                return true;
            default:
                return true;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}

// Stand-in for the host app's paged scroll widget.
package com.yy.mobile.ui.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.yy.mobile.ui.gift.packages.PackageGiftPanel;

/**
 * Shows its children as full-width pages side by side; a swipe moves one page and tells the
 * adapter which page is shown.
 */
public class ScrollLayout extends ViewGroup {
    private final Scroller scroller;
    private PackageGiftPanel adapter;
    private int curScreen;
    private float downX;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setAdapter(PackageGiftPanel adapter) {
        this.adapter = adapter;
        adapter.setScrollLayout(this);
    }

    public int getCurScreen() {
        return curScreen;
    }

    /** Shows the page at once. */
    public void setToScreen(int screen) {
        curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(curScreen * getWidth(), 0);
        if (adapter != null) {
            adapter.onPageSelected(curScreen);
        }
    }

    private void snapToScreen(int screen) {
        curScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = curScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        if (adapter != null) {
            adapter.onPageSelected(curScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        scrollTo(curScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (curScreen * getWidth() - (ev.getX() - downX)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                if (dx > getWidth() / 4f) {
                    snapToScreen(curScreen - 1);
                } else if (dx < -getWidth() / 4f) {
                    snapToScreen(curScreen + 1);
                } else {
                    snapToScreen(curScreen);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}

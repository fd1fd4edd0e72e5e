/*
 * Places every child on a circle centred in the view, spaced evenly by angle from twelve o'clock
 * going clockwise. onMeasure sizes each child exactly from its layout params and caches half of
 * this view's measured width. onLayout then uses that cached value as both centre coordinates and
 * as the base of the radius, so it relies on a measure pass having run first.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * 圆形布局
 */

public class CirclePlaceLayout extends ViewGroup {
    /**
     * Fraction of half the width used as the circle radius; with 2/3 and a 300 px wide view, child
     * centres sit 100 px from the middle.
     */
    private float factor = 2f / 3;
    private int layoutWidth;
    private float halfSize;
    public CirclePlaceLayout(Context context) {
        super(context);
    }

    public CirclePlaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePlaceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("turntable", "invoke onMeasure");
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            ViewGroup.LayoutParams lp = childView.getLayoutParams();
            // Measure the child.
            childView.measure(
                    MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(lp.width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(
                            MeasureSpec.getSize(lp.height), MeasureSpec.EXACTLY));
        }
        // Must come after the child loop and before getMeasuredWidth, which only holds this view's
        // size once super.onMeasure has set it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        layoutWidth = getMeasuredWidth();
        halfSize = (float) (1 / 2.0 * layoutWidth);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        // Each child gets an equal share of 360 degrees; four children end up 90 degrees apart.
        float angleDelta = 360f / getChildCount();

        // Place the icons.
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            // Compute the place where the icon will lay out.
            float xpos = (float) (halfSize + factor * halfSize * Math.sin(i * angleDelta * Math.PI / 180));
            // Sine for x and minus cosine for y put index 0 at the top; with width 300 and four
            // children, child 1 centres at (250, 150) and child 2 at (150, 250).
            float ypos = (float) (halfSize - factor * halfSize * Math.cos(i * angleDelta * Math.PI / 180));

            // Tell the View to place itself.
            childView.layout(
                    (int) (xpos - .5f * childWidth),
                    (int) (ypos - .5f * childHeight),
                    (int) (xpos + .5f * childWidth),
                    (int) (ypos + .5f * childHeight));
        }
    }

    /**
     * 设置靠近半径系数
     * @param factor
     */
    public void setFactor(float factor) {
        this.factor = factor;
        // requestLayout starts a new measure and layout pass so the children move to the new
        // radius.
        requestLayout();
    }
}

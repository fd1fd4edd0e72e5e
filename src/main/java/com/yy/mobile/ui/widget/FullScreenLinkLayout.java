package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The full-screen layer of a room. While free resizing is on it takes the size its parent offers; once it is turned
 * off it keeps the size it last had, so later changes around it (the keyboard, bars) do not move the room.
 */
public class FullScreenLinkLayout extends RelativeLayout {

    private boolean canFreedomResize = true;

    public FullScreenLinkLayout(Context context) {
        super(context);
    }

    public FullScreenLinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanFreedomResize(boolean canFreedomResize) {
        this.canFreedomResize = canFreedomResize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!canFreedomResize && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

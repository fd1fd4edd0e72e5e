package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout holding the chat list that slides with the room's swipe.
 */
public class CustomSwipeTouchRelativeLayout extends RelativeLayout {

    public CustomSwipeTouchRelativeLayout(Context context) {
        super(context);
    }

    public CustomSwipeTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * A relative layout whose checked flag adds state_checked to its drawable state and is pushed down
 * to its direct Checkable children.
 */
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;

public class CheckableRelativeLayout extends YYRelativeLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean checkedState;
    public CheckableRelativeLayout(Context context) {
        this(context, null);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean isChecked() {
        return checkedState;
    }

    @Override
    public void setChecked(boolean checked) {
        checkedState = checked;
        // refreshDrawableState makes onCreateDrawableState run again, so backgrounds follow the
        // new state. Only immediate children are updated, not deeper descendants.
        refreshDrawableState();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView instanceof Checkable) {
                ((Checkable) childView).setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checkedState);
    }
}

/*
 * Parent for a DragLayout: once a drag has been reported, it lays out its first child at the
 * reported bounds instead of the usual RelativeLayout rules, until resetDragLayout clears that
 * mode for later layout passes.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DragParentLayout extends RelativeLayout implements DragLayout.DragChangedListener {

    private boolean isDragLayoutActive = false;

    private int left;
    private int top;
    private int right;
    private int bottom;

    public DragParentLayout(Context context) {
        super(context);
    }

    public DragParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // In drag mode only the first child is placed, at the last bounds from onDragChanged.
        if(isDragLayoutActive) {
            View child = getChildAt(0);

            if(child != null) {
                child.layout(left, top, right, bottom);
            }
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    @Override
    public void onDragChanged(int left, int top, int right, int bottom) {
        isDragLayoutActive = true;

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Stores the bounds and triggers a new layout pass, which is what actually moves the
        // child.
        requestLayout();
    }

    public void resetDragLayout() {
        // Only clears the flag; the normal layout rules take effect on the next layout pass.
        isDragLayoutActive = false;
    }
}

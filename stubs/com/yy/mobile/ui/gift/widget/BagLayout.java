// Stand-in for the host app's gift grid widget.
package com.yy.mobile.ui.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in a grid of equal cells, row by row.
 */
public class BagLayout extends ViewGroup {
    private int rows = 1;
    private int columns = 1;
    private int divider;

    public BagLayout(Context context) {
        super(context);
    }

    public BagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRow(int rows) {
        this.rows = Math.max(1, rows);
        requestLayout();
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
        requestLayout();
    }

    /** Space between the cells in pixels. */
    public void setDivider(int divider) {
        this.divider = divider;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = (width - divider * (columns - 1)) / columns;
        int cellHeight = (height - divider * (rows - 1)) / rows;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount() && i < rows * columns; i++) {
            View child = getChildAt(i);
            int left = (i % columns) * (child.getMeasuredWidth() + divider);
            int top = (i / columns) * (child.getMeasuredHeight() + divider);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

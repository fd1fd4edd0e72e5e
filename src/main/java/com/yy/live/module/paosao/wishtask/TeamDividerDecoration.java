package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour under each team of the wish team list, indented from the
 * left by the given offset.
 */
public class TeamDividerDecoration extends RecyclerView.ItemDecoration {

    private final int leftOffset;
    private final int height;
    private final Paint paint = new Paint();

    public TeamDividerDecoration(Context context, int leftOffset, int height, int color) {
        this.leftOffset = leftOffset;
        this.height = height;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft() + leftOffset, child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}

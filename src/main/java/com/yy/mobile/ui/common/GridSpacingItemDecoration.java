/*
 * Adds spacing between RecyclerView items. For grid and staggered-grid managers, the horizontal
 * spacing is split across columns and vertical spacing goes between rows. includeEdge also pads
 * the outer edges. For plain linear managers each item gets left and right spacing plus vertical
 * gaps, and other managers get no offsets.
 */
package com.yy.mobile.ui.common;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int verticalSpacing = 0;
    private boolean includeEdge = false;

    public GridSpacingItemDecoration(int spacing, int verticalSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);


        int position = parent.getChildAdapterPosition(view); // item position

        // GridLayoutManager extends LinearLayoutManager, so this check must come before the linear
        // one or grids would get linear offsets.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            // Taking the position modulo the span count assumes that every item takes exactly one
            // span.
            int column = position % spanCount;

            setSpanOffsets(outRect, position, column, spanCount);

        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)parent.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            // Staggered items do not fill columns in position order, so the column is read from
            // the span index in the item's layout params.
            int column = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();

            setSpanOffsets(outRect, position, column, spanCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // With includeEdge, the first item also gets top spacing and every item gets bottom
            // spacing. Without it, only items after the first get top spacing.
            outRect.left = spacing;
            outRect.right = spacing;
            if (includeEdge) {
                if (position == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
            } else {
                if (position > 0) {
                    outRect.top = verticalSpacing;
                }
            }
        }
    }

    /**
     * Shares the spacing so that each gap between columns totals spacing. For example, with
     * spacing 12, 3 spans and includeEdge, the left and right offsets are 12 and 4 for column 0, 8
     * and 8 for column 1, and 4 and 12 for column 2. Without includeEdge they are 0 and 8, 4 and
     * 4, and 8 and 0.
     */
    private void setSpanOffsets(Rect outRect, int position, int column, int spanCount) {
        if (includeEdge) {
            outRect.left = spacing * (spanCount - column) / spanCount;
            outRect.right = spacing * (column + 1) / spanCount;

            // With includeEdge, only the first row gets top spacing and every row gets bottom
            // spacing, so rows are separated once. Without it, only rows after the first get top
            // spacing.
            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = spacing * column / spanCount;
            outRect.right = spacing * (spanCount - 1 - column) / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }

}

// Stand-in for the host app's horizontal list: every view of a ListAdapter in one scrolling row, after the header
// views, rebuilt when the adapter's data change; scrolls and clicks go to the listeners.
package com.yy.mobile.ui.widget.horizontallist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final LinearLayout row;
    private final List<View> headers = new ArrayList<>();
    private ListAdapter adapter;
    private OnScrollListener scrollListener;
    private int dividerWidth;
    private int selectorRes;
    private boolean stackFromRight;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addHeaderView(View view) {
        headers.add(view);
        rebuild();
    }

    public void setDividerWidth(int width) {
        this.dividerWidth = width;
        rebuild();
    }

    /** The drawable behind an item that has no background of its own, showing its pressed state. */
    public void setSelector(int resId) {
        this.selectorRes = resId;
        rebuild();
    }

    /** A row narrower than the list sits at its right end. */
    public void setStackFromRight(boolean stackFromRight) {
        this.stackFromRight = stackFromRight;
        row.setGravity(stackFromRight ? Gravity.RIGHT : Gravity.LEFT);
        ((FrameLayout.LayoutParams) row.getLayoutParams()).gravity = stackFromRight ? Gravity.RIGHT : Gravity.LEFT;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        row.removeAllViews();
        for (View header : headers) {
            addToRow(header);
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(AbsHListView.this, item, position, adapter.getItemId(position));
                    }
                }
            });
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener != null
                            && onItemLongClickListener.onItemLongClick(AbsHListView.this, item, position, adapter.getItemId(position));
                }
            });
            if (selectorRes != 0 && item.getBackground() == null) {
                item.setBackgroundResource(selectorRes);
            }
            addToRow(item);
        }
    }

    private void addToRow(View view) {
        if (view.getParent() instanceof LinearLayout) {
            ((LinearLayout) view.getParent()).removeView(view);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftMargin = row.getChildCount() > 0 ? dividerWidth : 0;
        row.addView(view, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollListener != null) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                scrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        int first = -1;
        int visible = 0;
        for (int i = headers.size(); i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child.getRight() > l && child.getLeft() < l + getWidth()) {
                if (first < 0) {
                    first = i - headers.size();
                }
                visible++;
            }
        }
        scrollListener.onScroll(this, Math.max(first, 0), visible, adapter != null ? adapter.getCount() : 0);
    }
}

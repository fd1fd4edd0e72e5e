// Stand-in for the host app's label view: words laid out in rows of rounded labels, up to a number of rows, which hold
// only the labels that fit (getChildCount() is the number shown); a click tells the label and its index.
package com.yy.mobile.ui.widget.labelView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelView extends ViewGroup {

    public interface OnLabelClickListener {
        void onLabelClick(LabelItem item, int index);
    }

    private OnLabelClickListener listener;
    private final List<View> labels = new ArrayList<>();
    private int limitRows = Integer.MAX_VALUE;
    private int labelMargin;
    private int lineMargin;

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelMargin = ViewDensityUtil.dpToPixel(context, 8);
        lineMargin = ViewDensityUtil.dpToPixel(context, 8);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public void setLimitRows(int rows) {
        this.limitRows = rows;
        requestLayout();
    }

    public void setLabelMargin(float dp) {
        labelMargin = ViewDensityUtil.dpToPixel(getContext(), dp);
        requestLayout();
    }

    public void setLineMargin(float dp) {
        lineMargin = ViewDensityUtil.dpToPixel(getContext(), dp);
        requestLayout();
    }

    public void setLabels(List<LabelItem> items) {
        clear();
        int padding = ViewDensityUtil.dpToPixel(getContext(), 10);
        for (int i = 0; i < items.size(); i++) {
            final LabelItem item = items.get(i);
            final int index = i;
            TextView label = new TextView(getContext());
            label.setText(item.text);
            label.setSingleLine();
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(item.color != 0 ? item.color : Color.rgb(0x33, 0x33, 0x33));
            label.setPadding(padding, padding / 2, padding, padding / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0xE8, 0xE8, 0xE8));
            background.setCornerRadius(padding * 2);
            label.setBackground(background);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLabelClick(item, index);
                    }
                }
            });
            labels.add(label);
            addView(label);
        }
    }

    public void clear() {
        labels.clear();
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rows = 0;
        int usedHeight = getPaddingTop();
        int shown = 0;
        for (; shown < labels.size(); shown++) {
            View child = labels.get(shown);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (rows == 0) {
                rows = 1;
            } else if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                rows++;
                y += rowHeight + lineMargin;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            if (rows > limitRows) {
                break;
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            usedHeight = y + rowHeight;
            x += child.getMeasuredWidth() + labelMargin;
        }
        // The rows hold the labels that fit, and take back those that fit again at another width.
        if (getChildCount() > shown) {
            removeViewsInLayout(shown, getChildCount() - shown);
        }
        for (int i = getChildCount(); i < shown; i++) {
            addViewInLayout(labels.get(i), i, labels.get(i).getLayoutParams(), true);
        }
        setMeasuredDimension(width, resolveSize(usedHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + lineMargin;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            x += child.getMeasuredWidth() + labelMargin;
        }
    }

    // The same operations under the other names the callers use.
    public void setItems(List<LabelItem> items) { setLabels(items); }
    public void clearLabels() { clear(); }
}

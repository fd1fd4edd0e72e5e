package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A title bar: a button on the left, the title in the middle and a view of the caller's on the right.
 */
public class SimpleTitleBar extends RelativeLayout {

    private final ImageView leftButton;
    private final TextView titleView;
    private final FrameLayout rightContainer;

    public SimpleTitleBar(Context context) {
        this(context, null);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftButton = new ImageView(context);
        leftButton.setPadding(padding, 0, padding, 0);
        leftButton.setVisibility(GONE);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(leftButton, left);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(titleView, center);

        rightContainer = new FrameLayout(context);
        rightContainer.setPadding(padding, 0, padding, 0);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(rightContainer, right);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTitlte(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title, int color) {
        titleView.setText(title);
        titleView.setTextColor(color);
    }

    public void setLeftButton(int iconRes, OnClickListener listener) {
        leftButton.setImageResource(iconRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightView(View view) {
        rightContainer.removeAllViews();
        if (view != null) {
            rightContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        }
    }

    public void setRightLayout(int layoutRes) {
        setRightView(LayoutInflater.from(getContext()).inflate(layoutRes, rightContainer, false));
    }

    public View getRightView() {
        return rightContainer.getChildCount() > 0 ? rightContainer.getChildAt(0) : null;
    }

    // The same operation under the other names the callers use.
    public void setLeftBtn(int iconRes, OnClickListener listener) { setLeftButton(iconRes, listener); }
    public void setLeftImageBtn(int iconRes, OnClickListener listener) { setLeftButton(iconRes, listener); }
}

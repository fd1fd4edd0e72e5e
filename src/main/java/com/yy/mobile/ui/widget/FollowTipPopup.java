package com.yy.mobile.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.mobile.ui.widget.bubblelayout.ArrowDirection;
import com.yy.mobile.ui.widget.bubblelayout.BubbleLayout;

/**
 * A one-line tip in a bubble popup, shown by an anchor view. The arrow side is an ArrowDirection value: TOP by default,
 * for a tip below its anchor.
 */
public class FollowTipPopup extends PopupWindow {

    private final BubbleLayout bubble;
    private final TextView tipText;

    public FollowTipPopup(Activity activity, String text) {
        this(activity, text, ArrowDirection.TOP.getValue());
    }

    public FollowTipPopup(Activity activity, String text, int arrowDirection) {
        super(activity);
        bubble = new BubbleLayout(activity);
        bubble.setArrowDirection(arrowDirection);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        bubble.setPadding(padding, padding, padding, padding);
        tipText = new TextView(activity);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipText.setText(text);
        bubble.addView(tipText);
        setContentView(bubble);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public int getArrowHeight() {
        return bubble.getArrowHeight();
    }

    // The same operation under the other names the callers use.
    public void setText(String text) { setTipText(text); }
    public void setMessage(String text) { setTipText(text); }
}

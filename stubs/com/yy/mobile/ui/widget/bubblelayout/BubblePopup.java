// Stand-in for the host app's bubble popup: a view in a BubbleLayout shown above an anchor view, its arrow at the
// anchor's middle.
package com.yy.mobile.ui.widget.bubblelayout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopup extends PopupWindow {

    private final BubbleLayout bubble;

    public BubblePopup(Context context) {
        super(context);
        bubble = new BubbleLayout(context);
        bubble.setArrowDirection(ArrowDirection.BOTTOM.getValue());
        setContentView(bubble);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setBubbleContentView(View view) {
        bubble.removeAllViews();
        bubble.addView(view);
    }

    public void showBubble(View anchor) {
        bubble.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = bubble.getMeasuredWidth();
        int height = bubble.getMeasuredHeight();
        bubble.setArrowPosition(width / 2);
        showAsDropDown(anchor, (anchor.getWidth() - width) / 2, -(anchor.getHeight() + height));
    }
}

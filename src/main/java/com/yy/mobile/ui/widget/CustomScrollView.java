package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener where it has scrolled to and whether it is at the top.
 */
public class CustomScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollTopChanged(boolean top);

        void onScrollChanged(int scrollY);
    }

    private ScrollListener listener;
    private boolean atTop = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChannelInfoOnlistener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(t);
        boolean top = t <= 0;
        if (top != atTop) {
            atTop = top;
            listener.onScrollTopChanged(top);
        }
    }
}

package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;

/**
 * A layout around a list with a page status at its bottom, the view R.id.loading_more: loading the next page, an
 * error that retries when clicked, or nothing.
 */
public class StatusLayout extends FrameLayout {

    private final LinearLayout statusView;
    private final ProgressBar progress;
    private final TextView tipView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        statusView = new LinearLayout(context);
        statusView.setId(R.id.loading_more);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(padding, padding, padding, padding);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        statusView.addView(progress);
        tipView = new TextView(context);
        tipView.setPadding(padding, 0, padding, 0);
        statusView.addView(tipView);
        statusView.setVisibility(GONE);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void showPageLoading() {
        progress.setVisibility(VISIBLE);
        tipView.setVisibility(GONE);
        statusView.setOnClickListener(null);
        statusView.setClickable(false);
        showStatus();
    }

    public void showPageError(int tip, OnClickListener retryListener) {
        progress.setVisibility(GONE);
        tipView.setText(tip);
        tipView.setVisibility(VISIBLE);
        statusView.setOnClickListener(retryListener);
        showStatus();
    }

    public void hidePageStatus() {
        statusView.setVisibility(GONE);
    }

    private void showStatus() {
        statusView.setVisibility(VISIBLE);
        // Added children come after the status view; it stays on top of the list.
        statusView.bringToFront();
    }
}

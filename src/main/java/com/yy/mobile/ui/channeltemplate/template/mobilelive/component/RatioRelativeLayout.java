/*
 * Forces its own size from the screen metrics and ignores the size its parent offers. On every
 * measure pass it recomputes targetWidth, derives the height from aspectRatio, and passes both on
 * as EXACTLY specs.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * Keeps a fixed width/height ratio; the width is 30% of the screen width in portrait,
 * 30% of the screen height otherwise.
 */
public class RatioRelativeLayout extends RelativeLayout {

    private float aspectRatio = 1.1f; // width/height
    private int targetWidth;

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Called from every onMeasure, so a rotation is picked up on the next layout; the cast to int
     * truncates toward zero.
     */
    public void updateTargetWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            targetWidth = (int) (dm.widthPixels * 0.3);
        } else {
            targetWidth = (int) (dm.heightPixels * 0.3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateTargetWidth();
        // Worked example: a 1080-pixel-wide portrait screen gives targetWidth 324, and the height
        // is round(324 / 1.1) = round(294.5…) = 295.
        int targetHeight = Math.round(targetWidth / aspectRatio);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

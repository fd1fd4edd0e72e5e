// Stand-in for the host app's revenue marquee widget of the public chat.
package com.yy.mobile.ui.publicchat.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows one revenue line at a time; a line wider than the marquee scrolls left once, at the
 * speed given in dp per 10 ms, for at most the given time.
 */
public class RevenueMarqueeLayout extends FrameLayout {

    private final TextView contentView;
    private ValueAnimator animator;
    private float speed = 3.5f;
    private long maxDuration = 5000;
    private long duration;
    private int marqueeWidth;
    private boolean comboTask;

    public RevenueMarqueeLayout(Context context) {
        this(context, null);
    }

    public RevenueMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = new TextView(context);
        contentView.setSingleLine(true);
        contentView.setTextColor(Color.WHITE);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The line keeps its whole width, so that its end scrolls into the marquee.
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    /** Width of the strip the marquee sits in, its margins included; 0 uses the layout's own width. */
    public void setMarqueWidth(int width) {
        marqueeWidth = width;
    }

    /** Marks the next line as a combo task line. */
    public void setComboTask(boolean comboTask) {
        this.comboTask = comboTask;
    }

    /**
     * @param width the width for this line, 0 for the marquee's width
     * @param scroll whether the line may scroll even when it fits
     */
    public void showContent(CharSequence content, int width, boolean scroll) {
        release();
        contentView.setText(content);
        contentView.setTranslationX(0);
        int margins = getLayoutParams() instanceof MarginLayoutParams
                ? ((MarginLayoutParams) getLayoutParams()).leftMargin + ((MarginLayoutParams) getLayoutParams()).rightMargin : 0;
        int available = width > 0 ? width : (marqueeWidth > 0 ? marqueeWidth - margins : getWidth());
        contentView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int distance = contentView.getMeasuredWidth() - available;
        if (distance <= 0 && !scroll) {
            duration = 0;
            return;
        }
        distance = Math.max(distance, 0);
        float pxPerMs = speed * getResources().getDisplayMetrics().density / 10f;
        duration = Math.min(maxDuration, (long) (distance / pxPerMs));
        animator = ValueAnimator.ofFloat(0, -distance);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                contentView.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        comboTask = false;
    }

    public boolean isScrolling() {
        return animator != null && animator.isRunning();
    }

    /** How long the current line scrolls, in ms. */
    public long getDuration() {
        return duration;
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

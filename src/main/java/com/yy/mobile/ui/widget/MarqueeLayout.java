package com.yy.mobile.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A layout that, while its marquee runs, scrolls its content from right to left when it is wider than the layout.
 */
public class MarqueeLayout extends FrameLayout {

    private static final float SPEED_DP_PER_SECOND = 40;
    private ValueAnimator animator;
    private boolean resumeOnAttach;

    public MarqueeLayout(Context context) {
        super(context);
    }

    public MarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startMarquee() {
        stopMarquee();
        if (getChildCount() == 0) {
            return;
        }
        final View content = getChildAt(0);
        post(new Runnable() {
            @Override
            public void run() {
                int distance = content.getWidth() + getWidth();
                if (content.getWidth() <= getWidth() || distance <= 0) {
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                animator = ValueAnimator.ofFloat(getWidth(), -content.getWidth());
                animator.setDuration((long) (distance / (SPEED_DP_PER_SECOND * density) * 1000));
                animator.setInterpolator(new LinearInterpolator());
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        content.setTranslationX((float) animation.getAnimatedValue());
                    }
                });
                animator.start();
            }
        });
    }

    public void stopMarquee() {
        resumeOnAttach = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationX(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            startMarquee();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean running = animator != null;
        stopMarquee();
        resumeOnAttach = running;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content keeps its own width, so text longer than the layout is not cut before it scrolls.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }
}

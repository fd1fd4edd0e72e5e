package com.yy.mobile.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of dots whose brightness steps along while animating; the alpha list gives each dot's brightness.
 */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Float> alphaPercents = new ArrayList<>();
    private ValueAnimator animator;
    private int step;
    private boolean resumeOnAttach;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setAlphaPercentList(ArrayList<Float> alphaPercents) {
        this.alphaPercents = alphaPercents;
        invalidate();
    }

    public void startAnimation() {
        stopAnimation();
        animator = ValueAnimator.ofInt(0, Math.max(alphaPercents.size(), 1));
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        resumeOnAttach = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        boolean running = animator != null;
        stopAnimation();
        resumeOnAttach = running;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = alphaPercents.size();
        if (count == 0) {
            return;
        }
        float radius = Math.min(getHeight() / 2f, getWidth() / (count * 3f));
        for (int i = 0; i < count; i++) {
            paint.setAlpha((int) (255 * alphaPercents.get((i + step) % count)));
            canvas.drawCircle(radius * (1 + 3 * i), getHeight() / 2f, radius, paint);
        }
    }
}

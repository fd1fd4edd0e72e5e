package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The background of a gift banner, revealed from left to right behind a moving flash over the given time; the
 * listener hears when it is fully shown.
 */
public class MaskImageView extends ImageView {

    public interface MaskFinishCallback {
        void onFinish();
    }

    private Bitmap background;
    private Bitmap mask;
    private Bitmap flash;
    private float revealed = 1f;
    private ValueAnimator animator;
    private MaskFinishCallback finishCallback;
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskBitmaps(Bitmap background, Bitmap mask, Bitmap flash) {
        this.background = background;
        this.mask = mask;
        this.flash = flash;
        invalidate();
    }

    public void setOnFinishListener(MaskFinishCallback callback) {
        this.finishCallback = callback;
    }

    public void startMask(long durationMs) {
        resetMask();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
        animator.start();
    }

    public void resetMask() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        revealed = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int edge = (int) (getWidth() * revealed);
        drawPart(canvas, background, edge);
        drawPart(canvas, mask, edge);
        if (flash != null && revealed < 1f) {
            dst.set(edge - flash.getWidth() / 2, 0, edge + flash.getWidth() / 2, getHeight());
            canvas.drawBitmap(flash, null, dst, null);
        }
    }

    private void drawPart(Canvas canvas, Bitmap bitmap, int edge) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        src.set(0, 0, bitmap.getWidth() * edge / getWidth(), bitmap.getHeight());
        dst.set(0, 0, edge, getHeight());
        canvas.drawBitmap(bitmap, src, dst, null);
    }
}

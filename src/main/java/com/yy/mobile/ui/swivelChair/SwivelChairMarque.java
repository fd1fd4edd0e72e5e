/*
 * Scrolls a single line of HTML-formatted text leftward across a frame layout, from the marquee
 * width until it is fully off the left edge. setText finds or creates the text child, renders the
 * HTML and restarts the scroll. startScroll measures the text, sizes the child and builds a linear
 * translationX animation whose duration grows with text width. An optional end runnable is posted
 * on a handler for the same duration instead of being tied to the animator, and stopScroll cancels
 * both.
 */
package com.yy.mobile.ui.swivelChair;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Looper;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.mobile.util.UiHandler;

public class SwivelChairMarque extends FrameLayout {
    private TextView textView;
    private AnimatorSet animatorSet;
    private ObjectAnimator animator;
    private Context context;
    private Runnable endListener;
    /**
     * Milliseconds per pixel in the duration formula in startScroll.
     */
    private float speed = 10.0f;
    private int marqueeWidth = 600;
    private long duration = 5000;
    /**
     * Bound to the looper of the constructing thread; the end runnable runs there.
     */
    private UiHandler handler = new UiHandler(Looper.myLooper());

    public SwivelChairMarque(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    /**
     * Negative widths are ignored; a new width takes effect at the next setText.
     */
    public void setMarqueWidth(int i) {
        if (i >= 0) {
            this.marqueeWidth = i;
        }
    }

    public void setEndListener(Runnable runnable) {
        this.endListener = runnable;
    }

    private void startScroll() {
        stopScroll();
        if (this.textView != null) {
            float measureText = this.textView.getPaint().measureText(this.textView.getText().toString());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) measureText, FrameLayout.LayoutParams.WRAP_CONTENT);
            this.textView.setLayoutParams(layoutParams);
            this.animatorSet = new AnimatorSet();
            this.animator = ObjectAnimator.ofFloat(this.textView, "translationX", new float[]{(float) this.marqueeWidth, -measureText});
            // For text 200 px wide, width 600 and speed 10, the duration is 10 * (400 + 600) =
            // 10000 ms.
            this.duration = (long) (this.speed * Math.abs((measureText * 2.0f) + ((float) this.marqueeWidth)));
            this.animator.setDuration(this.duration);
            this.animator.setInterpolator(new LinearInterpolator());
            if (this.endListener != null) {
                // Removing first keeps at most one end callback pending per listener.
                this.handler.removeCallbacks(this.endListener);
                this.handler.postDelayed(this.endListener, this.duration);
            }
            this.animatorSet.play(this.animator);
            this.animatorSet.start();
        }
    }

    public void stopScroll() {
        // end() jumps the running animation to its final position, with the text off the left
        // edge.
        if (this.animatorSet != null && this.animatorSet.isRunning()) {
            this.animatorSet.end();
            this.animatorSet = null;
        }
        if (this.animator != null) {
            this.animator.removeAllListeners();
            this.animator = null;
        }
        // Cancels the pending end callback so a stopped or restarted scroll does not fire it.
        if (this.endListener != null) {
            this.handler.removeCallbacks(this.endListener);
        }
    }

    /**
     * An existing first child is reused; the value is cast to String, so callers must pass a
     * String.
     */
    public void setText(CharSequence charSequence) {
        if (this.textView == null) {
            this.textView = (TextView) getChildAt(0);
        }
        if (this.textView == null && this.context != null) {
            this.textView = new TextView(this.context);
            this.textView.setSingleLine(true);
            this.textView.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.marqueeWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(this.textView, layoutParams);
        }
        if (this.textView != null) {
            this.textView.setText(Html.fromHtml((String) charSequence));
            startScroll();
        }
    }

    public void setSpeed(float f) {
        this.speed = f;
    }

    public float getSpeed() {
        return this.speed;
    }

    public boolean isScrolling() {
        return this.animatorSet != null && this.animatorSet.isRunning();
    }
}

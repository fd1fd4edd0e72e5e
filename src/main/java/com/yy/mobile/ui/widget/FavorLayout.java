package com.yy.mobile.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Likes floating up from the bottom of the layout: each added like rises and fades out. The viewer's own likes are
 * red, the others' in assorted colours.
 */
public class FavorLayout extends FrameLayout {

    private static final int MAX_AT_ONCE = 10;
    private final Random random = new Random();
    private final List<Animator> running = new ArrayList<>();

    public FavorLayout(Context context) {
        super(context);
    }

    public FavorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFavor(long count, boolean fromSelf) {
        for (int i = 0; i < Math.min(count, MAX_AT_ONCE); i++) {
            addOne(fromSelf, i * 150L);
        }
    }

    private void addOne(boolean fromSelf, long delay) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        ShapeDrawable like = new ShapeDrawable(new OvalShape());
        like.getPaint().setColor(fromSelf ? Color.RED : Color.HSVToColor(new float[]{random.nextInt(360), 0.6f, 1f}));
        final ImageView view = new ImageView(getContext());
        view.setImageDrawable(like);
        addView(view, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        float height = getHeight() > 0 ? getHeight() : size * 10;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -height + size),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, (random.nextFloat() - 0.5f) * size * 4),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        set.setDuration(2500);
        set.setStartDelay(delay);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
                removeView(view);
            }
        });
        running.add(set);
        set.start();
    }

    public void pause() {
        for (Animator animator : running) {
            animator.pause();
        }
    }

    public void resume() {
        for (Animator animator : running) {
            animator.resume();
        }
    }

    public void stop() {
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        removeAllViews();
    }

    // The same operations under the other names the callers use.
    public void pauseAnimation() { pause(); }
    public void resumeAnimation() { resume(); }
    public void stopAnimation() { stop(); }
}

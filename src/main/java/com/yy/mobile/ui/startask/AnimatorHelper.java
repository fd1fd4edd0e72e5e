/*
 * Wraps ObjectAnimator and AnimatorSet creation for fading, scaling and moving a view, all through
 * one lazily created shared instance. The start methods set the duration and an optional listener,
 * start the animation at once and return it, so callers can cancel it or attach more listeners.
 */
package com.yy.mobile.ui.startask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 动画简易封装
 */

public class AnimatorHelper {

    private static AnimatorHelper instance;

    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static AnimatorHelper getInstance() {
        if (instance == null) {
            instance = new AnimatorHelper();
        }
        return instance;
    }

    public ObjectAnimator createAlphaAnimator(View view, float cur, float dest) {
        return ObjectAnimator.ofFloat(view, "alpha", cur, dest);
    }

    public ObjectAnimator startAlphaAnimator(View view, Animator.AnimatorListener listener, int duration, float cur, float dest) {
        ObjectAnimator animator = createAlphaAnimator(view, cur, dest);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    public ObjectAnimator createPropertyAnimator(View view, String propertyName, float cur, float dest) {
        return ObjectAnimator.ofFloat(view, propertyName, cur, dest);
    }

    /**
     * Both axes run from cur to dest over the same duration, so the view scales evenly; for
     * example, cur 0.5 and dest 1 grow it from half size to full size.
     */
    public AnimatorSet startScaleAnimator(View view, Animator.AnimatorListener listener, int duration, float cur, float dest) {
        ObjectAnimator animatorX = createPropertyAnimator(view, "scaleX", cur, dest);
        ObjectAnimator animatorY = createPropertyAnimator(view, "scaleY", cur, dest);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.playTogether(animatorX, animatorY);
        set.start();
        return set;
    }

    /**
     * 创建单参数属性动画
     */
    public ObjectAnimator createSingleValueAnimator(View view, String propertyName, float dest) {
        // With only a target value, the animator uses the property's current value as its start
        // when it begins.
        return ObjectAnimator.ofFloat(view, propertyName, dest);
    }

    /**
     * 移动View
     */
    public AnimatorSet startTranslationAnimator(View view, Animator.AnimatorListener listener, int duration,
                                                float x, float y) {
        // x and y are absolute translation values, not offsets, and each axis starts from the
        // view's current translation.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", x);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", y);
        return playAnimatorsTogether(listener, duration, animatorX, animatorY);
    }

    /**
     * 同时执行多个属性动画
     */
    public AnimatorSet playAnimatorsTogether(Animator.AnimatorListener listener, int duration, ObjectAnimator... animators) {
        AnimatorSet set = new AnimatorSet();
        // Each playTogether call adds one animator to the set, and they all start when the set
        // starts. The set's setDuration then overrides each animator's own duration.
        for (ObjectAnimator animator : animators) {
            set.playTogether(animator);
        }
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
        return set;
    }
}

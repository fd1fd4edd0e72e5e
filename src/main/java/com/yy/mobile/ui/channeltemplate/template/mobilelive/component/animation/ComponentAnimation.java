/*
 * Base for the animations of a single view. Subclasses build an AnimatorSet in createAnimator, and
 * withCallback applies the shared duration and reports the set's end.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class ComponentAnimation implements Cloneable {
    protected View view;
    /**
     * Defaults to 1500 ms. withCallback applies it to the whole set, so setDuration must come
     * before createAnimator to take effect.
     */
    protected int duration = 1500;

    /**
     * 生成动画
     */
    public abstract AnimatorSet createAnimator(AnimationCallback callback);

    /**
     * 获取所属的view
     */
    public final View getView() {
        return view;
    }

    /**
     * 设置动画时长
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Gives the set the duration and, when there is a callback, tells it when the set ends.
     */
    protected AnimatorSet withCallback(AnimatorSet set, final AnimationCallback callback) {
        set.setDuration(duration);
        if (callback != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Android also calls onAnimationEnd after a cancel, so the callback runs for
                    // cancelled sets too.
                    callback.onAnimationDone(animation);
                }
            });
        }
        return set;
    }
}

package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the view out. The callback, if any, hears when it ends.
 */
public class FadeOutAnimation extends ComponentAnimation {

    public FadeOutAnimation(View view) {
        this.view = view;
    }

    @Override
    public AnimatorSet createAnimator(AnimationCallback callback) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        return withCallback(set, callback);
    }
}

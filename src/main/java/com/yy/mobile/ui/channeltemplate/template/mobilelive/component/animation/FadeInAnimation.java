package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fades the view in. The callback, if any, hears when it ends.
 */
public class FadeInAnimation extends ComponentAnimation {

    public FadeInAnimation(View view) {
        this.view = view;
    }

    @Override
    public AnimatorSet createAnimator(AnimationCallback callback) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        return withCallback(set, callback);
    }
}

package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Makes the view swell and shrink back once. The callback, if any, hears when it ends.
 */
public class PulseAnimation extends ComponentAnimation {

    public PulseAnimation(View view) {
        this.view = view;
    }

    @Override
    public AnimatorSet createAnimator(AnimationCallback callback) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f));
        return withCallback(set, callback);
    }
}

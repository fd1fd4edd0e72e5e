package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides the view in from below while it fades in. The callback, if any, hears when it ends.
 */
public class SlideAnimation extends ComponentAnimation {

    public SlideAnimation(View view) {
        this.view = view;
    }

    @Override
    public AnimatorSet createAnimator(AnimationCallback callback) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationY", view.getHeight() > 0 ? view.getHeight() : 100f, 0f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        return withCallback(set, callback);
    }
}

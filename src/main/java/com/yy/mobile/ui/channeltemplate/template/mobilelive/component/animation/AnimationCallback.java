/*
 * Receives the finished animator when a component's animation set ends.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.Animator;

public abstract class AnimationCallback {
    public abstract void onAnimationDone(Animator animator);

}

/*
 * A Runnable that starts its animator when run, and does nothing if no animator has been set.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation;

import android.animation.Animator;

/**
 * 开始动画Task
 */
public class StartAnimatorTask implements Runnable {
    public Animator animator;
    public int startDelay = 0;

    @Override
    public void run() {
        if (animator != null) {
            animator.start();
        }
    }
}

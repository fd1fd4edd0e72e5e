package com.yy.mobile.ui.widget.swipeloadingview;

import android.animation.Animator;

/**
 * Told when a swipe animation of {@link SwipeDetectorView} has ended.
 */
public interface SwipeAnimationListener {

    void onAnimationEnd(Animator animation);
}

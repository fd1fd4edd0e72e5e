package com.yy.mobile.ui.marquee;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Draws the eye to the marquee seat when a new message starts: a short fade in of the seat.
 */
public class MarqueeSeatHighlighter {
    private static final long HIGHLIGHT_MS = 300;

    public void highlight(View seat) {
        if (seat == null) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
        animation.setDuration(HIGHLIGHT_MS);
        seat.startAnimation(animation);
    }
}

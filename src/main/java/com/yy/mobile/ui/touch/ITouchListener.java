package com.yy.mobile.ui.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told of taps and long presses on the room's touch layer.
 */
public interface ITouchListener {
    void componentOnClick(View view);

    /** @return whether the long click was handled */
    boolean componentOnLongClick(View view);

    /** A long press at a point of the layer. */
    void componentOnLongClick(MotionEvent e);
}

// Stand-in for the host app's keyboard-aware layout: a RelativeLayout that takes the soft keyboard as shown when it
// loses more than a quarter of its height, and tells its listener.
package com.yy.mobile.ui.widget.listenkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ListenIntoKeyboardShowOrHideRelativeLayout extends RelativeLayout {

    private KeyboardStateListener listener;
    private boolean keyboardShown;

    public ListenIntoKeyboardShowOrHideRelativeLayout(Context context) {
        super(context);
    }

    public ListenIntoKeyboardShowOrHideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardStateListener(KeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            return;
        }
        boolean shown;
        if (h > oldh + oldh / 4) {
            shown = false;
        } else if (h < oldh - oldh / 4) {
            shown = true;
        } else {
            return;
        }
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (listener != null) {
                listener.onKeyboardStateChanged(shown);
            }
        }
    }
}

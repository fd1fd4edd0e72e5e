package com.yy.mobile.ui.utils;

import android.view.View;

/**
 * The keyboard watch of {@link SoftKeyboardWatcher} with the listener its callers use.
 */
public class SoftKeyboardMonitor extends SoftKeyboardWatcher {

    public interface SoftKeyboardListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    public SoftKeyboardMonitor(View rootView) {
        super(rootView);
    }

    public void setListener(final SoftKeyboardListener listener) {
        setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardOpened(int height) {
                listener.onSoftKeyboardOpened(height);
            }

            @Override
            public void onKeyboardClosed() {
                listener.onSoftKeyboardClosed();
            }
        });
    }
}

package com.yy.mobile.ui.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens and closes over a root view, by how much of the view's height the window no
 * longer shows.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnKeyboardListener {
        void onKeyboardOpened(int height);

        void onKeyboardClosed();
    }

    private final View rootView;
    private OnKeyboardListener listener;
    private boolean opened;

    public SoftKeyboardWatcher(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    /** Stops watching the root view. */
    public void release() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int hidden = rootView.getRootView().getHeight() - visible.bottom;
        // Less than an eighth of the screen is the system bars, not a keyboard.
        boolean isOpen = hidden > rootView.getRootView().getHeight() / 8;
        if (isOpen == opened || listener == null) {
            opened = isOpen;
            return;
        }
        opened = isOpen;
        if (isOpen) {
            listener.onKeyboardOpened(hidden);
        } else {
            listener.onKeyboardClosed();
        }
    }
}

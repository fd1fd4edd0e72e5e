// Stand-in for the host app's keyboard overlay: shows pickers above the soft keyboard and tells when it comes and goes.
package com.yy.mobile.ui.widget.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.yy.mobile.ui.utils.SoftKeyboardWatcher;

public class KeyboardSelectLayout extends FrameLayout
        implements SoftKeyboardWatcher.OnKeyboardListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible);

        default void onKeyboardFocusChanged(View view, boolean hasFocus) {
        }
    }

    private final EditText input;
    private final LinearLayout selectBar;
    private final Activity activity;
    private SoftKeyboardWatcher watcher;
    private OnKeyboardVisibilityListener listener;
    private boolean keyboardVisible;

    public KeyboardSelectLayout(Activity activity, EditText input) {
        super(activity);
        this.activity = activity;
        this.input = input;
        selectBar = new LinearLayout(activity);
        selectBar.setOrientation(LinearLayout.VERTICAL);
        selectBar.setVisibility(GONE);
        addView(selectBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setOnKeyboardListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    /** Adds a picker to the bar shown above the keyboard. */
    public void addSelectView(View view) {
        selectBar.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Makes the view the only picker of the bar shown above the keyboard. */
    public void setKeyboardView(View view) {
        selectBar.removeAllViews();
        addSelectView(view);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    public void onKeyboardOpened(int height) {
        keyboardVisible = true;
        updateBar();
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(true);
        }
    }

    @Override
    public void onKeyboardClosed() {
        keyboardVisible = false;
        updateBar();
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(false);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (oldFocus == input || newFocus == input) {
            updateBar();
            if (listener != null) {
                listener.onKeyboardFocusChanged(input, newFocus == input);
            }
        }
    }

    /** Shows the bar over the keyboard's top edge while the keyboard is up for the input and there is a picker. */
    private void updateBar() {
        boolean show = keyboardVisible && input != null && input.hasFocus() && selectBar.getChildCount() > 0;
        if (!show) {
            selectBar.setVisibility(GONE);
            return;
        }
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int covered = location[1] + getHeight() - visible.bottom;
        LayoutParams lp = (LayoutParams) selectBar.getLayoutParams();
        lp.bottomMargin = Math.max(0, covered);
        selectBar.setLayoutParams(lp);
        selectBar.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        watcher = new SoftKeyboardWatcher(activity.getWindow().getDecorView());
        watcher.setOnKeyboardListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        watcher.release();
        super.onDetachedFromWindow();
    }
}

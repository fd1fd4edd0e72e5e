// Stand-in for the host app's soft keyboard helper: shows and hides the input method.
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context != null && view != null) {
            imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (context != null && view != null) {
            view.requestFocus();
            imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // The same operations under the other names the callers use.
    public static void hideSoftInput(Context context, View view) { hideKeyboard(context, view); }
    public static void hideKeyboardForView(Context context, View view) { hideKeyboard(context, view); }
    public static void showSoftInput(Context context, View view) { showKeyboard(context, view); }
}

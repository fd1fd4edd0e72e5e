package com.yy.mobile.ui.widget;

import android.content.Context;

/**
 * The placed toast of {@link CustomToast} under the name its callers use.
 */
public class TipPopupUtils extends CustomToast {

    public static void showTip(Context context, String text, int gravity, int xOffset, int yOffset, boolean isLong) {
        show(context, text, gravity, xOffset, yOffset, isLong);
    }
}

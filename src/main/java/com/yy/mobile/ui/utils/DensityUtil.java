package com.yy.mobile.ui.utils;

import android.content.Context;

/**
 * The density conversions of {@link com.yy.mobile.util.DensityUtil} for the room screens.
 */
public class DensityUtil extends com.yy.mobile.util.DensityUtil {

    // The same conversion under the other name a caller uses.
    public static int floatDip2px(Context context, float dp) { return dpToPx(context, dp); }
}

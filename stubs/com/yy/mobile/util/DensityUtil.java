// Stand-in for the host app's density helper: dp, sp and px conversions and screen size.
package com.yy.mobile.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtil {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** Rounded to whole pixels. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dpToPx(dp, context));
    }

    public static float px2dip(float px, Context context) {
        return px / metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    // The same operations under the other names the callers use.
    public static float dipToPx(float dp, Context context) { return dpToPx(dp, context); }
    public static int dipToPx(Context context, float dp) { return dpToPx(context, dp); }
    public static float dip2px(float dp, Context context) { return dpToPx(dp, context); }
    public static int dip2px(Context context, float dp) { return dpToPx(context, dp); }
    public static float dp2px(float dp, Context context) { return dpToPx(dp, context); }
    public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }
    public static float toPx(float dp, Context context) { return dpToPx(dp, context); }
    public static float pxToDp(float px, Context context) { return px2dip(px, context); }
}

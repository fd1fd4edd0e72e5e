// Stand-in for the host app's DensityUtils helper: DensityUtil's conversions plus sp to px.
package com.yy.mobile.util;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils extends DensityUtil {

    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int sp2px(Context context, float sp) { return spToPx(context, sp); }
}

// Stand-in for the host app's label density helper: the conversions of com.yy.mobile.util.DensityUtil.
package com.yy.mobile.ui.widget.labelView;

import android.content.Context;

public class ViewDensityUtil extends com.yy.mobile.util.DensityUtil {

    public static int dpToPixel(Context context, float dp) {
        return dpToPx(context, dp);
    }
}

// Stand-in for the host app's ResolutionUtils helper: DensityUtil's conversions.
package com.yy.mobile.util;

import android.content.Context;

public class ResolutionUtils extends DensityUtil {

    public static float convertDpToPixel(float dp, Context context) { return dpToPx(dp, context); }
}

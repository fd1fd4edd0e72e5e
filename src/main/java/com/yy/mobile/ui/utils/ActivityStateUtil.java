package com.yy.mobile.ui.utils;

import android.app.Activity;
import android.os.Build;

/**
 * Whether an Activity can still show views.
 */
public class ActivityStateUtil {

    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }
}

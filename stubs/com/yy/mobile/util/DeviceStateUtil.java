// Stand-in for the host app's device state check: a device that is not a low-RAM one is preferred.
package com.yy.mobile.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceStateUtil {

    public static boolean isPreferredDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && !am.isLowRamDevice();
    }
}

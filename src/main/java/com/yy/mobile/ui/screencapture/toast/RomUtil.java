/*
 * Reports whether Build.MANUFACTURER equals Xiaomi, ignoring case.
 */
package com.yy.mobile.ui.screencapture.toast;

import android.os.Build;

public final class RomUtil {

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.equalsIgnoreCase("Xiaomi");
    }
}

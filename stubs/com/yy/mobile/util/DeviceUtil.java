// Stand-in for the host app's device helper: identifiers of this device and of the host's install.
package com.yy.mobile.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Maker, model and Android release, e.g. "Google Pixel 7 14". */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /** The install source the requests name: the host's package. */
    public static String getSource(Context context) {
        return context.getPackageName();
    }

    // The same operations under the other names the callers use.
    public static String getChannelSource(Context context) { return getSource(context); }
    public static String getChannelId(Context context) { return getSource(context); }
    public static String getMacAddress(Context context) { return NetworkUtil.getMacAddress(context); }
}

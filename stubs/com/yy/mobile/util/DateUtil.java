// Stand-in for the host app's DateUtil helper: today's date and time for requests, and the phone's IMEI and operator.
package com.yy.mobile.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Today as yyyy-MM-dd. */
    public static String formatDate(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Now as HH:mm:ss. */
    public static String formatTime(Context context) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /** The IMEI where the app may read it (it needs READ_PHONE_STATE, and newer Android refuses it), else "". */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    // The same operations under the other names the callers use.
    public static String getMac(Context context) { return NetworkUtil.getMacAddress(context); }
    public static String getMacAddress(Context context) { return NetworkUtil.getMacAddress(context); }
    public static String getVersionName(Context context) { return VersionUtil.getVersionName(context); }
}

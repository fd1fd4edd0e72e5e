// Stand-in for the host's helper that starts every web request with the app's common parameters.
package com.garvato.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.HttpRequestParams;

public class CommonParamUtil {

    /** New parameters holding the user and the device's system. */
    public static HttpRequestParams getCommonParams() {
        HttpRequestParams params = new HttpRequestParams();
        params.put("uid", String.valueOf(LoginUtil.getUid()));
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        return params;
    }

    // getCommonParams under the other names callers use.
    public static HttpRequestParams createCommonParams() { return getCommonParams(); }
    public static HttpRequestParams createParams() { return getCommonParams(); }
    public static HttpRequestParams getDefaultParams() { return getCommonParams(); }

    /** The SIM's operator code (MCC and MNC), 0 when unknown. */
    public static int getIspType() {
        Context context = AppConfig.getInstance().getAppContext();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony != null ? telephony.getSimOperator() : null;
        try {
            return operator != null ? Integer.parseInt(operator) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The type of the active network (ConnectivityManager.TYPE_...), -1 when there is none. */
    public static int getNetType() {
        Context context = AppConfig.getInstance().getAppContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null ? info.getType() : -1;
    }
}

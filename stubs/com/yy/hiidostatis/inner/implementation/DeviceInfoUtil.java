// Stand-in for the statistics SDK's device info: the host's own device helpers.
package com.yy.hiidostatis.inner.implementation;

import android.content.Context;

import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.NetworkUtil;

public class DeviceInfoUtil {

    public static String getAndroidId(Context context) { return DeviceUtil.getDeviceId(context); }
    public static String getMacAddress(Context context) { return NetworkUtil.getMacAddress(context); }
    public static String getMac(Context context) { return NetworkUtil.getMacAddress(context); }
    public static String getImei(Context context) { return DateUtil.getImei(context); }
}

// Stand-in for the host app's DeviceUtils helper: DeviceUtil's identifiers, and whether sharing to WeChat can work.
package com.yy.mobile.util;

import android.content.Context;

public class DeviceUtils extends DeviceUtil {

    public static boolean isShareSupported(Context context) { return WechatUtil.isWechatInstalled(context); }
}

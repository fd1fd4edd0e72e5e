// Stand-in for the host app's WeChat helper: whether the WeChat app is installed.
package com.yy.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class WechatUtil {

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

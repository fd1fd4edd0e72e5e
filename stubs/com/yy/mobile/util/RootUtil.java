// Stand-in for the host app's root check: whether an su binary is on the device.
package com.yy.mobile.util;

import java.io.File;

public class RootUtil {

    public static boolean isRoot() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the host app's Base64 helper: Android's Base64 decoding.
package com.yy.mobile.util;

import android.util.Base64;

public class Base64Utils {

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }
}

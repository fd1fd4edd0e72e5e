// Stand-in for the host app's sign helper: the MD5 of the text to sign.
package com.yy.mobile.util;

public class SignUtil {

    public static String encrypt(String source) {
        return HashUtil.hash(source);
    }
}

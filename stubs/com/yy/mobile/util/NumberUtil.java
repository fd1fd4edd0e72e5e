// Stand-in for the host app's number helper: reads an int as the unsigned value it carries.
package com.yy.mobile.util;

public class NumberUtil {

    public static long intToLong(int value) {
        return value & 0xFFFFFFFFL;
    }
}

package com.yy.mobile.ui.basicfunction.livenotice.util;

import java.math.BigDecimal;

/** Number formatting of the live-push list. */
public class MaxExtend {
    /**
     * The decimal in value with scale digits after the point, rounded by roundingMode (a
     * BigDecimal.ROUND_* constant): formatDecimal("12.3456", 1, BigDecimal.ROUND_HALF_UP) is "12.3".
     */
    public static String formatDecimal(String value, int scale, int roundingMode) {
        return new BigDecimal(value).setScale(scale, roundingMode).toPlainString();
    }
}

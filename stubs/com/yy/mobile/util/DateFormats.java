// Stand-in for the host app's date format helper: a SimpleDateFormat for a pattern.
package com.yy.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static SimpleDateFormat getFormat(String pattern) { return getDateFormat(pattern); }
}

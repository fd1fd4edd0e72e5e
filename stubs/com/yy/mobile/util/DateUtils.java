// Stand-in for the host app's DateUtils helper: formats times with patterns written as words ("year-mon-day").
package com.yy.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** pattern uses year, mon, day, hour, min and sec for the fields, e.g. "year-mon-day hour:min". */
    public static String formatTime(long millis, String pattern) {
        String javaPattern = pattern.replace("year", "yyyy").replace("mon", "MM").replace("day", "dd")
                .replace("hour", "HH").replace("min", "mm").replace("sec", "ss");
        return new SimpleDateFormat(javaPattern, Locale.US).format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return formatTime(millis, "year-mon-day hour:min:sec");
    }

    public static boolean isSameDay(long millisA, long millisB) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millisA);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millisB);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDate(long millis, String pattern) { return formatTime(millis, pattern); }
}

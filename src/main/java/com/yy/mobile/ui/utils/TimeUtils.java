package com.yy.mobile.ui.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the servers write them ("yyyy-MM-dd HH:mm:ss"), their differences and display forms.
 */
public class TimeUtils {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Now, in the servers' form. */
    public static String currentTime() {
        return formatDate(new Date(), TIME_PATTERN);
    }

    /** first - second in milliseconds; a time that does not parse counts as the epoch. */
    public static long compareTime(String first, String second) {
        return parse(first) - parse(second);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A duration in milliseconds as mm:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(long millis) {
        return DurationUtils.formatDuration(millis / 1000);
    }

    /** A time in seconds since the epoch as month, day and hour:minute. */
    public static String formatTime(long seconds) {
        return formatDate(new Date(seconds * 1000L), "MM-dd HH:mm");
    }

    private static long parse(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    // The same operations under the other names the callers use.
    public static String now() { return currentTime(); }
    public static String getCurrentTime() { return currentTime(); }
    public static String getServerTime() { return currentTime(); }
    public static long compare(String first, String second) { return compareTime(first, second); }
    public static long getTimeDiff(String first, String second) { return compareTime(first, second); }
    public static long timeDiff(String first, String second) { return compareTime(first, second); }
    public static long getTimeDifference(String first, String second) { return compareTime(first, second); }
    public static String formatStartTime(long seconds) { return formatTime(seconds); }
}

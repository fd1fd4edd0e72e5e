package com.yy.mobile.ui.utils;

import java.util.Locale;

/**
 * Durations for display.
 */
public class DurationUtils {

    /** A duration in seconds as mm:ss, or h:mm:ss from an hour on; a negative one as 00:00. */
    public static String formatDuration(long seconds) {
        long s = Math.max(seconds, 0);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long rest = s % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}

// Stand-in for the host app's string helper: null-safe checks, comparisons and number parsing.
package com.yy.mobile.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StringUtil {

    /** Groups thousands: 12345 -> "12,345". */
    public static final NumberFormat NUMBER_FORMAT = new DecimalFormat("#,###");

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNumeric(String s) {
        if (isNullOrEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUrlValid(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static int safeParseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long safeParseLong(String s) {
        try {
            return s == null ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static float toFloat(String s) {
        try {
            return s == null ? 0f : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static boolean safeParseBoolean(String s) {
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    /** "6.5.2" -> "6.5"; a version without a second part comes back whole. */
    public static String getMainVersion(String version) {
        if (version == null) {
            return "0";
        }
        int first = version.indexOf('.');
        int second = first < 0 ? -1 : version.indexOf('.', first + 1);
        return second < 0 ? version : version.substring(0, second);
    }

    /** A local file path becomes a file URI; URLs and resource ids stay as they are. */
    public static String toImagePath(String path) {
        if (path != null && path.startsWith("/")) {
            return "file://" + path;
        }
        return path;
    }

    // The same operations under the other names the callers use.
    public static boolean isEmpty(CharSequence s) { return isNullOrEmpty(s); }
    public static boolean equal(String a, String b) { return isEqual(a, b); }
    public static boolean equals(String a, String b) { return isEqual(a, b); }
    public static int parseInt(String s) { return safeParseInt(s); }
    public static int toInt(String s) { return safeParseInt(s); }
    public static long parseLong(String s) { return safeParseLong(s); }
    public static long toLong(String s) { return safeParseLong(s); }
    public static long parseTimestamp(String s) { return safeParseLong(s); }
    public static float parseAmount(String s) { return toFloat(s); }
}

package com.hpplay.util;

import android.util.Log;

/**
 * Log of the casting code: each line goes to logcat and, once FileLogger is enabled, to its file.
 * The callers name the levels in several forms; each form below is one of five levels.
 */
public class Logger2 {

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logD(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logI(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    private static void write(int level, String tag, String msg) {
        Log.println(level, tag, String.valueOf(msg));
        FileLogger.write(tag + ": " + msg + "\n");
    }
}

// Stand-in for the host app's log helper: writes to android.util.Log.
package com.yy.mobile.util.log;

import android.util.Log;

import java.util.IllegalFormatException;

public class Logger2 {

    private static final String LEVEL_TAG = "entlive";

    public static boolean isLogLevelAboveVerbose() {
        return !Log.isLoggable(LEVEL_TAG, Log.VERBOSE);
    }

    public static boolean isLogLevelAboveDebug() {
        return !Log.isLoggable(LEVEL_TAG, Log.DEBUG);
    }

    public static boolean isInfoDisabled() {
        return !Log.isLoggable(LEVEL_TAG, Log.INFO);
    }

    public static boolean isWarnClosed() {
        return !Log.isLoggable(LEVEL_TAG, Log.WARN);
    }

    public static boolean isErrorDisabled() {
        return !Log.isLoggable(LEVEL_TAG, Log.ERROR);
    }

    public static void verbose(Object tag, String msg, Object... args) {
        Log.v(tagOf(tag), format(msg, args));
    }

    public static void debug(Object tag, String msg, Object... args) {
        Log.d(tagOf(tag), format(msg, args));
    }

    public static void info(Object tag, String msg, Object... args) {
        Log.i(tagOf(tag), format(msg, args));
    }

    public static void warn(Object tag, String msg, Object... args) {
        Log.w(tagOf(tag), format(msg, args));
    }

    public static void error(Object tag, String msg, Object... args) {
        Log.e(tagOf(tag), format(msg, args));
    }

    public static void error(Object tag, Throwable t) {
        logException(tag, t);
    }

    public static void errorWithThrowable(Object tag, String msg, Throwable t, Object... args) {
        Log.e(tagOf(tag), format(msg, args), t);
    }

    public static void logException(Object tag, Throwable t) {
        Log.e(tagOf(tag), String.valueOf(t), t);
    }

    static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag == null ? LEVEL_TAG : tag.getClass().getSimpleName();
    }

    static String format(String msg, Object... args) {
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg;
        }
    }

    // The same operations under the other names the callers use.
    public static boolean isDebugDisabled() { return isLogLevelAboveDebug(); }
    public static boolean isLoggable() { return isLogLevelAboveDebug(); }
    public static boolean isLogDisabled() { return isLogLevelAboveDebug(); }
    public static boolean isReleaseBuild() { return isLogLevelAboveDebug(); }
    public static boolean isDisabled() { return isLogLevelAboveDebug(); }
    public static boolean isRelease() { return isLogLevelAboveDebug(); }
    public static boolean isDebug() { return isLogLevelAboveDebug(); }
    public static boolean noDebug() { return isLogLevelAboveDebug(); }
    public static boolean isEnabled() { return isLogLevelAboveDebug(); }
    public static boolean isDebuggable() { return isLogLevelAboveDebug(); }
    public static boolean isAboveDebugLevel() { return isLogLevelAboveDebug(); }
    public static boolean isDebugLogDisabled() { return isLogLevelAboveDebug(); }
    public static boolean isDebugClosed() { return isLogLevelAboveDebug(); }
    public static boolean isReleaseVersion() { return isLogLevelAboveDebug(); }
    public static boolean isDebugEnabled() { return isLogLevelAboveDebug(); }
    public static boolean isVerboseDisabled() { return isLogLevelAboveVerbose(); }
    public static boolean isLogLevelAboveInfo() { return isInfoDisabled(); }
    public static void d(Object tag, String msg, Object... args) { debug(tag, msg, args); }
    public static void logD(Object tag, String msg, Object... args) { debug(tag, msg, args); }
    public static void logDebug(Object tag, String msg, Object... args) { debug(tag, msg, args); }
    public static void i(Object tag, String msg, Object... args) { info(tag, msg, args); }
    public static void log(Object tag, String msg, Object... args) { info(tag, msg, args); }
    public static void logI(Object tag, String msg, Object... args) { info(tag, msg, args); }
    public static void w(Object tag, String msg, Object... args) { warn(tag, msg, args); }
    public static void e(Object tag, String msg, Object... args) { error(tag, msg, args); }
    public static void e(Object tag, Throwable t) { logException(tag, t); }
    public static void logError(Object tag, String msg, Object... args) { error(tag, msg, args); }
    public static void logThrowable(Object tag, Throwable t) { logException(tag, t); }
    public static void exception(Object tag, Throwable t) { logException(tag, t); }
    public static void printThrowable(Object tag, Throwable t) { logException(tag, t); }
    public static void logErrorWithThrowable(Object tag, String msg, Throwable t, Object... args) { errorWithThrowable(tag, msg, t, args); }
}

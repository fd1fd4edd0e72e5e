package com.hpplay.report;

import android.content.Context;
import android.os.SystemClock;

import com.hpplay.util.FileLogger;
import com.hpplay.util.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage reports of the casting code. There is no report server here, so each report is written to
 * the log as one line.
 */
public class ReportUtil {
    private static final String TAG = "HpplayReport";
    /** Sent to receivers in the Mobile-Devices-Channel header and used to derive payload keys. */
    public static String channel = "";
    public static String packageName;
    public static long startTime;
    private static final Map<String, Long> moduleStarts = new HashMap<String, Long>();

    public static void init(Context context) {
        if (context != null) {
            packageName = context.getPackageName();
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * The link to a receiver is closed: reports how long the session lasted.
     */
    public static void displayNotice(Context context) {
        send(new LogoutReport());
    }

    public static void reportEvent(String event, Map<String, String> params) {
        Logger2.i(TAG, event + (params == null ? "" : " " + params));
    }

    public static void reportPlay(String castType, String castInfo, String deviceName, String deviceIp, String model) {
        Logger2.i(TAG, castType + " " + castInfo + " " + deviceName + " " + deviceIp + " " + model);
    }

    public static void startModule(String module, String info, int width, int height, String extra) {
        moduleStarts.put(module, SystemClock.elapsedRealtime());
        Logger2.i(TAG, "start " + module + " " + width + "x" + height);
    }

    public static void stopModule(String module) {
        Long start = moduleStarts.remove(module);
        if (start != null) {
            Logger2.i(TAG, "stop " + module + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void writeCrashLog(String title, String stack) {
        Logger2.error(TAG, title);
        FileLogger.write(stack);
    }

    private static void send(ReportEvent event) {
        Logger2.i(TAG, event.toJson());
    }

    /**
     * A report that is sent as one JSON object.
     */
    public abstract static class ReportEvent {
        public abstract String toJson();
    }
}

package com.garvato.core.channel;

/**
 * Whether the anchor's live is recorded for replay, and whether it is a screen-capture live.
 */
public class LiveRecordManager {
    private static volatile boolean recordModeEnabled;
    private static volatile boolean screenCaptureEnabled;

    public static boolean isRecordModeEnabled() {
        return recordModeEnabled;
    }

    public static void setRecordModeEnabled(boolean enabled) {
        recordModeEnabled = enabled;
    }

    public static boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    public static void setScreenCaptureEnabled(boolean enabled) {
        screenCaptureEnabled = enabled;
    }
}

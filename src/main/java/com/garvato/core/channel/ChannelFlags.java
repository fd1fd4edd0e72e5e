/*
 * Holds two process-wide boolean flags, both false at start, each reachable under two names:
 * firstFlag through getFirstFlag and isScreenCaptureMode, secondFlag through getSecondFlag,
 * setSecondFlag, isScreenCapturing and setScreenCapturing.
 */
package com.garvato.core.channel;

public class ChannelFlags {

    private static boolean firstFlag = false;
    private static boolean secondFlag = false;

    public static boolean getFirstFlag() {
        return firstFlag;
    }

    public static void setFirstFlag(boolean firstFlag) {
        ChannelFlags.firstFlag = firstFlag;
    }

    public static boolean getSecondFlag() {
        return secondFlag;
    }

    public static void setSecondFlag(boolean secondFlag) {
        ChannelFlags.secondFlag = secondFlag;
    }

    // Record mode, as set by the mobile-live preview through setFirstFlag.
    public static boolean isScreenCaptureMode() {
        return firstFlag;
    }

    public static boolean isScreenCapturing() {
        return secondFlag;
    }

    /**
     * Writes the same field as setSecondFlag, so either setter changes what both getters return.
     */
    public static void setScreenCapturing(boolean capturing) {
        ChannelFlags.secondFlag = capturing;
    }
}

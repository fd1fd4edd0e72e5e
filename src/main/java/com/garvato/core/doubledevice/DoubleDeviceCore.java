package com.garvato.core.doubledevice;

public class DoubleDeviceCore {
    private static boolean doubleDeviceEnabled;
    private static boolean doubleDeviceMode;

    public static boolean isDoubleDeviceEnabled() {
        return doubleDeviceEnabled;
    }

    public static boolean isDoubleDeviceMode() {
        return doubleDeviceMode;
    }
}

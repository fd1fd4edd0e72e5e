package com.yy.mobile.ui.basicfunction;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Reads the screen brightness and sets it for one activity's window.
 */
public class BrightnessUtils {

    /** The window's brightness when set, else the system's, 0..255; -1 when it can't be read. */
    public static int getScreenBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        if (value >= 0) {
            return Math.round(value * 255);
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return -1;
        }
    }

    /** @param brightness 0..255 */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}

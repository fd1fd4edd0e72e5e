package com.yy.mobile.ui.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the app holds the microphone permission that speaking on the mic needs.
 */
public class MobilePhoneAccessUtils {

    public static boolean hasRecordAudioPermission(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    // The same check under the other names the callers use.
    public static boolean hasRecordPermission(Context context) { return hasRecordAudioPermission(context); }
    public static boolean checkMicPermission(Context context) { return hasRecordAudioPermission(context); }
}

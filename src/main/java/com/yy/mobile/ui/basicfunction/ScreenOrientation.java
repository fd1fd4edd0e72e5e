/*
 * Static helpers that switch an activity between portrait and landscape. Each notifies
 * IBasicFunctionClient listeners of onScreenOrientationChanged with an old and new orientation,
 * requests the new orientation, and swaps the window flags so portrait forces non-full-screen and
 * landscape goes full screen.
 */
package com.yy.mobile.ui.basicfunction;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.WindowManager;

import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

public class ScreenOrientation {

    private static final String TAG = ScreenOrientation.class.getSimpleName();

    public static void setPortrait(Activity activity) {
        try {
            // Nothing happens on a thread without a Looper. Any Throwable raised here is logged,
            // not rethrown.
            if (Looper.myLooper() != null) {
                ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onScreenOrientationChanged",
                        new Object[]{2, Configuration.ORIENTATION_PORTRAIT});
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "setScreenPortrait throwable = " + t, new Object[0]);
        }
    }

    public static void setLandscape(Activity activity) {
        try {
            if (Looper.myLooper() != null) {
                ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onScreenOrientationChanged",
                        new Object[]{Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE});
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } catch (Throwable t) {
            Logger2.error(TAG, "setScreenPortrait throwable = " + t, new Object[0]);
        }
    }
}

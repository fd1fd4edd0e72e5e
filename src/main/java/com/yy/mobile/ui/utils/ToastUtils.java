package com.yy.mobile.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.yy.mobile.config.AppConfig;

/**
 * Shows a Toast from any thread. A duration above 1 is in milliseconds; 0 and 1 are Toast's short and long lengths.
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, final CharSequence text, final long duration) {
        final Context appContext = (context != null ? context : AppConfig.getInstance().getAppContext()).getApplicationContext();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                boolean isLong = duration == Toast.LENGTH_LONG || duration > 2000;
                final Toast toast = Toast.makeText(appContext, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
                if (duration > Toast.LENGTH_LONG) {
                    MAIN.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast.cancel();
                        }
                    }, duration);
                }
            }
        });
    }

    public static void showToast(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        Context c = context != null ? context : AppConfig.getInstance().getAppContext();
        showToast(c, c.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        showToast(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToast(null, resId);
    }

    // The same toasts under the other names the callers use.
    public static void show(CharSequence text) { showToast(text); }
    public static void show(Context context, int resId) { showToast(context, resId); }
    public static void showToastRes(Context context, int resId) { showToast(context, resId); }
    public static void showTimedToast(Context context, CharSequence text, int duration) { showToast(context, text, duration); }
}

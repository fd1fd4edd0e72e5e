package com.yy.mobile.ui.mobilelive;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * What the bind-phone page may call on the screen ("external" in its script): close it once the phone is bound or
 * the user gives up.
 */
public class BindPhoneJsInterface {
    private final Activity activity;

    public BindPhoneJsInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}

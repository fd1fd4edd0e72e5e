// Stand-in for the host app's shared preferences of the whole app (one private file).
package com.yy.mobile.util.pref;

import android.content.Context;

import com.yy.mobile.config.AppConfig;

public class PrefUtil extends BasePrefs {

    private static volatile PrefUtil instance;

    protected PrefUtil() {
        super(AppConfig.getInstance().getAppContext().getSharedPreferences("CommonPref", Context.MODE_PRIVATE));
    }

    public static PrefUtil getInstance() {
        if (instance == null) {
            synchronized (PrefUtil.class) {
                if (instance == null) {
                    instance = new PrefUtil();
                }
            }
        }
        return instance;
    }

    // The same operation under the other names the callers use.
    public static PrefUtil instance() { return getInstance(); }
    public static PrefUtil getDefault() { return getInstance(); }
}

// Stand-in for the host app's per-user preferences: one private file per uid.
package com.yy.mobile.util.pref;

import android.content.Context;

import com.yy.mobile.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil extends BasePrefs {

    private static final Map<Long, PreferenceUtil> USERS = new HashMap<>();

    private PreferenceUtil(long uid) {
        super(AppConfig.getInstance().getAppContext().getSharedPreferences("UserPref_" + uid, Context.MODE_PRIVATE));
    }

    public static synchronized PreferenceUtil forUser(long uid) {
        PreferenceUtil prefs = USERS.get(uid);
        if (prefs == null) {
            prefs = new PreferenceUtil(uid);
            USERS.put(uid, prefs);
        }
        return prefs;
    }

    // The same operation under the other names the callers use.
    public static PreferenceUtil instance(long uid) { return forUser(uid); }
    public static PreferenceUtil getInstance(long uid) { return forUser(uid); }
    public static PreferenceUtil getPreference(long uid) { return forUser(uid); }
    public static PreferenceUtil getUserPrefs(long uid) { return forUser(uid); }
}

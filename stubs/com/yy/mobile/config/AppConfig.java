// Stand-in for the host app's configuration: its Context, folders and display settings.
package com.yy.mobile.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context appContext;

    /** Display levels of the host: 2 shows the fewest effects. */
    public int displayLevel;
    public int streamLightMode;
    public int phoneType;
    public int lastPhoneType = -1;
    /** 2 is the test environment. */
    public int envType;
    public int mode;
    public int performanceLevel;
    public int deviceLevel;
    public int appType;

    protected AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** The host hands its application Context in before the plug-in starts. */
    public void setAppContext(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isDebuggable() {
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The host version that loads the plug-in. */
    public String getYyVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // This host build carries the EL modules and video control; memory logs go with debug builds.
    public boolean isElModuleEnabled() {
        return true;
    }

    public boolean isVideoControlSupported() {
        return true;
    }

    public boolean isMemoryLogEnabled() {
        return isDebuggable();
    }

    public File getRootDir() {
        return dir(appContext.getFilesDir(), "yymobile");
    }

    public File getCacheDir() {
        return dir(appContext.getCacheDir(), "yymobile");
    }

    public File getResDir() {
        return dir(getRootDir(), "res");
    }

    public File getDataDir() {
        return dir(getRootDir(), "data");
    }

    public File getLocalDir() {
        return dir(getRootDir(), "local");
    }

    public File getBackupDir() {
        return dir(getRootDir(), "backup");
    }

    public File getAppDir() {
        return dir(getRootDir(), "app");
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    // The same operations under the other names the callers use.
    public static AppConfig instance() { return getInstance(); }
    public Context getContext() { return getAppContext(); }
    public boolean isDebugMode() { return isDebuggable(); }
    public boolean isDebug() { return isDebuggable(); }
}

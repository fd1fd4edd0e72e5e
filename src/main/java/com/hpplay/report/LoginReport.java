/*
 * Builds a login event from device data gathered once, in the constructor. The constructor reads
 * the SIM operator name, the Wi-Fi MAC, the screen size and density, the device and subscriber
 * IDs, and a list of non-system installed apps. toJson later writes the scalar fields as a flat
 * JSON object for the ReportUtil.ReportEvent pipeline. The timestamp is fixed when the object is
 * created, not when it is serialized.
 */
package com.hpplay.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReport extends ReportUtil.ReportEvent {
    private String reportType = "login";
    /**
     * Local wall-clock time at construction, formatted with the pattern, e.g. "2000-01-31
     * 13:05:09".
     */
    private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    private String carrier;
    private String mac;
    private String resolution;
    private String dpi;
    private String imei;
    private String imsi;
    private List<AppInfo> installedApps;

    public LoginReport(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId and getSubscriberId below require the READ_PHONE_STATE permission on Android
        // and throw SecurityException without it.
        carrier = tm.getSimOperatorName();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (wifiInfo != null) {
            // A missing connection info or a null MAC both become an empty string, so mac is never
            // null.
            mac = wifiInfo.getMacAddress() == null ? "" : wifiInfo.getMacAddress();
        } else mac = "";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Height comes first: a 1080-wide, 1920-high portrait screen gives "1920x1080".
        resolution = dm.heightPixels + "x" + dm.widthPixels;
        // Concatenating with "" turns the int density into text, e.g. 480 becomes "480".
        dpi = dm.densityDpi + "";
        imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSubscriberId();

        installedApps = new ArrayList<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pinfo : packages) {
            //过滤系统是应用
            if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                AppInfo appInfo = new AppInfo();
                // The user-visible label, such as the launcher name, is read through the package
                // manager rather than from the package name.
                appInfo.setAppName(context.getPackageManager().getApplicationLabel(pinfo.applicationInfo).toString());
                appInfo.setPackageName(pinfo.packageName);
                appInfo.setVersionName(pinfo.versionName);
                installedApps.add(appInfo);
            }
        }
    }

    @Override
    public String toJson() {
        // Each field goes under its own key. Android's JSONObject.put drops a key whose value is
        // null, so a missing imei or imsi is absent instead of written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", reportType);
            jsonObject.put("time", time);
            jsonObject.put("carrier", carrier);
            jsonObject.put("mac", mac);
            jsonObject.put("resolution", resolution);
            jsonObject.put("dpi", dpi);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
        } catch (JSONException e) {
            // The exception is only logged, so the keys put before the failure are still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Holds the label, package name and version name of one installed non-system app, filled
     * through its setters.
     */
    public static class AppInfo {
        private String appName;
        private String packageName;
        private String versionName;

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }

}

package com.hpplay.util;

import android.content.Context;

import com.hpplay.device.CastDevice;
import com.hpplay.model.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receivers found by discovery, shared by discovery and the screens, and the state of the
 * current cast. Discovery writes the list from its own thread while screens read it.
 */
public class CastDeviceHolder {
    /** True from the start of a browse until it is exited. */
    public static boolean browsing;
    /** 2 while the screen is mirrored, -1 otherwise. */
    public static int connectState = -1;
    /** 1 once a video was sent to the receiver. */
    public static int type;
    private static CastDeviceHolder instance;
    private final List<CastDevice> devices = new CopyOnWriteArrayList<CastDevice>();
    private CastDevice target;

    public static synchronized CastDeviceHolder getInstance() {
        if (instance == null) {
            instance = new CastDeviceHolder();
        }
        return instance;
    }

    public List<CastDevice> getDevices() {
        return devices;
    }

    public void removeDevice(int index) {
        devices.remove(index);
    }

    /**
     * Takes the device that has no receiver app yet as the one the app list is for.
     */
    public void init(Context context, CastDevice device) {
        target = device;
    }

    /**
     * A device without the receiver app gets it through the app list; no source of receiver apps
     * is known here, so it is remembered and no app is offered.
     */
    public void install(Context context, CastDevice device) {
        init(context, device);
        Logger2.i("CastDeviceHolder", "no receiver app to install on " + device.getName());
    }

    /**
     * The apps that can be installed on the device taken by init: none is known here.
     */
    public List<AppInfo> getAppList(Context context) {
        return new ArrayList<AppInfo>();
    }

    /**
     * Returns 1 when the app was installed on the device; no app can be installed here.
     */
    public int installApp(String title, int versionCode) {
        Logger2.i("CastDeviceHolder", "cannot install " + title + " " + versionCode + " on " + (target == null ? null : target.getName()));
        return -1;
    }
}

package com.hpplay.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import com.hpplay.callback.ConnectCallback;
import com.hpplay.callback.ControlListener;
import com.hpplay.callback.DeviceSearchListener;
import com.hpplay.callback.StateListener;
import com.hpplay.callback.TaskCallback;
import com.hpplay.callback.TextCallback;
import com.hpplay.device.CastDevice;
import com.hpplay.device.MdnsDeviceDiscovery;
import com.hpplay.device.NetworkStateService;
import com.hpplay.mirr.ScreenMirrorController;
import com.hpplay.model.AppInfo;
import com.hpplay.task.BaseTask;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.CastDeviceHolder;
import com.hpplay.util.Logger2;

import java.util.List;

/**
 * Entry of the casting screens: browses for receivers, links to the one picked, pushes a video to
 * it or mirrors the screen, and keeps the state of that link.
 */
public class LinkManager implements ConnectCallback {
    private static LinkManager instance;
    private Context context;
    private int pushType = -1;
    // -1 linking (or never linked), 1 linked, 0 link closed or failed
    private volatile int connectStatus = -1;
    private CastDevice connectedDevice;
    private ConnectCallback connectCallback;
    // handed in by an app that embeds the screens; none does here
    private StateListener deviceListener;
    private MirrorConfig mirrorConfig;
    private ScreenMirrorController mirrorController;
    BaseTask pushVideoTask;

    public static synchronized LinkManager getInstance() {
        if (instance == null) {
            instance = new LinkManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public StateListener getDeviceListener() {
        return deviceListener;
    }

    /**
     * -1 none chosen, 1 video, 2 mirror.
     */
    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public boolean isConnected() {
        return connectStatus == 1;
    }

    public CastDevice getConnectedDevice() {
        return connectedDevice;
    }

    public List<CastDevice> getDevices() {
        return CastDeviceHolder.getInstance().getDevices();
    }

    public BaseTask getPushVideoTask() {
        return pushVideoTask;
    }

    public void resetPush() {
        pushVideoTask = null;
    }

    /**
     * Starts the network watcher and a browse; found receivers go to the listener.
     */
    public void browseDevices(Context context, DeviceSearchListener listener) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, NetworkStateService.class));
        new MdnsDeviceDiscovery(this.context, listener).startBrowse();
    }

    /**
     * Links to the device unless it is the one already linked or being linked; the link's state
     * goes to the callback.
     */
    public void setRemote(CastDevice device, ConnectCallback callback) {
        connectCallback = callback;
        if (device == null || (device == connectedDevice && connectStatus != 0)) {
            return;
        }
        connectedDevice = device;
        connectStatus = -1;
        HpplayConnectControl.getInstance().connectDevice(context, device, this);
    }

    /**
     * Plays the url on the linked device from the position (in seconds); the result (a Boolean)
     * goes to the callback.
     */
    public void pushVideo(TaskCallback callback, int what, String url, int position, int mediaType) {
        Logger2.i("LinkManager", "push media type " + mediaType + " " + url);
        HpplayConnectControl.getInstance().sendSessionRequest(callback, what, url, position);
    }

    /**
     * Asks for screen capture on the activity and mirrors the screen to the linked device.
     */
    public void startMirror(Activity activity, ControlListener listener) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        mirrorConfig = new MirrorConfig(metrics.widthPixels, metrics.heightPixels);
        if (mirrorController == null) {
            mirrorController = new ScreenMirrorController(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
        }
        mirrorController.openRecord(activity, connectedDevice, listener);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mirrorController != null) {
            mirrorController.onMirrorPermissionResult(requestCode, resultCode, data);
        }
    }

    public MirrorConfig getMirrorConfig() {
        return mirrorConfig;
    }

    /**
     * The sending app, as the mirror session announces it.
     */
    public AppInfo getAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(0, null, String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())), info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The receiver wants a code before it plays; the callback would get the code the user reads off
     * the TV, and no screen here asks for one, so the request ends here.
     */
    public void requestAuthorization(TextCallback callback) {
        Logger2.warn("LinkManager", "the receiver asks for authorization, none is given: " + callback);
    }

    /**
     * The receiver refused a push (1 video, 2 photo) because it is busy with another sender.
     */
    public void notifyError(int code) {
        Logger2.warn("LinkManager", "push refused, " + code);
        onConnectionBusy();
    }

    public void disconnect() {
        HpplayConnectControl.getInstance().releaseAll();
        connectStatus = 0;
        connectedDevice = null;
    }

    @Override
    public void onConnected() {
        connectStatus = 1;
        if (connectCallback != null) {
            connectCallback.onConnected();
        }
    }

    @Override
    public void onConnectError() {
        connectStatus = 0;
        if (connectCallback != null) {
            connectCallback.onConnectError();
        }
    }

    @Override
    public void onConnectionBusy() {
        connectStatus = 0;
        if (connectCallback != null) {
            connectCallback.onConnectionBusy();
        } else {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.connectoccupy");
        }
    }

    @Override
    public void onDisConnect() {
        connectStatus = 0;
        if (connectCallback != null) {
            connectCallback.onDisConnect();
        } else {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.disconnectdevice");
        }
    }

    /**
     * Size of the mirrored picture.
     */
    public static class MirrorConfig {
        private final int mirrorWidth;
        private final int mirrorHeight;

        MirrorConfig(int mirrorWidth, int mirrorHeight) {
            this.mirrorWidth = mirrorWidth;
            this.mirrorHeight = mirrorHeight;
        }

        public int getMirrorWidth() {
            return mirrorWidth;
        }

        public int getMirrorHeight() {
            return mirrorHeight;
        }
    }
}

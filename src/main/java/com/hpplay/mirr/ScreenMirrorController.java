/*
 * Drives the sending side of screen mirroring through static state kept in AirPlayManager.
 * Building a controller starts ScreenCastService and registers a MessageEventReceiver for stop
 * actions, but only when no screen cast exists and LinkManager has a context. openRecord then
 * either asks the user for MediaProjection capture permission, whose result must be passed to
 * onMirrorPermissionResult, or takes a legacy path that mirrors directly on a rooted device.
 * stopMirror tears down the cast and projection, and closeRecord also unregisters the receiver and
 * stops the service.
 */
package com.hpplay.mirr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.hpplay.report.ReportUtil;
import com.hpplay.device.CastDevice;
import com.hpplay.util.Logger2;
import com.hpplay.util.AirPlayManager;
import com.hpplay.callback.ControlListener;
import com.hpplay.link.LinkManager;
import com.hpplay.link.HpplayConnectControl;
import com.hpplay.mirr.check.CapabilityChecker;
import com.hpplay.mirr.mirr.ScreenCastService;

public class ScreenMirrorController {

    /**
     * Receiver registered for the stop actions; null when not set up or when registration failed,
     * which closeRecord and finalize check before unregistering.
     */
    private BroadcastReceiver messageReceiver = null;
    /**
     * Intent that started ScreenCastService, kept so closeRecord can stop the same service and
     * then cleared to null.
     */
    private Intent intent;
    /**
     * Context taken from LinkManager for service, receiver and projection-manager calls; stays
     * null if no setup path assigned it.
     */
    private Context context;

    /**
     * Uses whatever dpi, width and height AirPlayManager already holds.
     */
    public ScreenMirrorController() {
        startCastService();
    }

    /**
     * A zero size, a missing LinkManager context or no connected device returns early and starts
     * nothing. Negative values pass that check but are not stored, so AirPlayManager keeps its
     * earlier value for them: (1280, -1, 320) sets width 1280 and dpi 320 and keeps the old
     * height.
     */
    public ScreenMirrorController(int x, int y, int dpi) {
        if (null == LinkManager.getInstance().getContext()
                || HpplayConnectControl.getInstance().getDevice() == null
                || 0 == x || 0 == y || 0 == dpi) {
            return;
        }
        context = LinkManager.getInstance().getContext();
        if (dpi > 0) {
            AirPlayManager.dpi = dpi;
        }
        if (x > 0) {
            AirPlayManager.width = x;
        }
        if (y > 0) {
            AirPlayManager.height = y;
        }
        startCastService();
    }

    /**
     * Does nothing while AirPlayManager.screenCast is set or LinkManager has no context, so a
     * second controller made during a cast registers nothing.
     */
    private void startCastService() {
        if (AirPlayManager.screenCast == null && LinkManager.getInstance().getContext() != null) {
            context = LinkManager.getInstance().getContext();
            messageReceiver = new MessageEventReceiver(this);
            initDeviceInfo();

            // Unregister errors are ignored so setup still reaches the service start.
            try {
                if (messageReceiver != null)
                    context.unregisterReceiver(messageReceiver);
            } catch (Exception e) {

            }

            intent = new Intent();
            intent.setClass(context, ScreenCastService.class);
            context.startService(intent);

            // If registration throws, the receiver is dropped and closeRecord stops mirroring and
            // the service just started, so no half-set-up controller stays running.
            try {
                IntentFilter messageFilter = new IntentFilter();
                messageFilter.addAction("com.hpplaysdk.happycast.connectoccupy");
                messageFilter.addAction("com.hpplaysdk.happycast.forbidden");
                messageFilter.addAction("com.hpplaysdk.happycast.disconnectdevice");
                AirPlayManager.registerReceiver(context, messageReceiver, messageFilter);
                Logger2.info(
                        "HappyCast",
                        "~~~~~~~~~~~messageEvtReceiver~~~~~~~~~~~~"
                                + (LinkManager.getInstance().getContext() == null));

            } catch (Exception e2) {
                Logger2.info("HappyCast",
                        "~~~~~~~~~~~e~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
                messageReceiver = null;
                closeRecord();
            }

        }
    }

    /**
     * When AirPlayManager reports device info for this context, deviceId becomes "0x" plus the MAC
     * with colons removed (aa:bb:cc:dd:ee:ff gives 0xaabbccddeeff), and deviceName becomes
     * manufacturer and model. Any exception is only printed.
     */
    private void initDeviceInfo() {
        try {
            Logger2.info("HappyCast",
                    "~~~~~~~~~~~~~~~~~~~~~~~" + (LinkManager.getInstance().getContext() == null));
            AirPlayManager.loadDeviceInfo();
            if (AirPlayManager.hasDeviceInfo(context)) {
                AirPlayManager.deviceId = "0x" + AirPlayManager.getMacAddress().replace(":", "");
                AirPlayManager.deviceName =  Build.MANUFACTURER+" "+ Build.MODEL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public synchronized void openRecord(Activity act, CastDevice mCastDevice,
                                        ControlListener controlListener) {
        // State is set before the null checks, so it changes even when a null activity or device
        // makes the call return early.
        AirPlayManager.setState(2);
        if (act == null) return;
        Logger2.info("HappyCast", "-------openRecord----1-------");
        if (mCastDevice == null) return;
        Logger2.info("HappyCast", "-------openRecord----2-------");
        AirPlayManager.controlListener = controlListener;
        try {
            // A failure to start the report module is only printed, so it cannot block mirroring.
            ReportUtil.startModule("mirr", null, LinkManager.getInstance().getMirrorConfig().getMirrorWidth(), LinkManager.getInstance().getMirrorConfig().getMirrorHeight(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger2.info("HappyCast", "-------openRecord-----------");
        try {
            // canUseProjection chooses between the permission request and the legacy root path; an
            // exception from either is logged, not thrown.
            if (AirPlayManager.canUseProjection()) {
                prepareMirror(act, AirPlayManager.dpi, AirPlayManager.width, AirPlayManager.height);
            } else {
                startMirrorLegacy(AirPlayManager.dpi, AirPlayManager.width, AirPlayManager.height);
            }
        } catch (Exception exception) {
            Logger2.error("HappyCast", exception.toString());
        }

    }

    /**
     * Stops mirroring first, then unregisters the receiver and stops the service only if still
     * held, nulling each so a repeated call skips them.
     */
    public synchronized void closeRecord() {
        stopMirror();
        if (messageReceiver != null) {
            context.unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        if (intent != null) {
            context.stopService(intent);
            intent = null;
        }
        Logger2.info("HappyCast",
                "~~~~~~~~~~~closeRecord~~~~~~~~~~~~"
                        + (LinkManager.getInstance().getContext() == null));
    }

    /**
     * Requests screen capture permission through MediaProjection.
     */
    @SuppressLint("InlinedApi")
    private void prepareMirror(Activity act, int dpi, int x, int y) {
        // Returns silently without a mirror config; non-positive arguments leave the stored
        // AirPlayManager values as they were.
        if (LinkManager.getInstance().getMirrorConfig() == null) return;
        if (dpi > 0) {
            AirPlayManager.dpi = dpi;
        }

        if (x > 0) {
            AirPlayManager.width = x;
        }
        if (y > 0) {
            AirPlayManager.height = y;
        }

        // onPlay fires before permission is asked; onMirrorPermissionResult calls it again on
        // approval, or calls onPause on refusal.
        if (AirPlayManager.controlListener != null) AirPlayManager.controlListener.onPlay();
        try {
            // Any existing cast and projection are stopped and cleared first, so the new grant
            // does not run alongside an old session.
            if (AirPlayManager.screenCast != null) {
                AirPlayManager.screenCast.quit();
                Logger2.info("HappyCast", "---prepareMirror---quitCast");
                AirPlayManager.screenCast = null;
            }
            if (AirPlayManager.mediaProjection != null) {
                AirPlayManager.mediaProjection.stop();
                AirPlayManager.mediaProjection = null;
            }
            Logger2.info("HappyCast", "Util.screencast is null " + (AirPlayManager.screenCast == null));
            if (AirPlayManager.screenCast == null) {
                if (AirPlayManager.projectionManager == null) {
                    AirPlayManager.projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                }
                // Request code 1 must match the check in onMirrorPermissionResult, and the caller
                // must forward the activity result there.
                act.startActivityForResult(AirPlayManager.projectionManager.createScreenCaptureIntent(),
                        1);
            }

        } catch (Exception e) {
            // On failure the device listener is told playing stopped, then a connectfail broadcast
            // is sent when no control listener is set, otherwise onPause is called.
            if (LinkManager.getInstance().getDeviceListener() != null)
                LinkManager.getInstance().getDeviceListener().onPlayingChanged(false);
            Logger2.error("------------------", "------CONNECTFAIL------------"+e.toString());
            if (AirPlayManager.controlListener == null) {
                AirPlayManager.sendAction("com.hpplaysdk.happycast.connectfail");
            } else {
                AirPlayManager.controlListener.onPause();
            }
        }
    }

    /**
     * Unlike prepareMirror, stores the arguments unconditionally, zero or negative included.
     * Mirroring starts only on a rooted device at KitKat or later, by setting rootMirror and
     * broadcasting startmirror; otherwise only a debug log happens and onPlay is not called.
     */
    private void startMirrorLegacy(int dpi, int x, int y) {
        if (LinkManager.getInstance().getMirrorConfig() == null) return;
        AirPlayManager.dpi = dpi;
        AirPlayManager.width = x;
        AirPlayManager.height = y;
        Logger2.debug("HappyCast", "StartMirror4 ------" + Build.VERSION.SDK_INT);
        if (CapabilityChecker.isRooted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger2.debug("HappyCast", "StartMirror4 rooted");
            AirPlayManager.rootMirror = true;
            AirPlayManager.sendAction("com.hpplaysdk.happycast.startmirror");
            if (AirPlayManager.controlListener != null) AirPlayManager.controlListener.onPlay();
        } else {
            Logger2.debug("HappyCast", "StartMirror4 no rooted");
        }
    }

    /**
     * Only request code 1 with RESULT_OK stores the MediaProjection and broadcasts startmirror;
     * projectionManager must already be set by prepareMirror. A refusal with code 1 also falls
     * through to the failure path, which logs it as an unknown request code.
     */
    public void onMirrorPermissionResult(int requestCode, int resultCode, Intent intent) {
        Logger2.info("HappyCast", "requestCode: " + requestCode + "  resultCode: " + resultCode);
        // activity will return RESULT_OK if we allow for screen capture
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AirPlayManager.mediaProjection = AirPlayManager.projectionManager.getMediaProjection(resultCode, intent);
            AirPlayManager.sendAction("com.hpplaysdk.happycast.startmirror");
            if (AirPlayManager.controlListener != null) AirPlayManager.controlListener.onPlay();
            return;
        }
        Logger2.error("HappyCast", "Unknown request code: " + requestCode);
        if (LinkManager.getInstance().getDeviceListener() != null)
            LinkManager.getInstance().getDeviceListener().onPlayingChanged(false);
        if (AirPlayManager.controlListener == null) {
            AirPlayManager.sendAction("com.hpplaysdk.happycast.connectfail");
        } else {
            AirPlayManager.controlListener.onPause();
        }
    }

    /**
     * Every teardown step checks its field first, so repeated calls only reset the flags, the
     * report module and the state again.
     */
    public synchronized void stopMirror() {
        AirPlayManager.casting = false;
        Logger2.info("HappyCast", (AirPlayManager.mediaProjection != null) + "~~~~~~~~~~~castStopMirror~~~~~~~~~~~~" + (AirPlayManager.screenCast == null));
        if (AirPlayManager.screenCast != null) {
            AirPlayManager.screenCast.quit();
            AirPlayManager.screenCast = null;
        }
        if (AirPlayManager.mediaProjection != null) {
            AirPlayManager.mediaProjection.stop();
            AirPlayManager.mediaProjection = null;
        }
        ReportUtil.stopModule("mirr");
        AirPlayManager.setState(-1);
        try {
            // The 100 ms sleep delays the return to the caller, including closeRecord and the
            // CastStopTask thread.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() {
        try {
            if (messageReceiver != null) {
                context.unregisterReceiver(messageReceiver);
                messageReceiver = null;
            }
        } catch (Exception e) {

        }
    }

}

/*
 * Android service that drives screen mirroring through the shared AirPlayManager state. On start,
 * once LinkManager has a context and no receiver exists yet, it takes a partial wake lock and
 * registers a receiver for the start-mirror broadcast. It can also begin mirroring at once when
 * autoStart is set. startMirror creates and starts a single MirrorSession thread stored in
 * AirPlayManager.screenCast. onDestroy undoes this: it unregisters the receiver, quits and clears
 * the session, and releases the wake lock.
 */
package com.hpplay.mirr.mirr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;

import com.hpplay.link.LinkManager;
import com.hpplay.util.AirPlayManager;
import com.hpplay.util.Logger2;

public class ScreenCastService extends Service {
    protected static final String TAG = "ScreenCastService";
    /**
     * Null until the first onStart that sees a context; after that, its being non-null keeps later
     * onStart calls from registering again or taking a second wake lock.
     */
    protected BroadcastReceiver receiver = null;
    private PowerManager.WakeLock wakeLock;

    public void onStart(Intent arg0, final int arg1) {
        Logger2.info(TAG, "-------onStart--- " + (LinkManager.getInstance().getContext() == null) + "-------" + (receiver == null));
        // With no context yet nothing happens, and a later onStart can still complete the setup.
        if (LinkManager.getInstance().getContext() != null && receiver == null) {
            receiver = new StartMirrorReceiver(this);
            // The partial wake lock keeps the CPU running while the screen may be off; it is held
            // until onDestroy releases it.
            wakeLock = ((PowerManager) LinkManager.getInstance().getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.hpplay.happycast.ScreenCastService");
            wakeLock.acquire();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hpplaysdk.happycast.startmirror");
            AirPlayManager.registerReceiver(LinkManager.getInstance().getContext(), receiver, filter);
            // The receiver is registered before this check, so both an immediate start and a later
            // broadcast go through the same synchronized startMirror.
            if (AirPlayManager.autoStart) {
                startMirror();
            }
        }
    }

    /**
     * Synchronized together with the null check on screenCast, so a broadcast and an auto start
     * arriving together create at most one session.
     */
    public synchronized void startMirror() {
        // The auto-start flag is cleared on every call, even when a session already exists.
        AirPlayManager.autoStart = false;
        if (AirPlayManager.screenCast == null) {
            AirPlayManager.sessionStarting = true;
            Logger2.info(TAG, "Util.idcband=" + AirPlayManager.idcBand + ",Util.iDWidth=" + AirPlayManager.width + ",Util.iDHeight=" + AirPlayManager.height + ", Util.iDpi=" + AirPlayManager.dpi);
            // The first argument is idcBand multiplied by 1024 twice; for example, 4 gives
            // 4194304. The int product stays in range only while idcBand is below 2048.
            AirPlayManager.screenCast = new MirrorSession(AirPlayManager.idcBand * 1024 * 1024, AirPlayManager.dpi, LinkManager.getInstance().getContext(), LinkManager.getInstance().getAppInfo(), AirPlayManager.width, AirPlayManager.height);
            AirPlayManager.screenCast.setPriority(Thread.MAX_PRIORITY);
            // setDaemon must come before start, because Thread throws IllegalThreadStateException
            // once the thread is running; as a daemon, the thread does not keep the process alive.
            AirPlayManager.screenCast.setDaemon(true);
            AirPlayManager.screenCast.start();
        }
    }

    public void onCreate() {
        Logger2.info(TAG, "-------onCreate--- " + (LinkManager.getInstance().getContext() == null));
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        Logger2.info(TAG, "-------onDestroy--- " + (LinkManager.getInstance().getContext() == null));
        if (LinkManager.getInstance().getContext() != null && receiver != null) {
            LinkManager.getInstance().getContext().unregisterReceiver(receiver);
        }
        if (AirPlayManager.screenCast != null) {
            AirPlayManager.screenCast.quit();
            // The field is cleared so a later startMirror builds a new session instead of reusing
            // the one that was quit.
            AirPlayManager.screenCast = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks Android to recreate the service after it is killed; onStart then runs
        // the setup again.
        return START_STICKY;
    }
}

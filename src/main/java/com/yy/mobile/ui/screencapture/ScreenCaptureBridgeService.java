package com.yy.mobile.ui.screencapture;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the screen-capture live in the foreground: started by ScreenCaptureService once capture runs, it puts the
 * capture service (serviceInstance) in the foreground with a notification and then stops itself.
 */
public class ScreenCaptureBridgeService extends Service {
    static final int NOTIFICATION_ID = 1001;
    public static ScreenCaptureService serviceInstance;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serviceInstance != null) {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(android.R.drawable.presence_video_online)
                    .setContentTitle(getString(com.duowan.mobile.entlive.R.string.screen_capture_start_capture_live))
                    .build();
            serviceInstance.startForeground(NOTIFICATION_ID, notification);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

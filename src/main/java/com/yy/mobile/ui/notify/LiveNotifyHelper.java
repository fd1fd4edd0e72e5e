/*
 * Posts and removes the ongoing-broadcast notification. showLiveNotify uses NOTIFY_ID both as the
 * notification id and as the pending intent request code, so showing it again replaces the earlier
 * one. cancelDefaultNotify removes it by that same id.
 */
package com.yy.mobile.ui.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.yy.mobile.util.log.Logger2;
import com.garvato.liveapi.R;

/**
 * 设置开播notify，点击返回onlive界面
 */
public class LiveNotifyHelper {
    public static final String TAG = "OnLiveNotify";

    private static final int NOTIFY_ID = 6668666;


    /**
     * 设置live通知
     *
     * @param context
     */
    public static void showLiveNotify(Context context, Class<?> backActivityClass) {
        if (context == null) {
            Logger2.warn(TAG, "context null");
            return;
        }

        Intent resultIntent = new Intent(context, backActivityClass);
        // CLEAR_TOP together with SINGLE_TOP returns to an existing instance of the activity and
        // closes the activities above it, instead of stacking a new one.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps a single pending intent for this request code and refreshes
        // its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mBuilder != null && notificationManager != null) {
            mBuilder.setSmallIcon(R.drawable.ic_launcher_yy)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .setContentTitle("您当前在开播中")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setTicker("您当前在开播中")
                    .setContentText("点击可回到开播界面");

            mBuilder.setDefaults(32);
            notificationManager.notify(NOTIFY_ID, mBuilder.build());
            Logger2.info(TAG, "set notify id:" + NOTIFY_ID);
        }
    }


    public static void cancelNotify(Context context, int notifyId) {
        if (context == null) {
            Logger2.warn(TAG, "context null");
            return;
        }

        // Any failure, including a missing notification service, is logged instead of reaching the
        // caller.
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifyId);
            Logger2.info(TAG, "clean notify id " + notifyId);
        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Removes the notification posted by showLiveNotify.
     */
    public static void cancelDefaultNotify(Context context) {
        cancelNotify(context, NOTIFY_ID);
    }
}

// Stand-in for the host's helper that starts a plug-in's activities.
package com.yy.mobile.baseapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity from any Context (a new task when the Context is no Activity).
 */
public class ActivityStarter {

    public static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The result comes back only to an Activity; from another Context it is a plain start. */
    public static void startForResult(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            start(context, intent);
        }
    }

    public static void startAlternative(Context context, Intent intent) {
        start(context, intent);
    }
}

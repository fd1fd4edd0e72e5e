/*
 * Enum singleton that holds at most one pending leave intent and launches it when some other
 * activity starts. setLeaveIntent stores the intent and keeps the lifecycle callbacks registered
 * with the application only while an intent is pending. Both active callbacks clear it by calling
 * setLeaveIntent(null), which also unregisters them. A pending intent must carry an explicit
 * component, because the callbacks read its class name.
 */
package com.yy.mobile.ui.mobilelive;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.log.Logger2;

public enum MobileLiveLeaveManager {
    INSTANCE;

    private static final String TAG = "MobileLiveLeaveManager";
    private Intent lastLeaveIntent;

    public void setLeaveIntent(Intent leaveIntent) {
        Logger2.info(TAG, "setLeaveIntent() called with: leaveIntent = [" + leaveIntent + "]");
        this.lastLeaveIntent = leaveIntent;

        Application application = ((Application) AppConfig.getInstance().getAppContext());
        // Unregistering first means repeated calls with non-null intents never register the same
        // callbacks twice; a null intent leaves them unregistered.
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        if (this.lastLeaveIntent != null) {
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    // Relaunches the pending leave intent once another activity is started
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Logger2.info(TAG, "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
            if (null != lastLeaveIntent) {
                // If the target activity itself is being created, there is nothing left to launch
                // and the pending intent is dropped.
                if (activity.getClass().getName().equals(lastLeaveIntent.getComponent().getClassName())) {
                    setLeaveIntent(null);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger2.info(TAG, "onActivityStarted() called with: activity = [" + activity + "]");
            if (lastLeaveIntent != null) {
                if (!activity.getClass().getName().equals(lastLeaveIntent.getComponent().getClassName())) {
                    // The component is rebuilt from the started activity's package and the stored
                    // class name, and clearing the intent right after makes the launch happen only
                    // once.
                    activity.startActivity(lastLeaveIntent.setComponent(new ComponentName(activity, lastLeaveIntent.getComponent().getClassName())));
                    setLeaveIntent(null);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

}

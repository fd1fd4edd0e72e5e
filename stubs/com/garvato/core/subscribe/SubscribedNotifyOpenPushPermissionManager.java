// Stand-in for the host SDK's SubscribedNotifyOpenPushPermissionManager.
package com.garvato.core.subscribe;

public class SubscribedNotifyOpenPushPermissionManager {
    public static void cancelPushPermission(long anchorUid) {
    }

    public static void dismissPushPermission(long anchorUid) {
    }

    public static void hideOpenPushDialog(long mUid) {
    }

    public static void onUnsubscribed(long anchorUid) {
    }

    public static void dismissOpenPushPermission(long anchorUid) {
    }
}

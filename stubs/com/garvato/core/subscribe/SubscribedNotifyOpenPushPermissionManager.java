// Stand-in for the host SDK's SubscribedNotifyOpenPushPermissionManager: after a subscribe the host asks the user
// to allow push notices; the stand-in shows no dialog.
package com.garvato.core.subscribe;

public class SubscribedNotifyOpenPushPermissionManager {
    public static void showPushPermission(Object host, long anchorUid, String nickName) {
    }

    public static void showOpenPushPermissionDialog(Object host, long anchorUid, String nickName) {
    }

    public static void checkAndOpenPushPermission(Object host, long anchorUid, String nickName) {
    }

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

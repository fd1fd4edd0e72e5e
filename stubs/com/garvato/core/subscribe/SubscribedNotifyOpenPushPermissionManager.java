// Stand-in for the host SDK's SubscribedNotifyOpenPushPermissionManager.
package com.garvato.core.subscribe;

public class SubscribedNotifyOpenPushPermissionManager {
}

// Stand-in for the channel SDK's UserPermEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.Set;

/**
 * The channel SDK's event for the channel permissions of a user.
 */
public class UserPermEvent {
    private final long uid;
    private final Set<Integer> permissions;

    public UserPermEvent(long uid, Set<Integer> permissions) {
        this.uid = uid;
        this.permissions = permissions;
    }

    public long getUid() {
        return uid;
    }

    public Set<Integer> getPermissions() {
        return permissions;
    }

    public boolean hasPermission(int permission) {
        return permissions.contains(permission);
    }
}

// Stand-in for the channel SDK's ForbidUsersListEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for the users forbidden to type in the channel.
 */
public class ForbidUsersListEvent {
    private final long topSid;
    private final List<Long> uids;

    public ForbidUsersListEvent(long topSid, List<Long> uids) {
        this.topSid = topSid;
        this.uids = uids;
    }

    public long getTopSid() {
        return topSid;
    }

    public List<Long> getUids() {
        return uids;
    }
}

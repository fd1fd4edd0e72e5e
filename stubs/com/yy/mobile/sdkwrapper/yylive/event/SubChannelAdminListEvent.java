// Stand-in for the channel SDK's SubChannelAdminListEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.Map;

/**
 * The channel SDK's event for the admins of each sub-channel.
 */
public class SubChannelAdminListEvent {
    private final long topSid;
    private final Map<Long, long[]> adminMap;

    public SubChannelAdminListEvent(long topSid, Map<Long, long[]> adminMap) {
        this.topSid = topSid;
        this.adminMap = adminMap;
    }

    public long getTopSid() {
        return topSid;
    }

    public Map<Long, long[]> getAdminMap() {
        return adminMap;
    }
}

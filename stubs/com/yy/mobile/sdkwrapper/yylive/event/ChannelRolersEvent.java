// Stand-in for the channel SDK's ChannelRolersEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.RolerItem;
import java.util.List;

/**
 * The channel SDK's event for the roles of the logged-in user.
 */
public class ChannelRolersEvent {
    private final long topSid;
    private final long uid;
    private final List<RolerItem> rolers;

    public ChannelRolersEvent(long topSid, long uid, List<RolerItem> rolers) {
        this.topSid = topSid;
        this.uid = uid;
        this.rolers = rolers;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getUid() {
        return uid;
    }

    public List<RolerItem> getRolers() {
        return rolers;
    }
}

// Stand-in for the channel SDK's UpdateChannelMemberEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a user's role changed.
 */
public class UpdateChannelMemberEvent {
    private final long topSid;
    private final long subSid;
    private final long uid;
    private final int role;

    public UpdateChannelMemberEvent(long topSid, long subSid, long uid, int role) {
        this.topSid = topSid;
        this.subSid = subSid;
        this.uid = uid;
        this.role = role;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public long getUid() {
        return uid;
    }

    public int getRole() {
        return role;
    }
}

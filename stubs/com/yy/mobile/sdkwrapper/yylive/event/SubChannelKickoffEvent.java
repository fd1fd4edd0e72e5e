// Stand-in for the channel SDK's SubChannelKickoffEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a user kicked out of a sub-channel.
 */
public class SubChannelKickoffEvent {
    private final long uid;
    private final long admin;
    private final int secs;
    private final String reason;
    private final long toSubSid;

    public SubChannelKickoffEvent(long uid, long admin, int secs, String reason, long toSubSid) {
        this.uid = uid;
        this.admin = admin;
        this.secs = secs;
        this.reason = reason;
        this.toSubSid = toSubSid;
    }

    public long getUid() {
        return uid;
    }

    public long getAdmin() {
        return admin;
    }

    public int getSecs() {
        return secs;
    }

    public String getReason() {
        return reason;
    }

    public long getToSubSid() {
        return toSubSid;
    }
}

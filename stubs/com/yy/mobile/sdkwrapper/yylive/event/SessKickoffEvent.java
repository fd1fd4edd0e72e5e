// Stand-in for the channel SDK's SessKickoffEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a user kicked out of the channel.
 */
public class SessKickoffEvent {
    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long topSid;
    private final long subSid;
    private final long sid;
    private final long uid;
    private final long admin;
    private final long adminUid;
    private final long kickedUid;
    private final String reason;
    private final int kickType;
    private final int secs;
    private final int kickSeconds;
    private final long toSid;
    private final long toSubSid;

    public SessKickoffEvent(int eventType, long seq, long timestamp, long topSid, long subSid, long sid, long uid, long admin, long adminUid, long kickedUid, String reason, int kickType, int secs, int kickSeconds, long toSid, long toSubSid) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.topSid = topSid;
        this.subSid = subSid;
        this.sid = sid;
        this.uid = uid;
        this.admin = admin;
        this.adminUid = adminUid;
        this.kickedUid = kickedUid;
        this.reason = reason;
        this.kickType = kickType;
        this.secs = secs;
        this.kickSeconds = kickSeconds;
        this.toSid = toSid;
        this.toSubSid = toSubSid;
    }

    public int getEventType() {
        return eventType;
    }

    public long getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public long getSid() {
        return sid;
    }

    public long getUid() {
        return uid;
    }

    public long getAdmin() {
        return admin;
    }

    public long getAdminUid() {
        return adminUid;
    }

    public long getKickedUid() {
        return kickedUid;
    }

    public String getReason() {
        return reason;
    }

    public int getKickType() {
        return kickType;
    }

    public int getSecs() {
        return secs;
    }

    public int getKickSeconds() {
        return kickSeconds;
    }

    public long getToSid() {
        return toSid;
    }

    public long getToSubSid() {
        return toSubSid;
    }
}

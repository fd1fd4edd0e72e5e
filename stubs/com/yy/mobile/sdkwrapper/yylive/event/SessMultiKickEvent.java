// Stand-in for the channel SDK's SessMultiKickEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import java.util.List;

/**
 * The channel SDK's event for several users kicked at once.
 */
public class SessMultiKickEvent {
    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long adminUid;
    private final List<Long> kickedUids;

    public SessMultiKickEvent(int eventType, long seq, long timestamp, long adminUid, List<Long> kickedUids) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.adminUid = adminUid;
        this.kickedUids = kickedUids;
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

    public long getAdminUid() {
        return adminUid;
    }

    public List<Long> getKickedUids() {
        return kickedUids;
    }
}

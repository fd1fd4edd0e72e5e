// Stand-in for the channel SDK's SessTextEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import android.util.SparseArray;

/**
 * The channel SDK's event for a text line in a channel session.
 */
public class SessTextEvent {
    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long topSid;
    private final long subSid;
    private final long uid;
    private final String text;
    private final SparseArray<byte[]> extraInfo;

    public SessTextEvent(int eventType, long seq, long timestamp, long topSid, long subSid, long uid, String text, SparseArray<byte[]> extraInfo) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.topSid = topSid;
        this.subSid = subSid;
        this.uid = uid;
        this.text = text;
        this.extraInfo = extraInfo;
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

    public long getUid() {
        return uid;
    }

    public String getText() {
        return text;
    }

    public SparseArray<byte[]> getExtraInfo() {
        return extraInfo;
    }
}

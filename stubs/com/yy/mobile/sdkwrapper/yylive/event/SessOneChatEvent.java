// Stand-in for the channel SDK's SessOneChatEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a private line between two channel members.
 */
public class SessOneChatEvent {
    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long fromUid;
    private final long toUid;
    private final String text;

    public SessOneChatEvent(int eventType, long seq, long timestamp, long fromUid, long toUid, String text) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.fromUid = fromUid;
        this.toUid = toUid;
        this.text = text;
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

    public long getFromUid() {
        return fromUid;
    }

    public long getToUid() {
        return toUid;
    }

    public String getText() {
        return text;
    }
}

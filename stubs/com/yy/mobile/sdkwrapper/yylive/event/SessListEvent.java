// Stand-in for the channel SDK's SessListEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import java.util.List;

/**
 * The channel SDK's event for a list pushed by the channel session.
 */
public class SessListEvent {
    private final int eventType;
    private final long seq;
    private final long timestamp;
    private final long topSid;
    private final List<UserInfoItem> items;

    public SessListEvent(int eventType, long seq, long timestamp, long topSid, List<UserInfoItem> items) {
        this.eventType = eventType;
        this.seq = seq;
        this.timestamp = timestamp;
        this.topSid = topSid;
        this.items = items;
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

    public List<UserInfoItem> getItems() {
        return items;
    }
}

// Stand-in for the channel SDK's MaixuEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a change of the mic queue.
 */
public class MaixuEvent {
    private final long topSid;
    private final int type;

    public MaixuEvent(long topSid, int type) {
        this.topSid = topSid;
        this.type = type;
    }

    public long getTopSid() {
        return topSid;
    }

    public int getType() {
        return type;
    }
}

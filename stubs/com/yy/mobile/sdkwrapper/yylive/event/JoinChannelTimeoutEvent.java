// Stand-in for the channel SDK's JoinChannelTimeoutEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a channel join that got no answer.
 */
public class JoinChannelTimeoutEvent {
    private final long topSid;
    private final long subSid;

    public JoinChannelTimeoutEvent(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }
}

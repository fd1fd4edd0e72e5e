// Stand-in for the channel SDK's SetChannelTextEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for a change of the channel's text rules.
 */
public class SetChannelTextEvent {
    private final long topSid;
    private final long subSid;
    private final int operation;
    private final long admin;

    public SetChannelTextEvent(long topSid, long subSid, int operation, long admin) {
        this.topSid = topSid;
        this.subSid = subSid;
        this.operation = operation;
        this.admin = admin;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }

    public int getOperation() {
        return operation;
    }

    public long getAdmin() {
        return admin;
    }
}

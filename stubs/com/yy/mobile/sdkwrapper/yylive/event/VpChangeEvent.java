// Stand-in for the channel SDK's VpChangeEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the result of a channel operation.
 */
public class VpChangeEvent {
    private final int result;
    private final int cmd;
    private final int subType;
    private final long uid;
    private final long topSid;
    private final long subSid;

    public VpChangeEvent(int result, int cmd, int subType, long uid, long topSid, long subSid) {
        this.result = result;
        this.cmd = cmd;
        this.subType = subType;
        this.uid = uid;
        this.topSid = topSid;
        this.subSid = subSid;
    }

    public int getResult() {
        return result;
    }

    public int getCmd() {
        return cmd;
    }

    public int getSubType() {
        return subType;
    }

    public long getUid() {
        return uid;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getSubSid() {
        return subSid;
    }
}

// Stand-in for the channel SDK's SessJoinResponse event.
package com.yy.mobile.sdkwrapper.yylive.event;

/**
 * The channel SDK's event for the answer to a channel join.
 */
public class SessJoinResponse {
    private final boolean success;
    private final int code;
    private final long topSid;
    private final long topASid;
    private final long subSid;

    public SessJoinResponse(boolean success, int code, long topSid, long topASid, long subSid) {
        this.success = success;
        this.code = code;
        this.topSid = topSid;
        this.topASid = topASid;
        this.subSid = subSid;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public long getTopSid() {
        return topSid;
    }

    public long getTopASid() {
        return topASid;
    }

    public long getSubSid() {
        return subSid;
    }
}

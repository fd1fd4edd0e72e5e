// Stand-in for the media SDK's RtmpClientStatusInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpClientStatusInfo {
    public long streamId;
    public int status;
    public int reason;

    public RtmpClientStatusInfo() {
    }

    public RtmpClientStatusInfo(long streamId, int status, int reason) {
        this.streamId = streamId;
        this.status = status;
        this.reason = reason;
    }
}

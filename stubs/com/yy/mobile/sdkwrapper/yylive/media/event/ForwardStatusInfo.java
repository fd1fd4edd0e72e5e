// Stand-in for the media SDK's ForwardStatusInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ForwardStatusInfo {
    public int appId;
    public long publishId;
    public long subSid;
    public int status;

    public ForwardStatusInfo() {
    }

    public ForwardStatusInfo(int appId, long publishId, long subSid, int status) {
        this.appId = appId;
        this.publishId = publishId;
        this.subSid = subSid;
        this.status = status;
    }
}

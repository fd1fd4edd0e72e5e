// Stand-in for the media SDK's FlvHttpStatusEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FlvHttpStatusEvent {
    public long uid;
    public long publishId;
    public long flvId;
    public int status;

    public FlvHttpStatusEvent() {
    }

    public FlvHttpStatusEvent(long uid, long publishId, long flvId, int status) {
        this.uid = uid;
        this.publishId = publishId;
        this.flvId = flvId;
        this.status = status;
    }
}

// Stand-in for the media SDK's RtmpPublishStatusEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpPublishStatusEvent {
    public int appId;
    public int status;

    public RtmpPublishStatusEvent() {
    }

    public RtmpPublishStatusEvent(int appId, int status) {
        this.appId = appId;
        this.status = status;
    }
}

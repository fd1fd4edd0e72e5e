// Stand-in for the media SDK's MediaSdkReadyEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class MediaSdkReadyEvent {
    public long sid;
    public long subSid;
    public int state;

    public MediaSdkReadyEvent() {
    }

    public MediaSdkReadyEvent(long sid, long subSid, int state) {
        this.sid = sid;
        this.subSid = subSid;
        this.state = state;
    }
}

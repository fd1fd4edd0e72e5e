// Stand-in for the media SDK's VideoDecoderInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoDecoderInfo {
    public int appId;
    public long subSid;
    public boolean hasVideo;

    public VideoDecoderInfo() {
    }

    public VideoDecoderInfo(int appId, long subSid, boolean hasVideo) {
        this.appId = appId;
        this.subSid = subSid;
        this.hasVideo = hasVideo;
    }
}

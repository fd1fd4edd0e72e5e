// Stand-in for the media SDK's VideoDecoderInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoDecoderInfo {
    public int appId;
    public long subSid;
    public int hasVideo;

    public VideoDecoderInfo() {
    }

    public VideoDecoderInfo(int appId, long subSid, int hasVideo) {
        this.appId = appId;
        this.subSid = subSid;
        this.hasVideo = hasVideo;
    }
}

// Stand-in for the media SDK's VideoSizeInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class VideoSizeInfo {
    public long groupId;
    public long streamId;
    public int width;
    public int height;

    public VideoSizeInfo() {
    }

    public VideoSizeInfo(long groupId, long streamId, int width, int height) {
        this.groupId = groupId;
        this.streamId = streamId;
        this.width = width;
        this.height = height;
    }
}

// Stand-in for the media SDK's FirstFrameRenderNotify event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FirstFrameRenderNotify {
    public long userGroupId;
    public long streamId;
    public int width;
    public int height;

    public FirstFrameRenderNotify() {
    }

    public FirstFrameRenderNotify(long userGroupId, long streamId, int width, int height) {
        this.userGroupId = userGroupId;
        this.streamId = streamId;
        this.width = width;
        this.height = height;
    }
}

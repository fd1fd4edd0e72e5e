// Stand-in for the media SDK's IFrameRequestEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class IFrameRequestEvent {
    public long streamId;

    public IFrameRequestEvent() {
    }

    public IFrameRequestEvent(long streamId) {
        this.streamId = streamId;
    }
}

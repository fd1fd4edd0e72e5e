// Stand-in for the media SDK's FpsInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class FpsInfoEvent {
    public long streamId;
    public int fpsValue;

    public FpsInfoEvent() {
    }

    public FpsInfoEvent(long streamId, int fpsValue) {
        this.streamId = streamId;
        this.fpsValue = fpsValue;
    }
}

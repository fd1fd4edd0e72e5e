// Stand-in for the media SDK's LowDelayModeEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class LowDelayModeEvent {
    public int mode;

    public LowDelayModeEvent() {
    }

    public LowDelayModeEvent(int mode) {
        this.mode = mode;
    }
}

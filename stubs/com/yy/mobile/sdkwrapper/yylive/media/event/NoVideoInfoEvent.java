// Stand-in for the media SDK's NoVideoInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class NoVideoInfoEvent {
    public int reason;
    public String message;

    public NoVideoInfoEvent() {
    }

    public NoVideoInfoEvent(int reason, String message) {
        this.reason = reason;
        this.message = message;
    }
}

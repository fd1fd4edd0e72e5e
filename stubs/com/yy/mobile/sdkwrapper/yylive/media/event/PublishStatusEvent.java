// Stand-in for the media SDK's PublishStatusEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class PublishStatusEvent {
    public int status;

    public PublishStatusEvent() {
    }

    public PublishStatusEvent(int status) {
        this.status = status;
    }
}

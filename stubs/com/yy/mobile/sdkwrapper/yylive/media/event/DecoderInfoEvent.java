// Stand-in for the media SDK's DecoderInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class DecoderInfoEvent {
    public long userGroupId;
    public long streamId;
    public int type;

    public DecoderInfoEvent() {
    }

    public DecoderInfoEvent(long userGroupId, long streamId, int type) {
        this.userGroupId = userGroupId;
        this.streamId = streamId;
        this.type = type;
    }
}

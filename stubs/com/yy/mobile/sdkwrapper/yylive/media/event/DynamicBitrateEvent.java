// Stand-in for the media SDK's DynamicBitrateEvent event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class DynamicBitrateEvent {
    public int appId;
    public long uid;
    public int bitRate;

    public DynamicBitrateEvent() {
    }

    public DynamicBitrateEvent(int appId, long uid, int bitRate) {
        this.appId = appId;
        this.uid = uid;
        this.bitRate = bitRate;
    }
}

// Stand-in for the media SDK's BroadCastGroupNotify event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class BroadCastGroupNotify {
    public int appId;
    public int isNewBroadCastGroup;

    public BroadCastGroupNotify() {
    }

    public BroadCastGroupNotify(int appId, int isNewBroadCastGroup) {
        this.appId = appId;
        this.isNewBroadCastGroup = isNewBroadCastGroup;
    }
}

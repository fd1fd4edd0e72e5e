// Stand-in for the media SDK's RtmpServerStatusInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class RtmpServerStatusInfo {
    public int port;
    public int status;

    public RtmpServerStatusInfo() {
    }

    public RtmpServerStatusInfo(int port, int status) {
        this.port = port;
        this.status = status;
    }
}

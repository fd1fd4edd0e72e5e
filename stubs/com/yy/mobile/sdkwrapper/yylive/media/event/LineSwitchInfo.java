// Stand-in for the media SDK's LineSwitchInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class LineSwitchInfo {
    public int appId;
    public int broadCastId;
    public int channelId;
    public int serverIp;
    public int serverPort;
    public int state;

    public LineSwitchInfo() {
    }

    public LineSwitchInfo(int appId, int broadCastId, int channelId, int serverIp, int serverPort, int state) {
        this.appId = appId;
        this.broadCastId = broadCastId;
        this.channelId = channelId;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.state = state;
    }
}

// Stand-in for the media SDK's ChannelAudioStateInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ChannelAudioStateInfo {
    public int state;
    public int serverIp;
    public int serverPort;

    public ChannelAudioStateInfo() {
    }

    public ChannelAudioStateInfo(int state, int serverIp, int serverPort) {
        this.state = state;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }
}

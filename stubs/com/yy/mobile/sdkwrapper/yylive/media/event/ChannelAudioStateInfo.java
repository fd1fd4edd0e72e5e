// Stand-in for the media SDK's ChannelAudioStateInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class ChannelAudioStateInfo {
    public int state;
    public String serverIp;
    public int serverPort;

    public ChannelAudioStateInfo() {
    }

    public ChannelAudioStateInfo(int state, String serverIp, int serverPort) {
        this.state = state;
        this.serverIp = serverIp;
        this.serverPort = serverPort;
    }
}

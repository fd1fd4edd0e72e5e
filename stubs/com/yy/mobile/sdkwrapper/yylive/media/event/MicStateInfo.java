// Stand-in for the media SDK's MicStateInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class MicStateInfo {
    public int state;

    public MicStateInfo() {
    }

    public MicStateInfo(int state) {
        this.state = state;
    }
}

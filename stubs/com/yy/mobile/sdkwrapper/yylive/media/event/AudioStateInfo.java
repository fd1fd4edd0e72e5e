// Stand-in for the media SDK's AudioStateInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AudioStateInfo {
    public int state;

    public AudioStateInfo() {
    }

    public AudioStateInfo(int state) {
        this.state = state;
    }
}

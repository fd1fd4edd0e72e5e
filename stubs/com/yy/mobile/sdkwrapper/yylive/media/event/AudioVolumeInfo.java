// Stand-in for the media SDK's AudioVolumeInfo event.
package com.yy.mobile.sdkwrapper.yylive.media.event;

public class AudioVolumeInfo {
    public long uid;
    public int volume;

    public AudioVolumeInfo() {
    }

    public AudioVolumeInfo(long uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}

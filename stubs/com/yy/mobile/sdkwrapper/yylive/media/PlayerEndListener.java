// Stand-in for the media SDK's end-of-file callback of the audio player.
package com.yy.mobile.sdkwrapper.yylive.media;

public interface PlayerEndListener {
    void onPlayerEnd();
}

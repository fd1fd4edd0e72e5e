// Stand-in for the media SDK's voice-recorder callback.
package com.yy.mobile.sdkwrapper.yylive.media;

public interface RecorderListener {

    void onStart(int err);

    void onStatus(int status, int volume, int duration, String path);

    void onStop(int stopType);
}

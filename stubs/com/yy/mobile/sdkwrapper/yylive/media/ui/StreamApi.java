// Stand-in for the media SDK's video stream description.
package com.yy.mobile.sdkwrapper.yylive.media.ui;

public interface StreamApi {

    long getStreamId();

    long getUserGroupId();

    int getFrameRate();

    int getVideoHeight();

    int getVrMode();
}

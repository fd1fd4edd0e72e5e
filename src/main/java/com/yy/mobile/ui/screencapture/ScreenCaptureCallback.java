package com.yy.mobile.ui.screencapture;

/**
 * Actions the float bar triggers on the capture service.
 */
public interface ScreenCaptureCallback {

    void onSelfMode(boolean open);

    void switchMic(boolean open);

    void stopLive();

}

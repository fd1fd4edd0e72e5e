/*
 * Tracks whether the microphone is on while passing open and close requests to the media core,
 * which is fetched once at construction; the flag reflects only calls made through this class.
 */
package com.yy.mobile.ui.screencapture.capture;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaCore;

/**
 * 麦克风控制
 */
public class MicController {
    private boolean micEnabled = false;

    private IMediaCore mediaCore;

    public MicController() {
        getMediaCore();
    }

    public void openMic() {
        mediaCore.openMic(true);
        micEnabled = true;
    }

    public void closeMic() {
        mediaCore.closeMic();
        micEnabled = false;
    }

    /**
     * Logs the direction, then delegates; passing the same value twice repeats the media core call
     * rather than skipping it.
     */
    public void setMicEnabled(boolean enable) {
        if(!enable) {
            Logger2.info(ScreenCaptureWorker.TAG, "close mic");
            closeMic();
        } else {
            Logger2.info(ScreenCaptureWorker.TAG, "open mic");
            openMic();
        }
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    private IMediaCore getMediaCore() {
        if(mediaCore == null) {
            mediaCore = ICoreManagerBase.getMediaCore();
        }
        return mediaCore;
    }
}

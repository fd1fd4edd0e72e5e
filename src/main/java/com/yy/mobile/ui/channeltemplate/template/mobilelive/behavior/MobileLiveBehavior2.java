package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * What the anchor's camera component offers the room: the camera preview, the camera in use, the picture's
 * orientation and the encoder.
 */
public interface MobileLiveBehavior2 extends IComponentBehavior {

    boolean isCameraAvailable();

    void stopPreview();

    void releasePreview();

    /** Uses the front camera, or the back one. */
    void switchCamera(boolean isFrontCamera);

    void setLandscape(boolean isLandscape);

    void notifyScreenOrientationChanged(boolean isLandscape);

    /** Sends the screen instead of the camera; restartEncoder restarts the stream with it. */
    void switchToScreenCapture(boolean restartEncoder);

    void switchToCamera(boolean restartEncoder);

    void applyBitrate(int bitrate);

    void setEncoderListener(EncoderListener listener);

    void updateState(boolean previewing, boolean publishing);
}

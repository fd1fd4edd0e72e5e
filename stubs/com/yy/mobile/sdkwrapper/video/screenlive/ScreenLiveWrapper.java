// Stand-in for the host SDK's ScreenLiveWrapper.
package com.yy.mobile.sdkwrapper.video.screenlive;

import com.yy.mobile.sdkwrapper.video.base.EncoderConfig;
import com.yy.mobile.sdkwrapper.video.base.ResolutionModifyConfig;
import com.yy.mobile.ui.screencapture.capture.ScreenCaptureWorker;
import java.nio.ByteBuffer;
import java.util.List;

public class ScreenLiveWrapper {
    private ScreenCaptureWorker encoderListener;
    private EncoderConfig encoderConfig;
    private boolean hardwareEncoderEnabled;
    private boolean privacyMode;

    public void pushImageFrame(ByteBuffer privateModeBuffer, int bufferWidth, int bufferHeight, int arg3) {
    }

    public void setCaptureResolution(int long_side, int short_side) {
    }

    public void addScreenSurfaceCallback(ScreenCaptureWorker arg0) {
    }

    public void setEncoderListener(ScreenCaptureWorker arg0) {
        this.encoderListener = arg0;
    }

    public void setEncoderConfig(EncoderConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
    }

    public void setResolutionModifyConfigs(List<ResolutionModifyConfig> arg0, int arg1) {
    }

    public void setHardwareEncoderEnabled(boolean arg0) {
        this.hardwareEncoderEnabled = arg0;
    }

    public void startCapture() {
    }

    public void stopEncoder() {
    }

    public void startEncoder() {
    }

    public void setPrivacyMode(boolean arg0) {
        this.privacyMode = arg0;
    }
}

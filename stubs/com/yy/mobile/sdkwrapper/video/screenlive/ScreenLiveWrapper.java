// Stand-in for the host SDK's screen-capture encoder: keeps its settings and the capture/encode
// state; no frame is captured or encoded.
package com.yy.mobile.sdkwrapper.video.screenlive;

import android.content.Context;

import com.yy.mobile.sdkwrapper.video.base.EncoderConfig;
import com.yy.mobile.sdkwrapper.video.base.ResolutionModifyConfig;
import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ScreenLiveWrapper {
    private final Context context;
    private final List<ScreenSurfaceCallback> surfaceCallbacks = new ArrayList<>();
    private EncoderListener encoderListener;
    private EncoderConfig encoderConfig;
    private List<ResolutionModifyConfig> resolutionConfigs;
    private int longSide;
    private int shortSide;
    private boolean hardwareEncoderEnabled;
    private boolean privacyMode;
    private boolean capturing;
    private boolean encoding;

    public ScreenLiveWrapper(Context context) {
        this.context = context;
    }

    /** A still frame shown instead of the screen while privacy mode is on. */
    public void pushImageFrame(ByteBuffer buffer, int width, int height, int format) {
    }

    public void setCaptureResolution(int longSide, int shortSide) {
        this.longSide = longSide;
        this.shortSide = shortSide;
    }

    public void addScreenSurfaceCallback(ScreenSurfaceCallback callback) {
        surfaceCallbacks.add(callback);
    }

    public void setEncoderListener(EncoderListener listener) {
        this.encoderListener = listener;
    }

    public void setEncoderConfig(EncoderConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
    }

    public void setResolutionModifyConfigs(List<ResolutionModifyConfig> configs, int interval) {
        this.resolutionConfigs = configs;
    }

    public void setHardwareEncoderEnabled(boolean enabled) {
        this.hardwareEncoderEnabled = enabled;
    }

    public void startCapture() {
        capturing = true;
    }

    public void startEncoder() {
        encoding = true;
    }

    public void stopEncoder() {
        encoding = false;
    }

    public void setPrivacyMode(boolean privacyMode) {
        this.privacyMode = privacyMode;
    }
}

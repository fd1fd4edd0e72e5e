/*
 * Streams the device screen by mirroring a MediaProjection into a surface owned by a
 * ScreenLiveWrapper, whose encoded frames come back through the encoder callbacks and go to a
 * VideoPublisher. start builds the wrapper and encoder settings from CaptureConfig and the live
 * config, and the wrapper's surface callback then creates the virtual display and starts the
 * encoder. Privacy mode releases the display and pushes a bundled image once per second through
 * the handler, while leaving privacy mode recreates the display. stop tears down the display, the
 * encoder and all pending handler tasks.
 */
package com.yy.mobile.ui.screencapture.capture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.hardwareencoder.core.VideoPublisher;
import com.yy.mobile.sdkwrapper.video.screenlive.ScreenSurfaceCallback;
import com.yy.mobile.sdkwrapper.video.screenlive.ScreenLiveWrapper;
import com.yy.mobile.sdkwrapper.video.base.EncoderConfig;
import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.screencapture.CaptureConfig;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.VideoCodecType;
import com.garvato.core.media.MediaEncodeUtils;
import com.garvato.core.statistic.mobilelive.MobileLiveStatisticApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * MediaProjection and its virtual display APIs exist only from Lollipop onward.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureWorker implements ScreenSurfaceCallback, EncoderListener {

    public static final String TAG = "ScreenCaptureWork";

    private MediaProjection mediaProjection;

    private byte[] frameData;
    private byte[] frameBytes;

    /**
     * Pixels of the privacy image, decoded once and reused across privacy toggles.
     */
    private ByteBuffer privateModeBuffer;

    private VirtualDisplay virtualDisplay;

    private EncoderConfig encoderConfig;

    private ScreenLiveWrapper screenLiveWrapper;

    /**
     * Input surface reported by the wrapper that the virtual display renders into; null until
     * onScreenSurfaceCreated and again after onScreenSurfaceDestroyed.
     */
    private Surface surface;
    /**
     * Capture size in pixels, with the long screen side on x in landscape; filled in by start and
     * read when the virtual display is created.
     */
    private Point captureSize = new Point();
    /**
     * Bound to the looper of the thread that built the worker; it drives the periodic privacy
     * image, and stop and setPrivacyMode clear everything posted to it.
     */
    private Handler handler;

    private int bufferHeight;
    private int bufferWidth;

    private Context context;

    private boolean landscape;

    private VideoPublisher videoPublisher;

    /**
     * Pushes the privacy image and reposts itself after 1000 ms, so it repeats once per second
     * until the handler's callbacks are removed.
     */
    private Runnable sendImageTask = new Runnable() {
        @Override
        public void run() {
            screenLiveWrapper.pushImageFrame(privateModeBuffer, bufferWidth, bufferHeight, 4);
            handler.postDelayed(sendImageTask, 1000);
        }
    };

    public ScreenCaptureWorker(MediaProjection mediaProjection, Context context, boolean isLandscape) {
        this.handler = new Handler();
        Logger2.info(TAG, "ScreenCaptureWork()");
        this.mediaProjection = mediaProjection;
        this.context = context;
        this.landscape = isLandscape;
        videoPublisher = new VideoPublisher();
    }

    /**
     * Reapplies the capture resolution to a running wrapper for the current landscape flag; a
     * 1080x1920 screen gives 1920x1080 in landscape and 1080x1920 in portrait. Does nothing before
     * start or after stop.
     */
    public void applyCaptureResolution() {
        if(screenLiveWrapper != null) {
            int short_side = Math.min(CaptureConfig.screenWidth, CaptureConfig.screenHeight);
            int long_side = Math.max(CaptureConfig.screenWidth, CaptureConfig.screenHeight);
            if(screenLiveWrapper != null) {
                if(landscape) {
                    screenLiveWrapper.setCaptureResolution(long_side, short_side);
                } else {
                    screenLiveWrapper.setCaptureResolution(short_side, long_side);
                }
            }
        }
    }

    /**
     * The wrapper created here is the one that later reports its surface, so this must run before
     * any display or encoding can begin.
     */
    public void start() {
        Logger2.info(TAG, "start() : CaptureParameter:" + CaptureConfig.describe());
        LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
        EncoderConfig encoderParams = liveConfig.toVideoParams();
        screenLiveWrapper = new ScreenLiveWrapper(context);

        // Normalizing to short and long sides makes the result independent of the order in which
        // CaptureConfig stores width and height.
        int short_side = Math.min(CaptureConfig.screenWidth, CaptureConfig.screenHeight);
        int long_side = Math.max(CaptureConfig.screenWidth, CaptureConfig.screenHeight);

        Point encodePoint = new Point();
        if(landscape) {
            captureSize.set(long_side, short_side);
            // Encode width and height are swapped in landscape, so a 720 by 1280 config encodes at
            // 1280 by 720.
            encodePoint.set(CaptureConfig.encodeHeight, CaptureConfig.encodeWidth);
            encoderConfig = new EncoderConfig(encodePoint.x, encodePoint.y, CaptureConfig.frameRate, CaptureConfig.bitRate, encoderParams.getEncodeType(), encoderParams.getEncodeParameter());
            screenLiveWrapper.setCaptureResolution(captureSize.x, captureSize.y);
        } else {
            captureSize.set(short_side, long_side);
            encodePoint.set(CaptureConfig.encodeWidth, CaptureConfig.encodeHeight);
            encoderConfig = new EncoderConfig(encodePoint.x, encodePoint.y, CaptureConfig.frameRate, CaptureConfig.bitRate, encoderParams.getEncodeType(), encoderParams.getEncodeParameter());
            screenLiveWrapper.setCaptureResolution(captureSize.x, captureSize.y);
        }

        IConfigCore core = ICoreManagerBase.getCore(IConfigCore.class);
        // Any nonzero captureHardSolutionBlack forces x264 software encoding and overrides the type from
        // the live config.
        boolean isHardCode = core.getConfig(MobileLiveConfig.class).getData().captureHardSolutionBlack == 0;
        if (!isHardCode) {
            encoderConfig.setEncodeType(VideoCodecType.SOFT_CODEC_X264);
        }
        screenLiveWrapper.addScreenSurfaceCallback(this);
        screenLiveWrapper.setEncoderListener(this);
        screenLiveWrapper.setEncoderConfig(encoderConfig);
        // Gives the wrapper the resolution adjustments for the live config's video level and
        // orientation, plus the interval between adjustments.
        screenLiveWrapper.setResolutionModifyConfigs(
                MediaEncodeUtils.getModifyConfigs(liveConfig.videoLevel, liveConfig.landscape),
                MediaEncodeUtils.getResolutionModifyInterval()
        );
        screenLiveWrapper.setHardwareEncoderEnabled(ICoreManagerBase.getMediaCore().isHardwareEncoderEnabled());

        if (screenLiveWrapper != null) {
            Logger2.info(TAG, "start ScreenCapture isLandScape %s  pointX: %s  pointY: %s  Pex: %s  Pey: %s", landscape, captureSize.x, captureSize.y, encodePoint.x, encodePoint.y);
            screenLiveWrapper.startCapture();
        }
    }

    /**
     * Releases the display, then stops the encoder and drops the wrapper, so later calls that
     * check the wrapper for null do nothing. Removing all handler callbacks also ends the privacy
     * image loop.
     */
    public void stop() {
        Logger2.info(TAG, "stop ScreenCapture");
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (screenLiveWrapper != null) {
            screenLiveWrapper.stopEncoder();
            screenLiveWrapper = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Mirrors the projection into the current surface at captureSize and the configured density,
     * then starts the encoder. Without a projection it stops the whole worker instead. A failure
     * to create the display is only logged.
     */
    private void createVirtualDisplay() {
        Logger2.info(TAG, "createVirtualDisplay");
        if(mediaProjection == null) {
            stop();
            return;
        }

        try {
            virtualDisplay = mediaProjection.createVirtualDisplay(getClass().getName(),
                    captureSize.x, captureSize.y,
                    CaptureConfig.screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null);
        } catch(Throwable t) {
            Logger2.error(TAG, t.toString());
        }

        screenLiveWrapper.startEncoder();
    }

    /**
     * Pending image tasks are cleared first, so entering privacy mode twice still leaves a single
     * loop running.
     */
    public void setPrivacyMode(boolean privacy) {
        handler.removeCallbacksAndMessages(null);
        if(privacy) {
            Logger2.info(TAG, "entry private Mode, send Image");
            if(virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if(screenLiveWrapper != null) {
                screenLiveWrapper.setPrivacyMode(true);
            }
            sendImage();
        } else {
            Logger2.info(TAG, "exit private Mode, cancel send Image");
            if(screenLiveWrapper != null) {
                screenLiveWrapper.setPrivacyMode(false);
            }
            // The display is recreated only when absent, so leaving privacy mode without having
            // entered it does not add a second display.
            if(virtualDisplay == null) {
                createVirtualDisplay();
            }
        }
    }

    /**
     * The first image goes out after one second, not immediately.
     */
    private void sendImage() {
        Logger2.info(TAG, "sendImage()");
        if(privateModeBuffer == null) {
            createPrivateModeBuffer();
        }
        handler.postDelayed(sendImageTask, 1000);
    }

    /**
     * Decodes the bundled drawable once and copies its raw pixels into a heap buffer sized as row
     * bytes times height, which also covers any row padding.
     */
    private void createPrivateModeBuffer() {
        Logger2.info(TAG, "createSelfModeByteBuffer()");
        if(privateModeBuffer == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.screen_capture_private_mode_bg);
            bufferHeight = bitmap.getHeight();
            bufferWidth = bitmap.getWidth();
            privateModeBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bufferHeight);
            bitmap.copyPixelsToBuffer(privateModeBuffer);
        }
        ((Buffer) privateModeBuffer).flip();
    }

    @Override
    public void onEncoderStart(int bitrate, int frameRate) {
        Logger2.info(TAG, "onEncodeStat() : bitrate = " + bitrate + ",frameRate=" + frameRate);
        ICoreManagerBase.getMediaCore().updateEncodeBitrate(bitrate, 10);
    }

    @Override
    public void onEncoderSizeChanged(int width, int height) {
        Logger2.info(TAG, "onEncodeResolution width:" + width + ", height:" + height);
        // Records the change for statistics and passes the new encode size to the media core.
        StatisticManager.getInstance().getApi(MobileLiveStatisticApi.class).onEncodeResolutionChanged();
        ICoreManagerBase.getMediaCore().updateEncodeResolution(width, height);
    }

    @Override
    public void onEncoderStop() {
        StatisticManager.getInstance().getApi(MobileLiveStatisticApi.class).onEncodeStopped();
    }

    @Override
    public void onEncoderReset() {
    }

    /**
     * Runs once per encoded frame. The verbose log sits behind the logger's level check, and the
     * frame is then passed unchanged to the publisher.
     */
    @Override
    public void onEncodedFrame(byte[] data, int dataSize, long timeStampMs, long frameSizeBytes, int flags, VideoCodecType codecType) {
        if(!Logger2.isLogLevelAboveVerbose() && !Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onEncodeFrameData i: %d, l: %d, l1: %d,i1: %d.", dataSize,
                    timeStampMs,
                    frameSizeBytes,
                    flags);
        }
        if (videoPublisher!=null){
            videoPublisher.publishEncodedData(data,dataSize,timeStampMs,frameSizeBytes,flags,codecType);
        }
    }

    @Override
    public void onEncoderError(String s) {
    }

    /**
     * Once start has run, this is where capture actually begins: storing the surface and creating
     * the display here starts encoding.
     */
    @Override
    public void onScreenSurfaceCreated(Surface surface) {
        Logger2.info(TAG, "surfaceCreated");
        this.surface = surface;
        createVirtualDisplay();
    }

    /**
     * Only the reference is dropped; an existing virtual display is not released here.
     */
    @Override
    public void onScreenSurfaceDestroyed(Surface surface) {
        this.surface = null;
        Logger2.info(TAG, "surfaceDestroyed");
    }

    public void setRotation(int rotation) {
    }

    /**
     * Rebuilds the encoder settings with the same orientation and software-codec rules as start
     * but leaves the capture resolution as it is. Does nothing when no wrapper is running.
     */
    public void updateEncoderConfig() {
        if (screenLiveWrapper == null) {
            return;
        }
        LiveConfig liveConfig = (LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig();
        EncoderConfig encoderParams = liveConfig.toVideoParams();
        Point encodePoint = new Point();
        if(landscape) {
            encodePoint.set(CaptureConfig.encodeHeight, CaptureConfig.encodeWidth);
            encoderConfig = new EncoderConfig(encodePoint.x, encodePoint.y, CaptureConfig.frameRate, CaptureConfig.bitRate, encoderParams.getEncodeType(), encoderParams.getEncodeParameter());
        } else {
            encodePoint.set(CaptureConfig.encodeWidth, CaptureConfig.encodeHeight);
            encoderConfig = new EncoderConfig(encodePoint.x, encodePoint.y, CaptureConfig.frameRate, CaptureConfig.bitRate, encoderParams.getEncodeType(), encoderParams.getEncodeParameter());
        }

        IConfigCore core = ICoreManagerBase.getCore(IConfigCore.class);
        boolean isHardCode = core.getConfig(MobileLiveConfig.class).getData().captureHardSolutionBlack == 0;
        if (!isHardCode) {
            encoderConfig.setEncodeType(VideoCodecType.SOFT_CODEC_X264);
        }

        screenLiveWrapper.setEncoderConfig(encoderConfig);
        Logger2.info(TAG, "changeEncoderConfig x: %s  y: %s", encodePoint.x, encodePoint.y);
    }

    /**
     * Affects only later calls to start, applyCaptureResolution and updateEncoderConfig; the
     * running capture is not changed by this call alone.
     */
    public void setLandscape(boolean landscape) {
        Logger2.info(TAG, "setLandScape : "+landscape);
        this.landscape = landscape;
    }
}

package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.sdkwrapper.video.camera.CameraHelper;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    private static final String TAG = "MediaCore";

    /** 自定义传入SDK的扩展数据Key值 */
    private static final int KEY_APP_VERSION = 100;
    private static final int KEY_OS_VERSION = 101;
    private static final int KEY_ENCODER_TYPE = 102;
    private static final int KEY_QUALITY_LEVEL = 103;
    private static final int KEY_EXTRA_INFO = 104;

    /** 切换清晰度后重新开播的延迟 */
    private static final long RESTART_LIVE_DELAYED_TIME = 3 * 1000L;

    private int appId = 15013;

    private MediaEngine mediaEngine;
    private long lastNotifyTime = 0;

    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    /**
     * 媒体封装sdk是否创建完成
     */
    private boolean mediaSdkReady = false;

    /**
     * 是否正在开播
     */
    private boolean liveActive = false;

    private boolean isNewBroadCastGroup = true;

    /** 开播配置：包括SDK配置和扩展数据配置 */
    private LiveConfig liveConfig = new LiveConfig();

    /** 判断当前开播配置是否是H265硬编模式 */
    private boolean isHardCodecH265() {
        // Outside the lianmai1st config, this is always false. Otherwise it reads the preset for
        // the current videoLevel, not liveConfig's own encoder type.
        if (!liveConfig.isLianmai1st()) {
            return false;
        }
        LiveConfig config = MediaEncodeUtils.getLiveConfig(liveConfig.videoLevel);
        return config != null
                && config.toVideoParams() != null
                && config.toVideoParams().getCodecType() == VideoCodecType.HARD_CODEC_H265;
    }

    /** 传给SDK的开播扩展数据 */
    private Map<Integer, Integer> configValues = new HashMap<Integer, Integer>();
    private Map<Integer, String> configStrings = new HashMap<Integer, String>();

    /** 为true时，下次重启硬编开播跳过一次预览参数重设 */
    private boolean linkMicEnabled = false;
    private boolean linkMicMuted = false;


    /** 构建SDK编码参数 */
    private EncodeParams.ChannelMetaData buildBaseParams(LiveConfig config, boolean enable) {
        EncodeParams.ChannelMetaData baseParams = new EncodeParams.ChannelMetaData();
        // Works on a copy of config.sdkMetaData, so the puts below never change the map held by
        // the config.
        baseParams.data = new HashMap<Byte, Integer>(config.sdkMetaData);
        baseParams.data.put((byte) EncodeKeys.Key.KEY_BITRATE, 0);
        // Every metadata builder sets key 81 from the enable flag, so all three parameter sets
        // carry the same switch.
        baseParams.data.put((byte) 81, enable ? 1 : 0);

        return baseParams;
    }

    /** 构建转码SDK编码参数 */
    private EncodeParams.ChannelMetaData buildTranscodeParams(LiveConfig config, MobileLiveTranscodeInfo transInfo, boolean enable) {
        EncodeParams.ChannelMetaData transcodeParams = new EncodeParams.ChannelMetaData();
        transcodeParams.data = new HashMap<Byte, Integer>(config.sdkMetaData);
        // The transcode bitrate is multiplied by 1000 before it is sent, so 800 becomes 800000.
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_BITRATE, transInfo.bitrate * 1000);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_FRAME_RATE, transInfo.framerate);
        // Packs the resolution as width in the high 16 bits and height in the low 16, so height
        // must stay below 65536. For example, 720x1280 gives (720 << 16) + 1280 = 47187200.
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_RESOLUTION, (transInfo.width << 16) + transInfo.height);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_ENCODE_MODE, 0);
        transcodeParams.data.put((byte) 81, enable ? 1 : 0);

        transcodeParams.data.put((byte) 46, 0);

        return transcodeParams;
    }

    private EncodeParams.ChannelMetaData buildLevelParams(LiveConfig config, int level, boolean enable) {
        EncodeParams.ChannelMetaData levelParams = new EncodeParams.ChannelMetaData();
        levelParams.data = new HashMap<Byte, Integer>(config.sdkMetaData);
        levelParams.data.put((byte) EncodeKeys.Key.KEY_LEVEL, level);
        levelParams.data.put((byte) 81, enable ? 1 : 0);
        return levelParams;
    }


    /**
     * 开始开播
     */
     @Override
    public void startLive(String programId, int cameraType) {
        getCameraConfig(true);
        Logger2.info(TAG, "startLive isMediaSdkReady:" + mediaSdkReady + ", isNewBroadCastGroup:" + isNewBroadCastGroup
                + ", programId:" + programId + ", camera:" + cameraType + ", liveConfig:" + liveConfig);

        // The fallback camera is chosen before capture is paused and before the extra data is
        // rebuilt.
        int  validCameraType = fixCameraOrientation(cameraType);
        pauseCapture();
        refreshExtraBroadcastData();
        fillStatParams(liveConfig);
        startLiveWithRetry(appId, validCameraType, programId, liveConfig, 5, 2000l);
     }

     private void startLiveWithRetry(final int appId, final int cameraType, final String programId, final LiveConfig config, final int retryCount, final long retryDelayMillis) {
         Logger2.info(TAG, "startLiveWithRetry isMediaSdkReady:" + mediaSdkReady + ", cameraType:" + cameraType
                 + ", programId:" + programId + ", retryCount:" + retryCount + ", retryDelayMillis:" + retryDelayMillis
                 + ", getHardwareOrNewSoftEncoderLive:" + isHardwareEncoding()
                 + ", net:" + NetworkUtil.getNetworkName(AppConfig.getInstance().getAppContext())
                 + ", sim:" + DateUtil.getSimOperator(AppConfig.getInstance().getAppContext()));
         // Retries up to retryCount times, retryDelayMillis apart. From startLive that is 5 tries
         // 2 s apart, about 10 s in all. Once the retries run out, live starts even if the SDK is
         // still not ready.
         if (!mediaSdkReady && retryCount > 0) {
             // if sdk not ready, delay and try again
             if (retryCount > 0) {
                 // Pending retries sit on mainHandler, so setLandscape's
                 // removeCallbacksAndMessages(null) cancels them.
                 mainHandler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         startLiveWithRetry(appId, cameraType, programId, config, retryCount - 1, retryDelayMillis);
                     }
                 }, retryDelayMillis);
             }
         } else {
             // if sdk ready or no retries left, really start live
             if (isHardwareEncoding()) {
                 // The hardware SDK takes 1 for H265 and 0 for every other encoder type.
                 int codecType = 0;
                 //硬编h265
                 if (config.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                     codecType = 1;
                 }
                 if (isVideoMirror()) {
                     setResolution(338 , 1);
                 }else {
                     setResolution(338 , 2);
                 }
                 //横屏 videoWidth>videoHeight
                 if (config.landscape) {
                     // In landscape, width and height are swapped so that width >= height, e.g.
                     // 720x1280 becomes 1280x720. The swap writes into the config object itself,
                     // so it persists for later starts.
                     if (config.videoWidth < config.videoHeight) {
                         int tp = config.videoWidth;
                         config.videoWidth = config.videoHeight;
                         config.videoHeight = tp;
                     }
                 }else {//竖屏 videoWidth<videoHeight
                     // In portrait the swap makes width <= height, except for assist or out
                     // devices, whose dimensions are passed through unchanged.
                     if (config.videoWidth > config.videoHeight && !config.isAssistOrOutDevice()) {
                         int tp = config.videoWidth;
                         config.videoWidth = config.videoHeight;
                         config.videoHeight = tp;
                     }
                 }
                 mediaEngine.startEncodedVideoLive(this.appId, codecType, config.videoWidth, config.videoHeight, config.videoFrameRate, config.videoBitRate);
                 onStart();
             } else {
                 mediaEngine.setVideoLiveCallback(this);
                 // The soft path never mutates the config. It hands the SDK swapped dimensions
                 // when landscape is set.
                 mediaEngine.videoLivePrepareCustom(config.landscape ? config.videoHeight : config.videoWidth,
                         config.landscape ? config.videoWidth : config.videoHeight,
                         config.videoFrameRate,
                         config.videoBitRate,
                         config.videoEncodePreset,
                         cameraType == 0 ? ConstantsWrapper.CameraTypeWrapper.FACING_BACK : ConstantsWrapper.CameraTypeWrapper.FACING_FRONT,
                         ConstantsWrapper.RotationAngleWrapper.ROTATION_0, 1);
                 mediaEngine.videoLiveStart(this.appId);
             }

             // Restart paths pass a null programId, so onStartLive fires only on the first start.
             // An empty id is skipped too.
             if (!TextUtils.isEmpty(programId)) {
                 // call onStartLive only when it's the first startLive call
                 notifyClients(IMediaClient.class, "onStartLive");
             }
             // Recorded on both paths; a value of 1 is what isInitialized treats as the front
             // camera.
             cameraFacing = cameraType;
             // getLiveTime returns this value, and it is reset on every restart, including
             // restarts after a quality change or a resume.
             lastNotifyTime = System.currentTimeMillis();
         }
     }

     /**
      * If the requested camera is unavailable, switches to the other facing without checking that
      * one. Back becomes front, and any other value becomes back.
      */
     private int fixCameraOrientation(int cameraType) {
         int type = cameraType;
         if (!CameraHelper.isCameraAvailable(type)) {
             if (type == Camera.CameraInfo.CAMERA_FACING_BACK) {
                 type = Camera.CameraInfo.CAMERA_FACING_FRONT;
             } else {
                 type = Camera.CameraInfo.CAMERA_FACING_BACK;
             }
             Logger2.info(TAG, "fixNoCameraOrientation, fix to " + type);
         }
         return type;
     }

    @Override
    public long getLiveTime() {
        return lastNotifyTime;
    }

    /** 组装发送给SDK的扩展数据 */
    private void refreshExtraBroadcastData() {
        if (configValues == null) {
            configValues = new HashMap<Integer, Integer>();
        } else {
            configValues.clear();
        }
        if (configStrings == null) {
            configStrings = new HashMap<Integer, String>();
        } else {
            configStrings.clear();
        }
        configStrings.put(KEY_APP_VERSION, "Android_" + VersionUtil.getLocalVersion(AppConfig.getInstance().getAppContext()).getVersionName());
        configStrings.put(KEY_OS_VERSION, "Android_Api_" + Build.VERSION.SDK_INT);
        // For example, a soft encoder with null encoderParams yields "SOFT_ENCODER " with a
        // trailing space.
        String encoderType = liveConfig.hardwareEncode ? liveConfig.videoEncoderType.name() : "SOFT_ENCODER";
        String encoderInfo = liveConfig.encoderParams == null ? "" : liveConfig.encoderParams;
        configStrings.put(KEY_ENCODER_TYPE, encoderType + " " + encoderInfo);
        configValues.put(KEY_QUALITY_LEVEL, liveConfig.videoLevel);
        configStrings.put(KEY_EXTRA_INFO, liveConfig.extraInfo);
        // Both maps are rebuilt from liveConfig on every startLive, so values set earlier by
        // setExtraVideoQuality or stopPreview are replaced here.
        mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
    }

    /** 设置扩展数据KEY_QUALITY_LEVEL：清晰度等级 */
    private void setExtraVideoQuality(int videoLevel) {
        Logger2.info(TAG, "setExtraAnchorBroadcastVideoQuality: " + videoLevel);
        if (configValues != null) {
            configValues.put(KEY_QUALITY_LEVEL, videoLevel);
            mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
        }
    }

    /** 更新扩展数据KEY_EXTRA_INFO */
    @Override
    public void stopPreview() {
        // Only KEY_EXTRA_INFO changes here, but both maps are sent to the SDK again as a whole.
        if (configStrings != null) {
            configStrings.put(KEY_EXTRA_INFO, liveConfig.extraInfo);
            mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
        }
    }

    /**
     * 当前是否为前置摄像头
     */
    @Override
    public boolean isInitialized() {
        // True only when cameraFacing is 1, as set by applyStreamSetting or a start.
        return (cameraFacing == 1);
    }

    /**
     * 保存当前清晰度下标
     */
    @Override
    public void setRotation(int qualityIndex) {
        // Only levels 1 to 3 are stored; other values are ignored without a message.
        // applyVideoQuality still restarts live for them.
        if (qualityIndex >= 1 && qualityIndex <= 3) {
            PrefUtil.instance().putInt("pref_live_bitrate_level", qualityIndex);
        }
    }

    public boolean setFocusMode(boolean autofocus) {
        return false;
    }


    /**
     * 获取当前清晰度，未保存时取服务器默认清晰度
     */
    @Override
    public int getCameraId() {
        int serverDefaultLevel = MediaEncodeUtils.getDefaultVideoLevel();
        Logger2.info(TAG, "getLiveVideoQuality()/serverDefaultLevel: " + serverDefaultLevel);
        // A saved level always wins; the server default is used only when nothing is saved.
        return PrefUtil.instance().getInt("pref_live_bitrate_level", serverDefaultLevel);
    }

    /**
     * 切换清晰度
     */
    @Override
    public void setCameraId(int qualityIndex) {
        applyVideoQuality(qualityIndex, false);
    }


    private void applyVideoQuality(final int videoQuality, boolean needReopenSound) {
        Logger2.info(TAG, "changeVideoQuality " + videoQuality + " " + needReopenSound);
        // Nothing happens when the level is unchanged, unless needReopenSound forces a full
        // restart.
        if (videoQuality != getCameraId() || needReopenSound) {
            // The new level is persisted before the camera config is rebuilt.
            setRotation(videoQuality);

            boolean isCameraPortrait = true;
            getCameraConfig(isCameraPortrait);
            if (isHardwareEncoding()) {
                mediaEngine.stopEncodedVideoLive(appId);
                onConnected();
                if (!liveConfig.isAssistOrOutDevice()) {
                    YYCamera.getInstance().changePreviewParameter2(
                            liveConfig.cameraWidth,
                            liveConfig.cameraHeight,
                            liveConfig.getPreviewFrameRate(),
                            YYCamera.getInstance().getCameraFacing2(),
                            YYCamera.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE
                            );
                    liveConfig.setSubVideoParams(liveConfig.cameraWidth, liveConfig.cameraHeight, liveConfig.getPreviewFrameRate());
                }
            } else {
                mediaEngine.videoLiveStop(appId);
                mediaEngine.videoLiveClose();
            }

            // Transcode state is dropped before the config is pushed to IMobileLiveCore and live
            // restarts.
            needsTranscodeRefresh = false;
            transcodingInfo = null;
            long uid = LoginUtil.getUid();
            long topSid = ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().topSid;
            long subSid = ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentChannelInfo().subSid;

            ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class))
                    .updateLiveConfig(
                            liveConfig,
                            uid,
                            topSid,
                            subSid
                    );

            // Live restarts after RESTART_LIVE_DELAYED_TIME with a null programId, so onStartLive
            // is not sent again. setLandscape cancels this restart if it runs first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLive(null, cameraFacing);
                }
            }, RESTART_LIVE_DELAYED_TIME);


        }
    }

    @Override
    public void resumeCapture() {
        if (isHardwareEncoding()) {
            Logger2.info(TAG, "restartHardEncoderLive");
            mediaEngine.stopEncodedVideoLive(appId);
            onConnected();
            // Each of the two flags skips one preview reset and is then cleared. linkMicEnabled is
            // checked first, so if both are set, one resume consumes only that flag.
            if (linkMicEnabled) {
                linkMicEnabled = false;
            } else if (linkMicMuted) {
                linkMicMuted = false;
            } else {
                YYCamera.getInstance().changePreviewParameter2(
                        liveConfig.cameraWidth,
                        liveConfig.cameraHeight,
                        liveConfig.getPreviewFrameRate(),
                        YYCamera.getInstance().getCameraFacing2(),
                   YYCamera.CameraResolutionMode.CAMERA_RESOLUTION_RANGE_MODE
                );
               liveConfig.setSubVideoParams(liveConfig.cameraWidth, liveConfig.cameraHeight, liveConfig.getPreviewFrameRate());
            }

            // The camera is released only while ChannelFlags' first flag is set, and before the
            // restart below.
            if (ChannelFlags.getFirstFlag()) {
                YYCamera.getInstance().releaseCamera2();
            }
        } else {
            Logger2.info(TAG, "restartSoftEncoderLive");
            mediaEngine.videoLiveClose();
        }
        // Resumes with a null programId, so clients get no new onStartLive.
        startLive(null, cameraFacing);
    }

    @Override
    public void setLandscape(boolean isPause) {
        Logger2.info(TAG, "stopLive stopServerRecord:" + isPause);
        // Server recording is stopped only when the argument is true; startPreview always passes
        // true.
        if (isPause) { mediaEngine.stopVideoServerRecord(appId); }
        if (isHardwareEncoding()) {
            mediaEngine.stopEncodedVideoLive(appId);
            YYCamera.getInstance().releaseCamera2();
        } else {
            mediaEngine.videoLiveStop(appId);
            mediaEngine.videoLiveClose();
        }
        // Clears every pending runnable on the main handler, including start retries and delayed
        // quality restarts.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStreaming() { return liveActive; }

    private int cameraFacing;

    @Override
    public void startPreview() {
       this.setLandscape(true);
    }

    @Override
    public boolean applyStreamSetting(boolean isFrontCamera) {
        // cameraFacing is updated before the switch, and clients are always notified. The method
        // always returns true.
        cameraFacing = isFrontCamera ? 1 : 0;
        if (isHardwareEncoding()) {
            YYCamera.getInstance().switchCamera2();
        } else {
            if (isFrontCamera) {
                mediaEngine.switchCamera(1);
            } else {
                mediaEngine.switchCamera(0);
            }
        }

        notifyClients(ILiveClient.class, "onSwitchCamera", isFrontCamera);
        return true;
    }

    private boolean needsTranscodeRefresh;
    private MobileLiveTranscodingInfo transcodingInfo;

    private boolean landscape = false;

    public LiveConfig switchOrientation2(boolean isLandscape) {
        // Assist or out devices keep liveConfig.landscape unchanged; only the local landscape
        // field records the request.
        if (liveConfig.isAssistOrOutDevice()) {
            Logger2.info(TAG, "switchOrientation(boolean isLandscape)  isDoubleDevice");
            landscape = isLandscape;
            getCameraConfig(true);
            return liveConfig;
        } else if (liveConfig.landscape == isLandscape) {
            getCameraConfig(false);
            return liveConfig;
        } else {
            Logger2.info(TAG, "switchOrientation isLandscape:" + isLandscape);
            liveConfig.landscape = isLandscape;
            setFrontCamera(isLandscape);
        }
        return liveConfig;

    }

    @Override
    public LiveConfig getLiveConfig(boolean isLandscape, boolean isNeedRefreshTanscodeConfig) {
        Logger2.info(TAG, "switchOrientation isLandscape:" + isLandscape);
        if (liveConfig.isAssistOrOutDevice()) {
            Logger2.info(TAG, "switchOrientation(boolean isLandscape, boolean isNeedRefreshTanscodeConfig)  isDoubleDevice");
            landscape = isLandscape;

        } else if (liveConfig.landscape != isLandscape) {
            liveConfig.landscape = isLandscape;
            setFrontCamera(isLandscape);
            if (isNeedRefreshTanscodeConfig) {
                // Media is released only when the orientation actually changed and the caller
                // asked for a transcode refresh.
                releaseMedia();
            }
        }
        return liveConfig;

    }

    /**
     * 跨频道转发：按连麦状态切换开播类型并重设编码配置
     */
    @Override
    public void setBroadCastParams(int appId, long broadCastId, long forwardId, final int channelId, boolean linkState) {
        Logger2.info(TAG, "transSidForward : appId=" + appId + " , sid=" + broadCastId + " , subSid=" + channelId + " , start=" + linkState);
        boolean linkChanged = false;
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class) != null
                && ((TransChannelLianMaiCore) ICoreManagerBase.getCore(TransChannelLianMaiCore.class)).isTransChannelLianMai()) {
            // When linking starts, H265 is checked before isSupportedType switches the type. When
            // linking stops, the check runs after the switch. In both cases linkChanged reports
            // that H265 was the current encoder at that point.
            if (linkState && liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                Logger2.info(TAG, "transSidForward : lianmai start=true, current encoder type is VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = true");
                linkChanged = true;
            }
            LiveConfig.Type oldLiveType = linkState ? LiveConfig.Type.ACROSS : LiveConfig.Type.SINGLE;
            isSupportedType(oldLiveType);
            if (!linkState && liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                Logger2.info(TAG, "transSidForward : lianmai start=false, current encoder type is VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = true");
                linkChanged = true;
            }

            setFrontCamera(liveConfig.landscape);
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onStartEstablishTransChannelStream", linkChanged);
        } else {
            Logger2.info(TAG, "transSidForward : lianmai start=false, current encoder type is \u3010NOT\u3011 VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = false");
            LiveConfig.Type newLiveType = linkState ? LiveConfig.Type.ACROSS : LiveConfig.Type.SINGLE;
            isSupportedType(newLiveType);

            setFrontCamera(liveConfig.landscape);
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onStartEstablishTransChannelStream", false);
        }

        // Forwarding runs in both branches, after the type change and the client notification.
        forwardSidChange(appId, broadCastId, forwardId, channelId, linkState);
    }

}

package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.video.base.VideoCodec;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.VideoViewApi;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.RootUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.optional.OptionalValue;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    private static final String TAG = "MediaCore";

    private MediaEngine mediaEngine;
    private int appId = 15013;

    private float mVolume = 1.0f;

    private List<StreamInfo> streamList;
    private List<YYVideoView> videoViews;
    private boolean mirror;

    private boolean autoResumeEnabled = true;

    private LiveConfig liveConfig = new LiveConfig();

    public static final boolean debugEnabled = AppConfig.getInstance().isDebugMode();

    private boolean hardwareEncoderAvailable = false;

    private boolean landscape = false;

    private int[] primaryAppIds = {
            15013, 150131200, 150130800
    };

    private int[] secondaryAppIds = {
            22014, 22016, 22017
    };

    private int[] lowStreamIds = {
            22900, 22901, 22902
    };

    private int[] highStreamIds = {
            22903, 22904, 22905
    };

    private int[] defaultAppIds;
    private int[] currentAppIds;

    private WeakReference<VideoViewApi> previewRef;

    @Override
    public Bitmap getSnapshot(int position) {
        // The size check only bounds the position from above, so the position must not be
        // negative.
        if (videoViews.size() > position && videoViews.get(position).getContainView() != null) {
            return videoViews.get(position).getVideoScreenshot();
        }
        return null;
    }

    @Override
    public Bitmap getLastFrame() {
        // Once the view behind the weak reference has been collected, this returns null.
        if (previewRef != null) {
            VideoViewApi view = previewRef.get();
            if (view != null) {
                return view.getScreenshot();
            }
        }
        return null;
    }

    /**
     * appId and both id arrays are switched together. The initial appId 15013 matches the false
     * branch.
     */
    public void setDenoise(boolean isOpen) {
        Logger2.info(TAG, "setMobileLiveTestEnv " + isOpen);
        if (isOpen) {
            appId = 22014;
            defaultAppIds = secondaryAppIds;
            currentAppIds = highStreamIds;
        } else {
            appId = 15013;
            defaultAppIds = primaryAppIds;
            currentAppIds = lowStreamIds;
        }
    }

    private void initHardwareEncoderLive() {
        if (Build.VERSION.SDK_INT < 18) {
            hardwareEncoderAvailable = false;
            Logger2.info(TAG, "initHardwareEncoderLive SDK_INT:" + Build.VERSION.SDK_INT);
        } else if (!DecodeSupport.getGLVersionSupported()) {
            hardwareEncoderAvailable = false;
            Logger2.info(TAG, "initHardwareEncoderLive GLVersion:" + DecodeSupport.getGLVersion());
        } else if (RootUtil.isRoot()) {
            hardwareEncoderAvailable = false;
            Logger2.info(TAG, "initHardwareEncoderLive isRoot!");
        } else {
            // The crash test and the H264 query run only after the SDK, GL and root checks all
            // pass.
            VideoCodec.testEncoderCrash();
            if (VideoCodec.getH264Support() != VideoCodec.Support.SUPPORTED) {
                hardwareEncoderAvailable = false;
                Logger2.info(TAG, "initHardwareEncoderLive getSupport fail, localsupport:" + String.valueOf(VideoCodec.getH264Support()) + " encoder:" +
                        VideoCodec.getH264EncoderName());
            } else {
                hardwareEncoderAvailable = true;
                Logger2.info(TAG, "initHardwareEncoderLive getSupport success.");
            }
        }
        // When the hardware encoder is unavailable, the enable pref is also forced off, so an
        // earlier true value cannot stay.
        PrefUtil.getInstance().putBoolean("pref_is_hardware_encoder_available", hardwareEncoderAvailable);
        if (!hardwareEncoderAvailable)
            PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live", false);
        Logger2.info(TAG, "initHardwareEncoderLive " + hardwareEncoderAvailable);
    }

    @Override
    public boolean isAudioOnly() {
        // Both the hardware check from initHardwareEncoderLive and the encoder check in
        // MediaEncodeUtils must hold.
        return hardwareEncoderAvailable && MediaEncodeUtils.isH264EncoderSupport();
    }

    /**
     * 设置是否开启硬件编码
     */
    public void setVideoMirror(boolean enable) {
        PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live", enable);
    }

    /**
     * 设置美颜开关
     *
     * @param hardwareEncoding
     */
    public void setHardwareEncoding(boolean hardwareEncoding) {
        PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live_beauty_filter", hardwareEncoding);
    }

    @Override
    public boolean isPreviewing() {
        // When the pref has never been written, this returns true.
        return PrefUtil.getInstance().getBoolean("pref_enable_hardware_encoder_live_beauty_filter", true);
    }

    @Override
    public void startPublish(boolean isOpenRtmp, int mAppId, long uid, String rtmpUrl) {
        // A null url becomes an empty string, so logging and setFlvParam never receive null.
        if (rtmpUrl == null) {
            rtmpUrl = "";
        }
        // With rtmp on, a zero uid is replaced by 88888888 before it is passed to setFlvParam.
        if (isOpenRtmp && uid == 0) {
            uid = 88888888;
        }
        Logger2.info(TAG, "setFlv: " + isOpenRtmp + ", appId:" + mAppId + ", uid:" + uid + ", url:" + rtmpUrl);
        // Key 309 is sent on every call, so turning rtmp off writes 0 rather than leaving an old
        // 1.
        setResolution(309, isOpenRtmp ? 1 : 0);
        if (isOpenRtmp) {
            mediaEngine.setFlvParam(mAppId, uid, 1, 1, rtmpUrl, 0, 0);
        }
    }

    @Override
    public void switchBeauty(boolean openRtmp, String destUrl) {
        Logger2.info(TAG, "setPublishRtmpParam openRtmp:" + openRtmp + ", destUrl:" + destUrl);
        mediaEngine.setPublishRtmpParam(openRtmp, destUrl, "");
    }

    public LiveConfig getLiveConfig2() {
        return getCameraConfig(false);
    }

    @Override
    public LiveConfig getCameraConfig(boolean force) {
        int videoLevel = getCameraId();
        // The config is rebuilt only when forced or when the level differs from the cached one.
        // Otherwise the same shared liveConfig instance is returned unchanged.
        if (force || liveConfig.videoLevel != videoLevel) {
            boolean hardwareEncode = isHardwareEncoding();
            liveConfig.hardwareEncode = hardwareEncode;
            liveConfig.videoLevel = videoLevel;
            setupLiveVideoParamAndPos(videoLevel, hardwareEncode);
            setupEncoderConfig();
            liveConfig.mediaConfigs.put(312, liveConfig.videoBitRate);
            liveConfig.mediaConfigs.put(311, liveConfig.videoBitRate);
            liveConfig.mediaConfigs.put(313, liveConfig.videoBitRate);
            liveConfig.mediaConfigs.put(314, 1);
            liveConfig.mediaConfigs.put(335, 1);
            liveConfig.channelIdToMetaDatas = buildChannelMetaData(liveConfig);
            liveConfig.sdkMetaData.put((byte) 80, videoLevel);
            liveConfig.sdkMetaData.put((byte) 81, 0);
            liveConfig.sdkMetaData.put((byte) 92, liveConfig.type == LiveConfig.Type.DOUBLE ? 1 : 0);
            updatePlayTypeMetadata(liveConfig.sdkMetaData, liveConfig.isYyConnector(), liveConfig.landscape);
            applyRecordRtmpPref();
        }
        return liveConfig;
    }

    private void setupLiveVideoParamAndPos(int videoLevel, boolean hardwareEncode) {
        if (debugEnabled && !Logger2.isLoggable()) {
            Logger2.debug(TAG, "[setupLiveVideoParamAndPos]");
        }
        // Assist and out-device modes take orientation from this core's landscape field, while
        // every other mode uses liveConfig.landscape.
        boolean landscape = liveConfig.isAssistOrOutDevice() ? this.landscape : liveConfig.landscape;
        // A valid camera size from an assist or out device is kept and only swapped. Otherwise the
        // camera is 1280x720 in landscape or 720x1280 in portrait.
        if (liveConfig.isAssistOrOutDevice() && liveConfig.isCameraConfigValid()) {
            liveConfig.swapCameraSize(landscape);
        } else {
            if (landscape) {
                liveConfig.cameraHeight = 720;
                liveConfig.cameraWidth = 1280;
            } else {
                liveConfig.cameraHeight = 1280;
                liveConfig.cameraWidth = 720;
            }
        }

        MobileLiveTranscodeInfo info = getTranscodeInfo(3, liveConfig.videoLevel, true, liveConfig.isLianmai2st());

        if ((liveConfig.isLianmai() || liveConfig.isAcross()) && info != null) {
            //连麦画质
            liveConfig.setVideoConfig(info.width, info.height, info.framerate, info.bitrate);
            if (videoLevel == 3) {
                liveConfig.videoEncodePreset = BaseEnv.getInstance().getDefaultEncodePreset();
            }
            liveConfig.sdkMetaData.put((byte) 100, liveConfig.isLianmai2st() ? 1 : 0);
            liveConfig.sdkMetaData.put((byte) 105, 1);
            Logger2.info(TAG, "modify live mLiveConfig from " + liveConfig);
            // Returning early skips the final put of key 100 = 0 below, so the lianmai and across
            // path keeps its own value for key 100.
            return;
        } else if (liveConfig.isDescant() || liveConfig.isYyConnector()) {
            liveConfig.setVideoConfig(240, 368, 24, 200);
            liveConfig.sdkMetaData.put((byte) 105, 0);
        } else if (liveConfig.isAssistOrOutDevice()) {
            // Any level other than 1 or 2 keeps this 960x544 setting. The frame rate is 24 with
            // hardware encoding and 15 without.
            liveConfig.setVideoConfig(960, 544, hardwareEncode ? 24 : 15, 1200);
            switch (videoLevel) {
                case 1: {
                    liveConfig.setVideoConfig(640, 368, hardwareEncode ? 24 : 15, 800);
                    liveConfig.sdkMetaData.put((byte) 105, 0);
                    break;
                }
                case 2: {
                    liveConfig.setVideoConfig(960, 544, hardwareEncode ? 24 : 15, 1200);
                    liveConfig.sdkMetaData.put((byte) 105, 1);
                    break;
                }
            }
        } else {//正常开播
            // Levels other than 1, 2 and 3 set no local video size and no key 105. Only a valid
            // server config can fill them in.
            switch (videoLevel) {
                case 1: {
                    // Width and height swap with orientation: landscape is 640x368, portrait is
                    // 368x640.
                    liveConfig.setVideoConfig(liveConfig.landscape ? 640 : 368, liveConfig.landscape ? 368 : 640,
                            hardwareEncode ? 24 : 15, 800);
                    liveConfig.sdkMetaData.put((byte) 105, 0);
                    break;
                }
                case 2: {
                    liveConfig.setVideoConfig(liveConfig.landscape ? 960 : 544, liveConfig.landscape ? 544 : 960,
                            hardwareEncode ? 24 : 15, 1200);
                    liveConfig.sdkMetaData.put((byte) 105, 1);
                    break;
                }
                case 3: {
                    liveConfig.setVideoConfig(liveConfig.landscape ?
                            BaseEnv.getInstance().getDefaultWidth() : BaseEnv.getInstance().getDefaultHeight(),
                            liveConfig.landscape ? BaseEnv.getInstance().getDefaultHeight() :
                                    BaseEnv.getInstance().getDefaultWidth(),
                            BaseEnv.getInstance().getDefaultFrameRate(),
                            BaseEnv.getInstance().getDefaultBitRate());
                    liveConfig.videoEncodePreset = BaseEnv.getInstance().getDefaultEncodePreset();
                    liveConfig.sdkMetaData.put((byte) 105, 1);
                    break;
                }
                default:
                    break;
            }
//            获取直播间码率设置(服务器后台配置)
            LiveConfig serverLiveConfig = MediaEncodeUtils.getLiveConfig(videoLevel);
            if (serverLiveConfig != null && serverLiveConfig.hasValidVideoParams()) {
                Logger2.info(TAG, "modify live mLiveConfig from " + liveConfig + " -> " + serverLiveConfig);
                // The server gives width and height in the opposite order. With server 544x960,
                // landscape becomes 960x544 and portrait 544x960.
                liveConfig.setVideoConfig(liveConfig.landscape ? serverLiveConfig.videoHeight : serverLiveConfig.videoWidth,
                        liveConfig.landscape ? serverLiveConfig.videoWidth : serverLiveConfig.videoHeight,
                        serverLiveConfig.videoFrameRate, serverLiveConfig.videoBitRate);
                // A server camera size is applied only when it is valid, and it is then swapped to
                // match the orientation.
                if (serverLiveConfig.isCameraConfigValid()) {
                    liveConfig.setCameraConfig(serverLiveConfig.cameraWidth, serverLiveConfig.cameraHeight, serverLiveConfig.getPreviewFrameRate());
                    liveConfig.swapCameraSize(liveConfig.landscape);
                    Logger2.info(TAG, "modify live mLiveConfig to " + liveConfig);
                }
            }
        }
        liveConfig.sdkMetaData.put((byte) 100, 0);
    }


    private void updatePlayTypeMetadata(Map<Byte, Integer> metadataMap, boolean hasDouble, boolean landscape) {
        // Landscape gives meta 0 with default codes 0/1, and portrait gives meta 1 with default
        // codes 1/0. A non-empty stream meta string for that orientation replaces both codes.
        int meta = landscape ? 0 : 1;
        int playCode1 = 0;
        int playCode2 = 1;
        if (meta != 0) {
            playCode1 = 1;
            playCode2 = 0;
        }
        String playCodes;
        if (meta != 0) {
            playCodes = ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).getLiveInfo().verticalStreamMeta;
        } else {
            playCodes = ((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).getLiveInfo().horizontalStreamMeta;
        }
        if (playCodes != null && playCodes.length() > 0) {
            int playcodeNum = StringUtil.parseIntSafe(playCodes);
            // The stream meta string is read as a number, and only its last two digits are used:
            // "21" gives playCode1 2 and playCode2 1, and "123" gives 2 and 3. Any higher digits
            // are dropped.
            playCode1 = playcodeNum / 10 % 10;
            playCode2 = playcodeNum % 10;
        }
        metadataMap.put((byte) 102, meta);
        metadataMap.put((byte) 103, playCode1);
        metadataMap.put((byte) 104, playCode2);
        metadataMap.put((byte) 82, hasDouble ? 1 : 0);
        metadataMap.put((byte) 84, liveConfig.isYyAssist() ? 1 : 0);
        metadataMap.put((byte) 85, liveConfig.isOutDevice() ? 1 : 0);
        metadataMap.put((byte) 83, liveConfig.isAcross() ? 1 : 0);
        setVideoMetaData(metadataMap);
        Logger2.info(TAG, "setVideoPlayCodeMetaData meta:" + meta + playCode1 + playCode2);
    }

    private void putDoubleStreamFlag(Map<Byte, Integer> metadataMap, boolean hasDouble) {
        metadataMap.put((byte) 92, hasDouble ? 1 : 0);
    }

    @CoreEvent(value = IMediaClient.class)
    public void onNotifyCurrentBroadcastMetadata(int broadcastId, long uid, Map<Integer, Integer> metadataMap) {
        Logger2.info(TAG, "[onNotifyCurrentBroadcastMetadata] broadcastId=" + broadcastId,
                ", uid=" + uid + ", metadata=" + metadataMap);
        if (streamList == null || streamList.size() <= 0) return;
        for (int i = 0; i < streamList.size(); i++) {
            StreamInfo streamInfo = streamList.get(i);
            if (streamInfo == null || streamInfo.uid != uid) continue;
            // Keys 102, 103 and 104 must be present, because unboxing a missing value into int
            // throws. Key 92 alone falls back to 0.
            int metaFlag = metadataMap.get(102);
            int tens = metadataMap.get(103);
            int units = metadataMap.get(104);
            int doubleFlag = OptionalValue.of(metadataMap.get(92)).orElse(0);
            streamInfo.metaFlag = metaFlag;
            streamInfo.metaTens = tens;
            streamInfo.metaUnits = units;
            Logger2.info(TAG, "[onNotifyCurrentBroadcastMetadata] " + metaFlag + tens + units);

            ICoreManagerBase.notifyClients(IMediaClient.class, "onNotifyBroadcastStreamUpdate");
            // onNotifyBroadcastStreamUpdate fires for every stream matching the uid, but
            // onDoubleChange fires only when the double flag actually changes.
            if (streamInfo.doubleFlag != doubleFlag) {
                streamInfo.doubleFlag = doubleFlag;
                ICoreManagerBase.notifyClients(IMediaClient.class,
                        "onDoubleChange", doubleFlag == 1, false);
            }
        }
    }

    private void applyRecordRtmpPref() {
        if (AppConfig.getInstance().isDebugMode()) {
            // Key 337 is written only in debug mode, following the record-rtmp pref.
            setResolution(337, PrefUtil.getInstance().getBoolean(
                    "PREF_ENABLE_RECORD_RTMP_STREAM", false) ? 1 : 0);
        }
    }

    private void setupEncoderConfig() {
        //是否启用服务器编码配置,仅供内部测试使用
        if (AppConfig.getInstance().isDebugMode()
                && PrefUtil.getInstance().getBoolean("PREF_FORBID_SERVER_ENCODER_TYPE", false)) {
            // Only in debug mode with this pref set, the server config is ignored and a fixed x264
            // param string is used.
            liveConfig.setCodec(BaseEnv.getInstance().getDefaultEncoderType(),
                    "preset=yyveryfast:bframes=2:b-pyramid=none:threads=2:sliced-threads=0:rc-lookahead=0:" +
                            "sync-lookahead=1:mbtree=0:force-cfr=0:me=dia:chroma_me=0:psy=0:b-adapt=0:keyint=72:min-keyint=72:");
        } else {
            LiveConfig serverLiveConfig = MediaEncodeUtils.getLiveConfig(liveConfig.videoLevel);
            Logger2.info(TAG, "setEncoderConfig get server LiveConfig " + serverLiveConfig);
            if (serverLiveConfig != null) {
                liveConfig.setCodec(serverLiveConfig.videoEncoderType, serverLiveConfig.encoderParams);
                liveConfig.setBeautyConfig(serverLiveConfig.beautyParam);
                notifyClients(IMediaClient.class, "onBeautyParamSwitch", new Object[]{serverLiveConfig.useSdkNewBeauty});
            }
            // When isVideoMirror() returns false, software x264 is forced whatever the server
            // chose, and the current encoder params are kept.
            if (!isVideoMirror()) {
                liveConfig.setCodec(VideoCodecType.SOFT_CODEC_X264, liveConfig.encoderParams);
                Logger2.info(TAG, "setEncoderConfig reset to " + liveConfig.videoEncoderType);
            }
            // If the device cannot encode H265, the codec falls back to H264 and the encoder
            // params are cleared.
            if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265 && VideoCodec.getH265Support() != VideoCodec.Support.SUPPORTED) {
                liveConfig.setCodec(VideoCodecType.HARD_CODEC_H264, "");
                Logger2.info(TAG, "setEncoderConfig config hw-h265, but not support! reset to hw-h264!");
            }
        }

        // This check also runs on the debug path, so lianmai and across never encode H265.
        if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265 && (liveConfig.isLianmai() || liveConfig.isAcross())) {
            liveConfig.setCodec(VideoCodecType.HARD_CODEC_H264, liveConfig.encoderParams);
            Logger2.info(TAG, "setEncoderConfig switch hw-h265 to hw-h264 for lianmai");

        }
        // Key 46 marks H265 encoding for the SDK and is reset to 0 for every other codec.
        if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
            liveConfig.sdkMetaData.put((byte) 46, 1);
        } else {
            liveConfig.sdkMetaData.put((byte) 46, 0);
        }
    }

    @Override
    public boolean isSupportedType(LiveConfig.Type type) {
        Logger2.info(TAG, "setLiveType " + type);
        // Returns true only when the type changed, and only then forces a full rebuild.
        boolean needRebuild = liveConfig.type != type;
        liveConfig.type = type;
        if (needRebuild) {
            getCameraConfig(true);
        }
        return needRebuild;
    }

    @Override
    public void setMediaParams(String state, boolean concern) {
        notifyClients(IMediaClient.class, "addChannelMediaAnchorInfoExt", state, concern);
    }


    @Override
    public boolean isPublishing() {
        Logger2.info(TAG, "getIsConneectorLivestate");
        if (streamList != null && streamList.size() > 0) {

            for (int k = 0; k < streamList.size(); k++) {
                // A stream counts only when its connector state and connectorActive are both 1.
                // The first such stream ends the search.
                if (streamList.get(k).getConnectorState() == 1 && streamList.get(k).connectorActive == 1) {
                    Logger2.info(TAG, "getIsConneectorLivestate = " + streamList.get(k).getConnectorState());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCameraOpened() {
        StreamInfo streamInfo = getMainUserGroup();
        if (streamInfo != null && streamInfo.getCameraState() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isMirrored() {
        return mirror;
    }

    @Override
    public void setMirror(boolean isMirror) {
        mirror = isMirror;
    }

    @Override
    public boolean isBeautyEnabled2() {
        return autoResumeEnabled;
    }

    @Override
    public void setBeautyEnabled2(boolean isOpen) {
        autoResumeEnabled = isOpen;
    }

    @Override
    public float getBeautyLevel() {
        return mVolume;
    }

    @Override
    public void setBeautyLevel(float level) {
        mVolume = level;
    }

    @Override
    public void setVideoMode(int mode) {
        mediaEngine.SetVeoMode(mode);
    }

    @Override
    public void pauseLive() {
        mediaEngine.startAudioPreview();
    }

    @Override
    public void resumeLive() {
        mediaEngine.stopAudioPreview();
    }

}

package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.yy.hiidostatis.api.StatisticParams;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.hardwareencoder.core.gles.EncoderGlInfo;
import com.yy.mobile.sdkwrapper.video.base.VideoCodec;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.MediaMetaData.ChannelMetaData;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.LivePreviewView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.media.bratevik.ConstantsProtoWrapper;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.IHandlerCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint({"UseSparseArrays"})
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    private static final String TAG = "MediaCore";
    // Read once when the class loads. Later changes to debug mode are not seen here.
    public static final boolean debugEnabled = AppConfig.getInstance().isDebugMode();

    private int appId = 15013;
    //是否是新广播组
    private boolean isNewBroadCastGroup = true;

    private MediaEngine mediaEngine;

    private boolean supportMediaSvrOptimize;

    private boolean liveActive = false;

    private LiveConfig liveConfig = new LiveConfig();

    private LiveStatInfo liveStatInfo = new LiveStatInfo();

    private long forwardSid = -1;
    private long bottomSid = -1;
    private int forwardLineId = -1;

    private StatisticParams hiidoStatParams = null;

    private boolean isHardwareEncoder = false;

    private WeakReference<LivePreviewView> previewRef;

    private List<YYVideoView> videoViews;
    private List<StreamInfo> streamList;

    private MediaSessionControl mediaHelper;

    // The channel keys are converted with toUserGroupId, and a null key stays a null key. The map
    // holds the same ChannelMetaData objects as liveConfig, so the edits below also change
    // liveConfig.
    void forwardSidChange(int appId, long sid, long subSid, int lineid, boolean start) {
        Logger2.info(TAG,"sidForward : appId=" + appId + " , sid="  + sid + " , subSid="+ lineid + " , start="+start);
        Map<Long, ChannelMetaData> tmpMap = new HashMap<Long, ChannelMetaData>();
        Set<Integer> keys = liveConfig.channelIdToMetaDatas.keySet();
        for (Integer key : keys) {
            tmpMap.put(key == null ? null : toUserGroupId(key), liveConfig.channelIdToMetaDatas.get(key));
        }
        // Start sets keys 83 and 100 to 1. Stop removes 83 and sets 100 to 0.
        if (start) {
            Logger2.info(TAG,"sidForward : updateMetaDataItem[PUBLISHER_APP_RESERVE4,1],updateMetaDataItem[PUBLISHER_MC_POS, 1]");
            setMetaDatasByLong(tmpMap, 83, 1);
            setMetaDatasByLong(tmpMap, 100, 1);
            applyPlayTypeMetadata(tmpMap, true);
        } else {
            Logger2.info(TAG,"sidForward : removeMetaDataItem[PUBLISHER_APP_RESERVE4],updateMetaDataItem[PUBLISHER_MC_POS, 0]");
            setMetaDataLong(tmpMap, 83);
            setMetaDatasByLong(tmpMap, 100, 0);
            applyPlayTypeMetadata(tmpMap, false);
        }
        setExtraVideoQuality(2);
        StringBuilder log = new StringBuilder();
        for (Long key : tmpMap.keySet()) {
            log.append(key).append(" -> ").append(tmpMap.get(key).metaParams).append(";").append(" ");
        }
        Logger2.info(TAG,"sidForward setForwardChannelMetaData: " + log);
        mediaEngine.setForwardChannelMetaData(appId, sid, subSid, tmpMap);
        mediaEngine.sidForward(appId, sid, subSid, lineid, start);
        Logger2.info(TAG,"sidForward : mediaVideo.sidForward(appId, sid, subSid, lineid, start):appid="+appId
                +" ,sid="+sid
                +" ,subSid="+subSid
                +" ,lineid="+lineid
                +" ,start="+start);
        // These are recorded only after both engine calls have returned.
        forwardSid = sid;
        bottomSid = subSid;
        forwardLineId = lineid;
    }

    @Override
    public void setFrontCamera(boolean isFront) {
        Logger2.info(TAG,"[livingResetMetaData]");
        getCameraConfig(true);
        Logger2.info(TAG,"livingResetMetaData updateSdkLiveConfig mIsNewBroadCastGroup:" + isNewBroadCastGroup + ", sdkMetaData:" + liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (liveConfig.channelIdToMetaDatas == null ? "" : liveConfig.channelIdToMetaDatas.keySet()));
        mediaEngine.setExtraMetaData(liveConfig.sdkMetaData);
        // Channel metadata and config 339 are pushed only for a new broadcast group. Code rates
        // are always applied.
        if (isNewBroadCastGroup) {
            Map<Long, ChannelMetaData> tmpMap = new HashMap<Long, ChannelMetaData>();
            for (Integer key : liveConfig.channelIdToMetaDatas.keySet()) {
                if (key == null) {
                    continue;
                }
                ChannelMetaData cmd = liveConfig.channelIdToMetaDatas.get(key);
                setVideoPlayCodeMetaData(cmd.metaParams, liveConfig.isYyConnector(), isFront);
                tmpMap.put(toUserGroupId(key), cmd);
            }
            Logger2.info(TAG, "[livingResetMetaData] tmpMap=" + tmpMap);
            mediaEngine.setChannelMetaData(appId, tmpMap);
            Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
            configs.put(339, 1);
            mediaEngine.setConfigs(appId, configs);
        }
        setCodeRates(liveConfig.mediaConfigs);
    }

    // The given map is sent to the engine as it is, with no null filtering and no key conversion,
    // so its keys must already be user group ids.
    void resetMetaDataWithMap(boolean isFront, Map<Long, ChannelMetaData> metaDatas) {
        Logger2.info(TAG,"[livingResetMetaData]");
        getCameraConfig(true);
        Logger2.info(TAG,"livingResetMetaData updateSdkLiveConfig mIsNewBroadCastGroup:" + isNewBroadCastGroup + ", sdkMetaData:" + liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (liveConfig.channelIdToMetaDatas == null ? "" : liveConfig.channelIdToMetaDatas.keySet()));
        mediaEngine.setExtraMetaData(liveConfig.sdkMetaData);
        if (isNewBroadCastGroup) {
            Logger2.info(TAG, "[livingResetMetaData] tmpMap=" + metaDatas);
            mediaEngine.setChannelMetaData(appId, metaDatas);
            Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
            configs.put(339, 1);
            mediaEngine.setConfigs(appId, configs);
        }
        setCodeRates(liveConfig.mediaConfigs);
    }

    @Override
    public void setFlashEnabled2(boolean isOpen) {
        Logger2.info(TAG,"[livingDoubleCameraChange]");
        getCameraConfig(true);
        Logger2.info(TAG,"livingDoubleCameraChange updateSdkLiveConfig mIsNewBroadCastGroup:" + isNewBroadCastGroup + ", sdkMetaData:" + liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (liveConfig.channelIdToMetaDatas == null ? "" : liveConfig.channelIdToMetaDatas.keySet()));

        mediaEngine.setExtraMetaData(liveConfig.sdkMetaData);

        if (isNewBroadCastGroup) {
            Map<Long, ChannelMetaData> tmpMap = new HashMap<Long, ChannelMetaData>();
            for (Integer key : liveConfig.channelIdToMetaDatas.keySet()) {
                if (key == null) {
                    continue;
                }
                ChannelMetaData cmd = liveConfig.channelIdToMetaDatas.get(key);
                putDoubleStreamFlag(cmd.metaParams, isOpen);
                tmpMap.put(toUserGroupId(key), cmd);
            }
            Logger2.info(TAG, "[livingDoubleCameraChange] tmpMap=" + tmpMap);
            mediaEngine.setChannelMetaData(appId, tmpMap);
            Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
            configs.put(339, 1);
            mediaEngine.setConfigs(appId, configs);
        }
        setCodeRates(liveConfig.mediaConfigs);
    }

    // The key is cast to byte, so keys above 127 wrap, e.g. 200 becomes -56. Values are changed in
    // place, and an empty map does nothing.
    @Override
    public void setMetaDatasByLong(Map<Long, ChannelMetaData> metaDatas, int key, int value) {
        for (Map.Entry<Long, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.put((byte) key, value);
        }
    }

    @Override
    public void setMetaDatasByInt(Map<Integer, ChannelMetaData> metaDatas, int key, int value) {
        for (Map.Entry<Integer, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.put((byte) key, value);
        }

    }

    // Removes the byte-cast key from every entry's params. The entries themselves stay in the map.
    @Override
    public void setMetaDataLong(Map<Long, ChannelMetaData> metaDatas, int key) {
        for (Map.Entry<Long, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.remove((byte) key);
        }

    }

    @Override
    public void setMetaDataInt(Map<Integer, ChannelMetaData> metaDatas, int key) {
        for (Map.Entry<Integer, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.remove((byte) key);
        }

    }

    @Override
    public boolean isConnected() {
        return supportMediaSvrOptimize;
    }

    @Override
    public void setCameraFacing(Boolean isFront) {
        supportMediaSvrOptimize = isFront;
        if (isHardwareEncoding()) {
            YYCamera.getInstance().setCameraFlashMode2(isFront);
        } else {
            if (isFront)
                mediaEngine.setCameraTorchMode(1);
            else
                mediaEngine.setCameraTorchMode(0);

        }
    }



    // ======== Callbacks during live launching =============================================
    public void setVideoLinkConnection(int type) {
        notifyClients(ILiveClient.class, "onVideoLinkConnection");
        Logger2.info(TAG, "onVideoLinkConnection: %d", type);
    }

    public void onProgress(int type) {
        notifyClients(ILiveClient.class, "onVideoLinkConnected");
        Logger2.info(TAG, "onLiveLinkConnected: %d", type);
    }

    public void onBitrate(int type) {
        notifyClients(ILiveClient.class, "onVideoLinkDisConnected");
        Logger2.info(TAG, "onLiveLinkDisconnected: %d", type);
    }

    public void onStreamInfo(LivePreviewView view) {
        Logger2.info(TAG,"onPreviewCreated");
        // Held weakly, so this core does not keep the view alive. onStop and onConnected clear it.
        previewRef = new WeakReference<>(view);
        notifyClients(ILiveClient.class, "onPreviewCreated", view);
        if ( view != null ) {
            hiidoStatParams.put("width", view.getPreviewWidth());
            hiidoStatParams.put("height", view.getPreviewHeight());
        }
    }

    @Override
    public boolean addWaterMark(Bitmap waterMark, int left, int top, ConstantsProtoWrapper.WaterMarkOriginWrapper type) {
        byte[] waterMarkData = bitmapToArgbBytes(waterMark);
        boolean result = mediaEngine.setVideoWaterMarkWithOrigin(waterMarkData, waterMark.getWidth(), waterMark.getHeight(), left, top, type);
        return result;
    }

    /** Converts the bitmap's ARGB pixels to a byte array in R, G, B, A order. */
    public static byte[] bitmapToArgbBytes(Bitmap bitmap) {
        byte[] args_bytes = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        args_bytes = new byte[bitmap.getHeight() * bitmap.getWidth() * 4];

        final int[] mColors = new int[h * w];
        bitmap.getPixels(mColors, 0, w, 0, 0, w, h);

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int color = mColors[i * w + j];
                int index = (i * w + j) * 4;
                args_bytes[index] = (byte) ((color & 0x00FF0000) >> 16 & 0xFF);
                args_bytes[index + 1] = (byte) ((color & 0x0000FF00) >> 8 & 0xFF);
                args_bytes[index + 2] = (byte) (color & 0xFF & 0xFF);
                // The final & 0xFF drops the sign bits that >> 24 copies in when alpha is 0x80 or
                // more.
                args_bytes[index + 3] = (byte) ((color & 0xFF000000) >> 24 & 0xFF);
            }
        }
        return args_bytes;
    }

    public void onStart() {
        Logger2.info(TAG,"onPreviewStartSuccess");
        liveActive = true;
        ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyAllClients(ILiveClient.class, "onPreviewStartSuccess");
    }

    public void onStop() {
        Logger2.info(TAG,"onPreviewStartFailed");
        // A stop clears the preview and marks live as inactive before clients are notified.
        previewRef = null;
        liveActive = false;
        notifyClients(ILiveClient.class, "onPreviewStartFailed");
    }

    public void onConnected() {
        Logger2.info(TAG,"onPreviewStopped");
        previewRef = null;
        liveActive = false;
        notifyClients(ILiveClient.class, "onPreviewStopped");
    }

    public void onFail(ConstantsWrapper.FailReasonWrapper reason, String message) {
        Logger2.info(TAG,"onOpenCameraFailed");
        notifyClients(ILiveClient.class, "onOpenCameraFailed");
    }

    public void onReconnecting() {
        Logger2.info(TAG,"onVideoRecordStarted");
        notifyClients(ILiveClient.class, "onVideoRecordStarted");
    }

    public void onComplete() {
        Logger2.info(TAG,"onVideoRecordStopped");
        notifyClients(ILiveClient.class, "onVideoRecordStopped");
    }

    // Device fields are put only once, when the params object is first created. Per-live fields
    // are overwritten on every call. Must run before onStreamInfo, which writes into
    // hiidoStatParams without a null check.
    private void fillStatParams( LiveConfig liveConfig) {
        if ( hiidoStatParams == null ) {
            hiidoStatParams = new StatisticParams();
            hiidoStatParams.put("platform", 1);
            hiidoStatParams.put("osversion", Build.VERSION.SDK_INT);
            hiidoStatParams.put("yyversion", VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionString());
            hiidoStatParams.put("model", Build.MODEL);
            hiidoStatParams.put("manufacturer", Build.MANUFACTURER);
        }
        hiidoStatParams.put("uid", LoginUtil.getUid());
        hiidoStatParams.put("expwidth", liveConfig.videoWidth);
        hiidoStatParams.put("expheight", liveConfig.videoHeight);
        // The config bitrate is scaled by 1000, e.g. 800 becomes 800000.
        hiidoStatParams.put("expbitrate", liveConfig.videoBitRate * 1000);
        hiidoStatParams.put("expfps", liveConfig.videoFrameRate);
        hiidoStatParams.put("width", liveConfig.videoWidth);
        hiidoStatParams.put("height", liveConfig.videoHeight);
        hiidoStatParams.put("videoquality", liveConfig.videoLevel);
        if (!TextUtils.isEmpty(EncoderGlInfo.glRenderer)) {
            hiidoStatParams.put("glrenderer", EncoderGlInfo.glRenderer);
        }

        // ishardencoder is 2 only when hardware encoding is on and the preference allows it. On
        // the software path it is 1 only for video level 3 with an available H264 encoder. Every
        // other case gives 0.
        int isHardEncoder = 0;
        if (isHardwareEncoding()) {
            final boolean enableHardEncode = PrefUtil.getInstance().getBoolean("pref_enable_hardware_encoder_live", true);
            if (enableHardEncode) {
                isHardEncoder = 2;
                hiidoStatParams.put("codec", VideoCodec.getH264EncoderName());
            } else {
                isHardEncoder = 0;
                hiidoStatParams.put("codec", VideoCodec.getH264EncoderName());
            }
        } else {
            isHardEncoder = (liveConfig.videoLevel == 3 && mediaEngine
                    .isH264EncoderAvailable()) ? 1 : 0;
            hiidoStatParams.put("codec", mediaEngine.getH264EncoderName());
        }
        hiidoStatParams.put("ishardencoder", isHardEncoder);
        hiidoStatParams.put("isprevcrashed", DecodeSupport.isPrevCrashed() ? 1 : 0);

        this.isHardwareEncoder = false;
    }

    // Statistics go out only on every second call. The field isHardwareEncoder is used as the
    // toggle, and fillStatParams resets it to false. After a fill, call 1 only arms the toggle,
    // call 2 sends, call 3 arms it again, call 4 sends.
    private void sendStatistics(int loss, int rtt) {
        if (this.isHardwareEncoder) {
            if (hiidoStatParams != null) {
                if ( isHardwareEncoding() ) {
                    hiidoStatParams.put("bitrate", liveStatInfo.bitrate);
                    hiidoStatParams.put("fps", liveStatInfo.fps);
                }else {
                    hiidoStatParams.put("bitrate", mediaEngine.getActuallyBitrate());
                    hiidoStatParams.put("fps", mediaEngine.getActuallyFps());
                }
                hiidoStatParams.put("lossrate", loss);
                hiidoStatParams.put("rtt", rtt);
                // The renderer name may still be unknown when fillStatParams runs, so it is added
                // here if it was skipped there. It may be added as null.
                if (!hiidoStatParams.containsKey("glrenderer")) {
                    hiidoStatParams.put("glrenderer", EncoderGlInfo.glRenderer);
                }
                IHiidoStatisticCore statCore = (IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                statCore.sendStatistic("mobilelivestatistic", hiidoStatParams);
                if (debugEnabled && !Logger2.isLoggable()) {
                    if (!Logger2.isLoggable()) {
                        Logger2.debug(TAG, "sendHiidoMobileLiveStatistic " + hiidoStatParams);
                    }
                }
                this.isHardwareEncoder = false;
            }
        } else {
            this.isHardwareEncoder = true;
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {

        mediaHelper.setStreamKey(ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
        notifyBroadcastGroupCodeRateInfo(mediaHelper.getRecorder().forwardLineId);

        Logger2.info(TAG,"onJoinChannelSuccess channelInfo.topASid = " + channelInfo.topASid + " channelInfo.topSid = " + channelInfo.topSid + " channelInfo.subSid " + channelInfo.subSid);

        // Unsupported streams are collected first and removed after the loop, so streamList is not
        // changed while it is being indexed.
        List<StreamInfo> illegalStreamList = new ArrayList<>();
        // Here isAutoSubscribe is set when at least one stream fails the app id check.
        boolean isAutoSubscribe = false;

        if (streamList != null && streamList.size() > 0) {
            for (int i = 0; i < streamList.size(); i++) {
                if (!isAppIdSupported(streamList.get(i))) {
                    Logger2.info(TAG,"onJoinChannelSuccess remove streamList i");
                    illegalStreamList.add(streamList.get(i));
                    isAutoSubscribe = true;
                }
            }
            // Publishing is stopped once, all views are released, not only the affected ones, and
            // then publishing restarts. videoViews must be non-null whenever any stream is
            // rejected.
            if (isAutoSubscribe) {
                Logger2.info(TAG,"onJoinChannelSuccess remove stopVideo ");
                stopPublish();
                Logger2.info(TAG,"illegalStreamList = " + illegalStreamList);
                for (StreamInfo streamInfo:illegalStreamList) {
                    streamList.remove(streamInfo);
                }
                for (YYVideoView videoView: videoViews) {
                    releaseVideoWithStream(videoView);
                }
                startPublish();
            }
        }
    }

    private void stopUnsupportedStream(final StreamInfo streamInfo) {
        // Only auto subscribed streams, where autoSubscribe is 1, are stopped. A null stream is
        // ignored.
        if (isAutoSubscribe(streamInfo)) {
            Logger2.info(TAG,"stopAutoSubscribeButNotSupportedAppidStream streamInfo.streamId:"
                    + streamInfo.streamId + " streamInfo.autoSubscribe:" + streamInfo.autoSubscribe);
            mediaEngine.stopVideo(streamInfo.streamKey, streamInfo.streamId);
        }
    }

    private boolean isAutoSubscribe(final StreamInfo streamInfo) {
        return streamInfo != null && streamInfo.autoSubscribe == 1;
    }

    private boolean isAppIdSupported(StreamInfo streamInfo) {
        // Streams are filtered only while in a channel. Outside a channel every stream counts as
        // supported.
        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
            ArrayList<Integer> appIdList = ChannelAppIdConfig.getInstance().getLastAppIds();
            int appid = toAppId(streamInfo.streamKey);
            // An empty app id list skips the app id check. The sub channel check divides by 2^32
            // and rounds to the nearest value, e.g. key 5 * 2^32 + 7 gives 5.
            if (!StringUtils.isEmpty(appIdList) && !appIdList.contains(appid)) {
                Logger2.info(TAG,"isAppIdSupported false");
                return false;
            } else if (Math.round(streamInfo.streamKey / 4.294967296E09) != (int) ICoreManagerBase.getChannelCore().getChannelInfo().subSid) {
                // the high 32 bits of the stream key carry the sub channel id
                Logger2.info(TAG,"isAppIdSupported false");
                return false;
            }
        }
        Logger2.info(TAG,"isAppIdSupported true");
        return true;
    }

    @Override
    public void setSharpen(boolean sharpen) {
        Logger2.info(TAG,"setMediaVideoOrientation " + sharpen);
        mediaHelper.setMute(!sharpen);
    }
}

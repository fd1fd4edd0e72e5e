package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.decoder.VideoDecoderInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.IdUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Integer-keyed HashMaps are used instead of SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    public static final boolean debugEnabled = AppConfig.getInstance().isDebug();

    /**
     * 媒体网关
     */
    private MediaEngine mediaEngine;

    /**
     * 会话控制
     */
    private MediaSessionControl mediaHelper;
    
    /**
     * 当前媒体状态
     */
    private MediaState mediaState;
    
    private boolean autoResumeEnabled = true;
    
    /**
     * 当前音量
     */
    private float mVolume = 1f;

    /**
     * 是否使用新版多码率
     */
    private boolean isNewBroadCastGroup = true;

    /**
     * 是否自动切换多码率
     */
    private boolean autoChangeChannel = false;

    /**
     * -1 means no pending override for setFlashEnabled.
     */
    private int hqSoundLevel = -1;
    private int anchorHQSoundState = 0;

    private List<YYVideoView> videoViews;
    private List<StreamInfo> streamList;

    private HashMap<Long, IYYVideoView.VideoState> videoStateMap;
    private Map<Integer, VideoDecoderInfo> decoderInfoMap;
    /**
     * Keyed by app id, which is the low 32 bits of a combined id.
     */
    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;
    private int hasVideo;

    @Override
    public long getNetworkDelay() {
        // The first stream with streamType 0 wins, and otherwise the entry at index 0 is used
        // whatever its type. The result is the high half of streamCombinedId, or 0 when the list
        // is null or empty or the chosen entry is null.
        if (streamList != null) {
            for (int i = 0; i < streamList.size(); i++) {
                StreamInfo streamInfo = streamList.get(i);
                if (streamInfo != null) {
                    if (streamInfo.streamType == 0) {
                        return extractUserGroupId(streamInfo.streamCombinedId);
                    }
                }
            }
            if (streamList.size() > 0) {
                StreamInfo streamInfo = streamList.get(0);
                if (streamInfo != null) {
                    return extractUserGroupId(streamInfo.streamCombinedId);
                }
            }

        }
        return 0;
    }

    @Override
    public long getStreamId() {
        if (videoViews != null) {
            if (videoViews.size() >= 2) {
                // This only runs with at least two views. It scans from the end, so later entries
                // win, and skips 0 and the channel link core's current uid. Video views are tried
                // first, then type-1 streams, then streams of any type.
                for (int i = videoViews.size() - 1; i >= 0; i--) {
                    YYVideoView yyVideoView = videoViews.get(i);
                    StreamApi stream = yyVideoView.getStream();
                    if (stream != null) {
                        long channelId = extractUserGroupId(stream.getStreamId());
                        if (channelId != 0 && channelId != ICoreManagerBase.getChannelLinkCore().getCurrentUid()) {
                            return channelId;
                        }
                    }
                }
            }
        }
        if (streamList != null) {
            if (streamList.size() >= 2) {
                for (int i = streamList.size() - 1; i >= 0; i--) {
                    StreamInfo streamInfo = streamList.get(i);
                    if (streamInfo != null && streamInfo.streamType == 1 &&
                            extractUserGroupId(streamInfo.streamCombinedId) != 0 &&
                            extractUserGroupId(streamInfo.streamCombinedId) != ICoreManagerBase.getChannelLinkCore().getCurrentUid()) {
                        return extractUserGroupId(streamInfo.streamCombinedId);
                    }
                }
                // This fallback over every stream type is reached only when no type-1 entry
                // qualified.
                for (int i = streamList.size() - 1; i >= 0; i--) {
                    StreamInfo streamInfo = streamList.get(i);
                    if (streamInfo != null && extractUserGroupId(streamInfo.streamCombinedId) != 0 &&
                            extractUserGroupId(streamInfo.streamCombinedId) != ICoreManagerBase.getChannelLinkCore().getCurrentUid()) {
                        return extractUserGroupId(streamInfo.streamCombinedId);
                    }
                }
            }
        }
        return 0;
    }


    @Override
    public long getElapsedTime() {
        if (streamList != null) {
            for (int i = 0; i < streamList.size(); i++) {
                StreamInfo streamInfo = streamList.get(i);
                if (streamInfo != null) {
                    if (streamInfo.streamType == 0) {
                        return streamInfo.streamCombinedId;
                    }
                }
            }
            if (streamList.size() > 0) {
                StreamInfo streamInfo = streamList.get(0);
                if (streamInfo != null) {
                    return streamInfo.streamCombinedId;
                }
            }
        }
        return 0;
    }

    public StreamInfo getMainUserGroup() {
        if (streamList != null) {
            for (int i = 0; i < streamList.size(); i++) {
                if (streamList.get(i) != null && streamList.get(i).streamType == 0) {
                    return streamList.get(i);
                }
            }
            if (streamList.size() > 0) {
                return streamList.get(0);
            }
        }
        return null;
    }

    /**
     * Takes the upper 32 bits of a combined id. The unsigned shift keeps the sign bit from
     * spreading, so 0x0000000500000007 gives 5 and a negative combined id still gives a
     * non-negative result.
     */
    private long extractUserGroupId(long combindId) {
        return combindId >>> 32;
    }

    @Override
    public int getFps() {
        // This returns the low 32 bits of the main combined id, or 0 when no type-0 or type-1
        // stream exists.
        int appId = toAppId(getMainCombinedId());
        Logger.info("MediaCore", "getVideoAppId:" + appId, new Object[0]);
        return appId;
    }

    /**
     * This reads combinedId, not streamCombinedId. Type 0 is tried before type 1, and unlike
     * getMainUserGroup there is no fallback to index 0, so the result is 0 when neither type is
     * present.
     */
    private long getMainCombinedId() {
        if (streamList != null) {
            for (int i = 0; i < streamList.size(); i++) {
                if (streamList.get(i) != null && streamList.get(i).streamType == 0) {
                    return streamList.get(i).combinedId;
                }
            }
        }
        if (streamList != null) {
            for (int i = 0; i < streamList.size(); i++) {
                if (streamList.get(i) != null && streamList.get(i).streamType == 1) {
                    return streamList.get(i).combinedId;
                }
            }
        }
        return 0;
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so 0x0000000500000007 gives 7. Together with
     * extractUserGroupId this splits one long into its two halves.
     */
    private int toAppId(long combinedId) {
        return (int) combinedId;
    }

    @Override
    public void switchCamera() {
        // Resets per-session state and leaves the engine. hqSoundLevel, isNewBroadCastGroup and
        // the cached code rate infos are not touched here.
        hasVideo = 0;
        decoderInfoMap.clear();
        mediaEngine.leave();
        autoResumeEnabled = true;
        mVolume = 1f;
        anchorHQSoundState = 0;
    }

    @Override
    public void setFlashEnabled(boolean isFlashOn) {

        int audioEncodeType = 2; // 默认用此渠道

        // hqSoundLevel is a one-shot override. It is used once and reset to -1, so the next call
        // goes back to the flag. Any value other than 5 or 7, including the default 2, selects the
        // medium-quality scene.
        if (hqSoundLevel == -1) {
            if (isFlashOn) {
                audioEncodeType = 5;
            }
        } else {
            audioEncodeType = hqSoundLevel;
            hqSoundLevel = -1;
        }

        Logger.info("MediaCore", "openMic: audioEncodeType=" + audioEncodeType, new Object[0]);

        switch (audioEncodeType) {
            case 5:
                mediaEngine
                        .setAudioSceneMode(ConstantsWrapper.AudioSceneMode.kAudioSceneNormalDelayNormalFlowHighQualityBroadCast);
                break;
            case 7:
                mediaEngine
                        .setAudioSceneMode(ConstantsWrapper.AudioSceneMode.kAudioSceneNormalDelayNormalFlowSuperHighQualityBroadCast);
                break;
            default:
                mediaEngine
                        .setAudioSceneMode(ConstantsWrapper.AudioSceneMode.kAudioSceneNormalDelayNormalFlowMediumQualityCommon);
                break;
        }
        mediaEngine.openMic();
    }

    @Override
    public void toggleBeauty() {
        mediaEngine.closeMic();
    }

    public void enableNoiseSuppression() {
        mediaEngine.queryMicState();
    }

    private long toUserGroupId(int appId) {
        return IdUtils.toUserGroupId(appId);
    }

    public void setRecording(boolean recording) {
        Logger.info("MediaCore", "setHardwareDecode " + recording, new Object[0]);
        DecodeSupport.checkSupport();
        // Config key 302 holds the flag as 1 or 0, and isRecording reads the same key back.
        setResolution(302, recording ? 1 : 0);
        notifyClients(IMediaClient.class, "onHardwareDecodeChanged", recording);
    }

    @Override
    public boolean isRecording() {
        // Any stored value other than 1 reads as false.
        return mediaEngine.getConfig(302) == 1;
    }

    @Override
    public void setLowLatencyMode(boolean lowLatencyMode) {
        // The hardware-decode check gives only the default. A present config replaces it entirely,
        // and when the result is false nothing is changed.
        boolean softSolutionForLive = !HardwareDecodeUtils.shouldUseHardwareDecode();// 默认不配置用软解
        MobileLiveConfig mobileLiveConfig = ((IConfigCore)ICoreManagerBase.getCore(IConfigCore.class)).getConfigData(MobileLiveConfig.class);
        if (mobileLiveConfig != null) {
            softSolutionForLive = mobileLiveConfig.getData().softSolutionEnabled;// 根据配置文件，使用线上配置
        }
        if (softSolutionForLive) {
            Logger.info("MediaCore", "setSoftSolutionForLive " + lowLatencyMode, new Object[0]);
            setRecording(lowLatencyMode);
        }
    }


    @Override
    public void setResolution(int key, int resolution) {
        Logger.info("MediaCore", "setMediaConfig " + key + ":" + resolution, new Object[0]);
        Map<Integer, Integer> mediaConfig = new HashMap<Integer, Integer>();
        mediaConfig.put(key, resolution);
        // Every call sends a fresh single-entry map under group 0, the same group setCodeRates
        // uses.
        mediaEngine.setConfigs(0, mediaConfig);
    }

    @Override
    public void setCodeRates(Map<Integer, Integer> codeRates) {
        Logger.info("MediaCore", "setMediaConfig " + codeRates, new Object[0]);
        mediaEngine.setConfigs(0, codeRates);
    }


    //获取当前播放的视频清晰度信息
    @Override
    public YYVideoCodeRateInfo getCodeRateInfo() {
        // Lookup order: first the recorder's appId (new broadcast group mode only), then the first
        // video view unless its state is Video_NULL, then the main app id. videoViews must be
        // non-null, and the result may be null.
        YYVideoCodeRateInfo codeRateInfo = null;
        if (isNewBroadCastGroup) {
            codeRateInfo = codeRateInfos.get(mediaHelper.getRecorder().appId);
            if (codeRateInfo != null) {
                return codeRateInfo;
            }
        }
        if (videoViews.size() > 0) {
            YYVideoView yyVideoView = videoViews.get(0);
            if (yyVideoView != null && yyVideoView.getVideoState() != IYYVideoView.VideoState.Video_NULL) {
                return yyVideoView.getVideoCodeRateInfo();
            }
        }
        int mainCombindId = toAppId(getMainCombinedId());
        codeRateInfo = codeRateInfos.get(mainCombindId);
        return codeRateInfo;
    }

    public void setCodeRate(int codeRate) {

        Logger.info("MediaCore", "changeCodeRate codeRate:" + codeRate, new Object[0]);
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
            Logger.info("MediaCore", "changeCodeRateChannelLinkCore ChannelState is No_Channel", new Object[0]);
            return;
        }
        changeCodeRateChannelCore(codeRate, mediaHelper.getRecorder().channelAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
    }

    @Override
    public void setEncodePreset(int level) {
        Logger.info("MediaCore", "changeCodeRateLevel level:" + level + ", mIsNewBroadCastGroup=" + isNewBroadCastGroup, new Object[0]);

        // This runs before the channel check, so it also applies when no channel is joined.
        setMicVolume(level);

        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
            Logger.info("MediaCore", "changeCodeRateLevel ChannelState is No_Channel", new Object[0]);
            return;
        }

        // In new broadcast group mode the preferences are saved even when the size is unsupported.
        // The method returns early only when no config exists for the level.
        if (isNewBroadCastGroup) {
            int channelAppId = mediaHelper.getRecorder().channelAppId;

            BroadCastConfigInfo broadCastConfigInfo = findBroadcastInfoForLevel(level);
            if (broadCastConfigInfo == null) {
                return;
            }
            int codeRate = broadCastConfigInfo.codeRate;
            if (isSizeSupported(channelAppId, broadCastConfigInfo.broadCastId)) {
                YYVideoCodeRateInfo codeRateInfo = codeRateInfos.get(channelAppId);
                if (codeRateInfo != null) {
                    codeRateInfo.state = YYVideoCodeRateInfo.State.Changing;
                    codeRateInfo.targetCodeRate = broadCastConfigInfo.codeRate;
                }
                for (YYVideoView oldVideoView : videoViews) {
                    StreamApi stream = oldVideoView.getStream();
                    if (stream != null) {
                        if (channelAppId == toAppId(stream.getUserGroupId())) {
                            oldVideoView.setVideoState(IYYVideoView.VideoState.Video_Loading);
                        }
                    }
                }
                ICoreManagerBase.notifyCoreClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                autoChangeChannel = true;
            } else {
                Logger.warn("MediaCore", "changeCodeRateLevel error! no VideoBroadCastGroup for appId:" + channelAppId, new Object[0]);
            }

            PrefUtil.getInstance().putInt("pref_last_code_rate_wifi", codeRate);
            // On a mobile network a code rate of 0 is stored as 800 for the traffic preference.
            // changeCodeRateChannelCore and onConnectivityChange follow the same rule.
            if (NetworkUtil.isMobileNetwork(getContext()) && codeRate == 0) {
                PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", 800);
            } else {
                PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", codeRate);
            }

            return;
        }

        YYVideoCodeRateInfo codeRateInfo = getCodeRateInfo();
        if (codeRateInfo == null) {
            return;
        }
        // Each level selects a bitrate band: 1 is [defaultLineId, low], 2 is (low, mid], 3 is
        // (mid, high) and 4 is [high, and up). Every matching rate in the list triggers a change,
        // so the last match wins the preferences. Levels outside 1 to 4 do nothing.
        switch (level) {
            case 1:
                // The raw cast unboxes each element as Integer, so a non-Integer element throws
                // ClassCastException.
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate >= BroadCastGroupManager.defaultLineId &&
                            codeRate <= BroadCastGroupManager.lowBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getRecorder().channelAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }

                break;
            case 2:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate > BroadCastGroupManager.lowBitrateThreshold &&
                            codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getRecorder().channelAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }
                break;
            case 3:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate > BroadCastGroupManager.midBitrateThreshold &&
                            codeRate < BroadCastGroupManager.highBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getRecorder().channelAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }
                break;
            case 4:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getRecorder().channelAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }

                }
                break;
        }
    }

    //切换清晰度
    private void changeCodeRateChannelCore(int codeRate, int appId, ChannelState channelState) {
        Logger.info("MediaCore", "changeCodeRateChannelCore : codeRate=" + codeRate + ", appId=" + appId +
                ", channelState=" + channelState, new Object[0]);
        // Preferences are written even when setOnChangeCodeRate returns early because there is no
        // channel or the rate is unchanged.
        setOnChangeCodeRate(codeRate, appId, channelState);

        PrefUtil.getInstance().putInt("pref_last_code_rate_wifi", codeRate);
        if (NetworkUtil.isMobileNetwork(getContext()) && codeRate == 0) {
            PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", 800);
        } else {
            PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", codeRate);
        }
    }

    private void setOnChangeCodeRate(int codeRate, int appId, ChannelState channelState) {

        Logger.info("MediaCore", "setOnChangeCodeRate : codeRate=" + codeRate +
                " ,appId=" + appId + " ,channelState=" + channelState, new Object[0]);

        if (channelState == ChannelState.No_Channel) {
            Logger.info("MediaCore", "setOnChangeCodeRate ChannelState is No_Channel", new Object[0]);
            return;
        }

        // The call is skipped when the same appId is already at the requested rate.
        if (getCodeRateInfo().appId == appId && getCodeRateInfo().currentCodeRate == codeRate) {
            Logger.info("MediaCore", "setOnChangeCodeRate is same codeRate = " + codeRate, new Object[0]);
            return;
        }
        Logger.info("MediaCore", "setOnChangeCodeRate is start codeRate = " + codeRate + " mIsNewBroadCastGroup = " + isNewBroadCastGroup, new Object[0]);

        // New mode only marks the info as Changing and the matching views as Loading. Legacy mode
        // stops each matching stream and then asks the engine to change rate.
        if (isNewBroadCastGroup) {
            if (isSizeSupported(appId, mapChannelIdToCode(codeRate))) {
                YYVideoCodeRateInfo codeRateInfo = codeRateInfos.get(appId);
                if (codeRateInfo != null) {
                    codeRateInfo.state = YYVideoCodeRateInfo.State.Changing;
                    codeRateInfo.targetCodeRate = codeRate;
                }

                for (YYVideoView oldVideoView : videoViews) {
                    StreamApi stream = oldVideoView.getStream();

                    if (stream != null) {
                        if (appId == toAppId(stream.getUserGroupId())) {
                            oldVideoView.setVideoState(IYYVideoView.VideoState.Video_Loading);
                        }
                    }
                }

                ICoreManagerBase.notifyCoreClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                autoChangeChannel = true;
            } else {
                Logger.warn("MediaCore", "setOnChangeCodeRate error! no VideoBroadCastGroup for appId:" + appId, new Object[0]);
            }
        } else {
            for (YYVideoView oldVideoView : videoViews) {
                StreamApi stream = oldVideoView.getStream();

                if (stream != null) {
                    if (appId == toAppId(stream.getUserGroupId())) {
                        List<StreamApi> stopStreamList = new LinkedList<StreamApi>();
                        stopStreamList.add(stream);
                        // Clients are notified before stopVideo and before the stream is removed,
                        // so the streamList they receive still contains it.
                        ICoreManagerBase.notifyCoreClients(IMediaClient.class, "onActiveStopVideoStream",
                                new Object[]{stopStreamList, streamList, mediaState});

                        mediaEngine.stopVideo(stream.getUserGroupId(), stream.getStreamId());
                        releaseVideoWithStream(oldVideoView);
                        Logger.info("MediaCore", "setOnChangeCodeRate stopVideo stream.userGroupId = " + stream.getUserGroupId() + " stream.streamId = " + stream.getStreamId(), new Object[0]);

                        // The info is created on demand so the view always gets an object that
                        // carries the target rate.
                        YYVideoCodeRateInfo codeRateInfo = codeRateInfos.get(appId);
                        if (codeRateInfo == null) {
                            codeRateInfo = new YYVideoCodeRateInfo();
                            codeRateInfos.put(appId, codeRateInfo);
                            codeRateInfo.appId = appId;
                        }
                        codeRateInfo.state = YYVideoCodeRateInfo.State.Changing;
                        codeRateInfo.targetCodeRate = codeRate;
                        oldVideoView.setVideoCodeRateInfo(codeRateInfo);
                        oldVideoView.setVideoState(IYYVideoView.VideoState.Video_Loading);

                        // Removing the stream here keeps later lookups such as getMainCombinedId
                        // from returning it. videoStateMap is keyed by stream id.
                        streamList.remove(stream);
                        videoStateMap.remove(stream.getStreamId());

                        Logger.info("MediaCore", "setOnChangeCodeRate codeRateInfo:" + codeRateInfo, new Object[0]);

                        IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                        hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), null, 3,
                                ((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentUid(), stream.getStreamId());

                        ICoreManagerBase.notifyCoreClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                    }
                }
            }

            // This runs even when no view matched appId.
            mediaState = MediaState.Start_Video;
            mediaEngine.changeCodeRate(codeRate, appId);
        }

        // This is reached on every path past the same-rate check, in both modes.
        StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).cancel();
    }

    @Override
    public void enableEchoCancel() {
        Logger.info("MediaCore", "onPause", new Object[0]);

        for (YYVideoView videoView : videoViews) {
            if (videoView != null) {
                // Only views that are attached to a containing view are paused.
                if (videoView.getContainView() != null) {
                    videoView.pause();
                }
            }
        }
    }

    @Override
    public void disableEchoCancel() {
        Logger.info("MediaCore", "onResume", new Object[0]);

        for (YYVideoView videoView : videoViews) {
            if (videoView != null) {
                if (videoView.getContainView() != null) {
                    videoView.resume();
                }
            }
        }
        // Resuming also takes the engine out of background audio-only mode.
        setAudioOnly(false);
    }

    @Override
    public void resetAudio() {
        Logger.info("MediaCore", "onStop", new Object[0]);
    }

    public void setAudioOnly(boolean audioOnly) {
        Logger.info("MediaCore", "onAppBackground: " + audioOnly, new Object[0]);
        mediaEngine.onAppBackground(audioOnly);
    }

    @CoreEvent(clientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState lastState, IConnectivityCore.ConnectivityState nowState) {
        if (nowState == IConnectivityCore.ConnectivityState.ConnectedViaWifi) {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                YYVideoCodeRateInfo currentCodeRateInfo = getCodeRateInfo();
                if (debugEnabled && !Logger.isLoggable() && !Logger.isLoggable()) {
                    Logger.debug("MediaCore", "onConnectivityChange " + lastState + " -> " + nowState + ", info:" + currentCodeRateInfo, new Object[0]);
                }
                if (currentCodeRateInfo != null) {
                    // On Wi-Fi, an automatic code rate still at 0 resets the traffic preference to
                    // 800, the same value used for rate 0 on a mobile network.
                    if (currentCodeRateInfo.isAutoCodeRate() && currentCodeRateInfo.currentCodeRate == 0) {
                        PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", 800);
                    }
                }
            }
        }
    }
}

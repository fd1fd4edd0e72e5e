package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import com.yy.hiidostatis.api.StatisticParams;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.hardwareencoder.core.HardwareEncoderRegistry;
import com.yy.mobile.sdkwrapper.video.camera.DecodeConfigHolder;
import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.sdkwrapper.yylive.media.LiveMsgHandler;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.FpsInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoDecoderInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.LivePreviewView;
import com.yy.mobile.statistic.StatisticFacade;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.LiveEventBusHolder;
import com.garvato.core.channel.ChannelAppIdConfig;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.doubledevice.CameraHolder;
import com.garvato.core.pcu.VideoStatisticsData;
import com.garvato.core.pcu.VideoStatisticsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.statistic.VideoEnterStatistic;
import com.garvato.core.statistic.ChannelTimeStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.utils.IHandlerCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 频道媒体逻辑类，包括音频视频。
 */

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements LiveMediaCoreApi, PlayerStatusListener {

    public static final String logTag = "MediaCore";

    public static final String hwEncoderLivePrefKey = "pref_enable_hardware_encoder_live";
    private static final String hwEncoderAvailablePrefKey = "pref_is_hardware_encoder_available";
    private static final String beautyFilterPrefKey = "pref_enable_hardware_encoder_live_beauty_filter";
    private static final long initDelayMillis = 3000L;

    public static final int invalidCode = -1;

    private MobileLiveTranscodingInfo transcodingInfo;
    private boolean needsTranscodeRefresh;

    public static final boolean debugEnabled = AppConfig.getInstance().isDebuggable();

    public static final int enabledFlag = 1;
    public static final int disabledFlag = 0;

    public static final int mainStreamFlag = 1;
    public static final int defaultFlag = 0;

    public static final int primaryDefaultAppId = 15013;
    public static final int secondaryDefaultAppId = 22014;

    public static final int unsetValue = -1;

    public static final int maxRetryCount = 5;

    public static final int priorityLevelTwo = 2;
    public static final int priorityLevelOne = 1;

    public static final int maxStreamCount = 7;

    private int hasVideo;
    private int appId = 15013;
    private CameraHolder doubleDeviceHelper;
    private long lastNotifyTime = 0L;
    private boolean autoResumeEnabled = true;
    private float mVolume = 1.0F;
    private int cameraFacing;
    private boolean isNewBroadCastGroup = true;
    private boolean autoChangeChannel = false;
    private boolean mirror;
    private UiHandler mainHandler;
    private boolean mediaSdkReady;
    private boolean liveActive;
    private LiveConfig liveConfig;
    private LiveStatInfo liveStatInfo;
    private boolean hardwareEncoderAvailable;
    private DecodeConfigHolder cameraSource;
    private AudioFilePlayerWrapper audioFilePlayer;
    private int cropCodeRate;
    private WeakReference<LivePreviewView> previewRef;
    private ArrayList<String> pendingStrings;
    private boolean soundEffectPlaying;
    private Map<Integer, Integer> configValues;
    private Map<Integer, String> configStrings;
    private boolean linkMicEnabled;
    private boolean linkMicMuted;
    private boolean landscape;
    private int audioSourceType;
    private int encodeMode;
    private int bitrateCounter;
    private long forwardSid;
    private long bottomSid;
    private int forwardLineId;
    private int hqSoundLevel;
    private int anchorHQSoundState;
    private VideoFirstHasVideoRunnable pendingStateTask;

    private Runnable autoStopCheckTask = new Runnable() {
        @Override
        public void run() {
            // Fires only when the list exists and is empty; a null list never triggers the notice.
            if (streamList != null && streamList.size() == 0) {
                Logger2.info(logTag, "notify onVideoAutomaticallyStop");
                ((IHandlerCore) ICoreManagerBase.getCore(IHandlerCore.class)).notifyClients(IMediaClient.class, "onVideoAutomaticallyStop", new Object[0]);
            }
        }
    };

    private MediaCore.CodeRateChangeNotifier codeRateTask;
    private int[] currentAppIds;
    private int[] defaultAppIds;
    private int[] primaryAppIds;
    private int[] secondaryAppIds;
    private int[] lowStreamIds;
    private int[] highStreamIds;
    private List<Integer> allowedChannelIds;

    private List<YYVideoView> videoViews;
    private List<StreamInfo> streamList;
    private List<StreamInfo> forbidStreams;
    private HashMap<Long, IYYVideoView.VideoState> videoStateMap;
    private Map<Integer, VideoDecoderInfo> decoderInfoMap;

    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;
    private LongSparseArray<Integer> decoderTypeMap;

    private StatisticParams hiidoStatParams;

    private boolean hwEncoderActive;


    /**
     * One instance is reused; run() reports whatever info was set last, so setCodeRateInfo must
     * come before the task is posted.
     */
    class CodeRateChangeNotifier implements Runnable {
        YYVideoCodeRateInfo codeRateInfo;

        public void setCodeRateInfo(YYVideoCodeRateInfo codeRateInfo) {
            this.codeRateInfo = codeRateInfo;
        }

        @Override
        public void run() {
            MediaCore.this.notifyClients(IMediaClient.class, "onVideoCodeRateChange", new Object[]{this.codeRateInfo});
        }
    }
    @Override
    public VideoStreamInfo getStreamInfo() {
        return getMainUserGroup();
    }

    @Override
    public ILiveConfig getLiveConfig() {
        return getLiveConfig2();
    }

    @Override
    public ILiveConfig getConfigFor(boolean isVertical) {
        return switchOrientation2(isVertical);
    }

    private MediaState mediaState;
    private MediaEngine mediaEngine;
    private EventBus eventBus;
    private MediaSessionControl sessionControl;

    public MediaCore() {
        // Bound to the main looper so delayed tasks such as the hasVideo update run on the UI
        // thread.
        this.mainHandler = new UiHandler(Looper.getMainLooper());
        this.mediaSdkReady = false;
        this.liveActive = false;
        this.liveConfig = new LiveConfig();
        this.liveStatInfo = new LiveStatInfo();
        this.hardwareEncoderAvailable = false;
        this.cropCodeRate = -1;
        this.pendingStrings = new ArrayList();
        this.soundEffectPlaying = false;
        this.configValues = new HashMap();
        this.configStrings = new HashMap();
        this.linkMicEnabled = false;
        this.linkMicMuted = false;
        this.landscape = false;
        this.audioSourceType = -1;
        this.encodeMode = 0;
        this.bitrateCounter = 0;
        this.forwardSid = -1L;
        this.bottomSid = -1L;
        this.forwardLineId = -1;
        this.hqSoundLevel = -1;
        this.anchorHQSoundState = 0;
        this.codeRateTask = new MediaCore.CodeRateChangeNotifier();
        this.primaryAppIds = new int[]{15013, 150131200, 150130800};
        this.secondaryAppIds = new int[]{22014, 22016, 22017};
        this.lowStreamIds = new int[]{22900, 22901, 22902};
        this.highStreamIds = new int[]{22903, 22904, 22905};
        this.allowedChannelIds = new ArrayList();
        this.hiidoStatParams = null;
        this.hwEncoderActive = false;
        Logger2.info(logTag, "MediaCore init");
        // Starts on the low stream ids with the primary ids as default until changed elsewhere.
        this.currentAppIds = this.lowStreamIds;
        this.defaultAppIds = this.primaryAppIds;
        this.videoViews = new LinkedList();
        this.streamList = new ArrayList();
        this.forbidStreams = new ArrayList();
        this.videoStateMap = new HashMap();
        this.decoderInfoMap = new HashMap();
        this.codeRateInfos = new SparseArray();
        this.decoderTypeMap = new LongSparseArray();
        this.mediaState = MediaState.Start_Video;
        this.mediaEngine = MediaEngine.Instance.getInstance();
        this.sessionControl = new BroadCastGroupManager();
        this.eventBus = LiveEventBusHolder.getEventBus();
        // The message handler uses the main looper and the shared event bus, so engine messages
        // reach the subscribers registered below.
        this.mediaEngine.addMsgHandler(new LiveMsgHandler(Looper.getMainLooper(), this.eventBus));
        this.setResolution(305, 15012);
        HardwareDecodeUtils.initHardwareDecode(UriProvider.DECODER_URI);
        PrefUtil.getInstance().remove("pref_last_code_rate_traffic");
        // The core becomes reachable through ICoreManagerBase only after the engine, handler and
        // event bus are set.
        ICoreManagerBase.registerCore(this);
        HardwareEncoderRegistry.register(UriProvider.ENCODER_URI, new HardwareEncoderRegistry.ProviderCallback() {
            @Override
            public long getUserId() {
                return LoginUtil.getUid();
            }
        });
        // Until the delayed task runs, availability comes from the stored preference, false if it
        // was never stored.
        this.hardwareEncoderAvailable = PrefUtil.getInstance().getBoolean("pref_is_hardware_encoder_available", false);
        ((IConfigCore) ICoreManagerBase.getCore(IConfigCore.class)).registerConfig(MobileLiveConfig.class);
        // Encoder setup and the resolution query are deferred 3000 ms, the same value as
        // initDelayMillis, so they do not run inside the constructor.
        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                MediaCore.this.initHardwareEncoderLive();
                MediaEncodeUtils.queryEncoderResolutionConfig();
            }
        }, 3000L);
        // Denoise is only changed in debuggable builds, where it is on for every environment other
        // than Product.
        if (AppConfig.getInstance().isDebuggable()) {
            this.setDenoise(BaseEnv.getEnv().getSvcSetting() != BaseEnv.SvcSetting.Product);
        }

        Map<Integer, Integer> codeRateMap = new HashMap();
        codeRateMap.put(320, 1);
        codeRateMap.put(208, 1);
        codeRateMap.put(201, 2000);
        codeRateMap.put(108, 1000);
        // Read once at construction; a later change in MediaConfigUtils is not picked up here
        // unless the rates are set again.
        codeRateMap.put(333, MediaConfigUtils.getFastPlayHighQualityMode());
        setCodeRates(codeRateMap);
        MediaConfigUtils.queryMediaConfig();
        HardwareDecodeUtils.checkHardwareDecodeIllegalState(false);
        this.setRecording(HardwareDecodeUtils.shouldUseHardwareDecode());
        MediaBroadCastGroupFilter.queryGroupFilterConfig();
        this.mediaEngine.enableGpuRender(false);
        this.setResolution(308, 0);

        // Subscriptions are made last so no handler can run against a partly built core.
        this.initEventBindings();
    }
    private void initEventBindings() {

        this.subscribeViewerStat();
        this.subscribeAudioVolumeInfo();
        this.subscribeDynamicBitrate();
        this.subscribeFirstFrameRender();
        this.subscribeFlvHttpStatus();
        this.subscribeFpsEvents();
        this.subscribeLowDelayMode();
        this.subscribeAudioLinkInfo();
        this.subscribeMediaSdkReady();
        this.subscribeMicStateInfo();
        this.subscribeMediaNoVideoInfo();
        this.subscribeIFrameRequest();
        this.subscribeRtmpPublishStatus();
        this.subscribeBroadCastGroup();
        this.subscribeCodeRateChange();
        this.subscribeVideoCodeRate();
        this.subscribeDecoderInfo();
        this.subscribeVideoLinkInfo();
        this.subscribeHasVideoEvents();
        this.subscribeVideoMetaData();
        this.subscribePublishLoss();
        this.subscribePublishStatus();
        this.subscribeDecodingVideoSize();
        this.subscribeMediaEvents();
        this.subscribeVideoStreamInfo();
        this.subscribeUplinkLossRate();
        this.subscribeViewerLoss();
        this.subscribeStreamStatistics();
        this.subscribeChannelAudioState();
        this.subscribeRtmpServerStatus();
        this.subscribeRtmpMetaData();
        this.subscribeRtmpClientStatus();
        this.subscribeVideoEncodedFrame();
        this.subscribeAnchorBroadcast();
        this.subscribeForwardStatus();
    }

    private void subscribeHasVideoEvents() {
        this.eventBus.observe(VideoDecoderInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoDecoderInfo>() {
            public void accept(@NonNull VideoDecoderInfo info) {
                this.onVideoDecoderInfo(info);
            }

            public void onVideoDecoderInfo(@NonNull VideoDecoderInfo videoDecoderInfo) {
                ((JoinChannelEventStatistic)StatisticFacade.getInstance().getCore(JoinChannelEventStatistic.class)).addEvent("VideoLiveBroadcastNotify", "");
                // Null info is skipped entirely, including onHasVideo and every report below.
                if(videoDecoderInfo != null) {
                    MediaCore.this.onHasVideo(videoDecoderInfo);
                    // This branch reads the hasVideo just recomputed by onHasVideo, so the
                    // enter/time reports go out when no stored entry has video, and the start
                    // reports when one does.
                    if(MediaCore.this.hasVideo != 1) {
                        ((ChannelEnterSampling)StatisticFacade.getInstance().getCore(ChannelEnterSampling.class)).reportEnter();
                        ((ChannelTimeStatistic)StatisticFacade.getInstance().getCore(ChannelTimeStatistic.class)).reportTime();
                        ((ChannelJoinStatistic)StatisticFacade.getInstance().getCore(ChannelJoinStatistic.class)).reportTime();
                    } else {
                        ((IHiidoStatisticCore)CoreFactory.getCore(IHiidoStatisticCore.class)).reportVideoEvent(LoginUtil.getUid(), null, 1, ICoreManagerBase.getLoginInfo().getUid(), 0L);
                        ((ChannelTimeStatistic)StatisticFacade.getInstance().getCore(ChannelTimeStatistic.class)).reportStart();
                        ((VideoEnterStatistic)StatisticFacade.getInstance().getCore(VideoEnterStatistic.class)).reportStat();
                    }
                }

            }
        });
    }

    /**
     * Synchronized so the map update and the hasVideo recompute happen as one step on this
     * instance.
     */
    private synchronized void onHasVideo(VideoDecoderInfo videoDecoderInfo) {
        ArrayList<Integer> supportAppIds = ChannelAppIdConfig.getInstance().getLastAppIds();
        Logger2.info(logTag, "[MediaCore Response] => [onHasVideo] info.appid " + videoDecoderInfo.appId + " subsid  = " + videoDecoderInfo.subSid + " hasVideo = " + videoDecoderInfo.hasVideo + " supportAppIds= " + supportAppIds);
        int currentAppId = videoDecoderInfo.appId;
        // hasVideo is reset before every recompute, so it is 1 only while some stored entry for
        // this subSid reports video. An appId outside the supported list always leaves it 0.
        this.hasVideo = 0;
        // The info is stored and counted when the supported list is empty or contains its appId;
        // otherwise it is only logged.
        boolean isCurrentAppSupported = StringUtils.isEmpty(supportAppIds) || supportAppIds.contains(videoDecoderInfo.appId);
        if(isCurrentAppSupported) {
            // The map is keyed by appId, so a newer info for the same appId replaces the older
            // one. Entries left from other subSids stay in the map but the loop skips them.
            decoderInfoMap.put(videoDecoderInfo.appId, videoDecoderInfo);
            Iterator<Map.Entry<Integer, VideoDecoderInfo>> iterator = decoderInfoMap.entrySet().iterator();

            //查找各应用下最新的hasVideo的状态，有一个为1时，则设置为1
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoDecoderInfo> next = iterator.next();
                VideoDecoderInfo decoderInfo = next.getValue();
                // Only entries with the same subSid as the incoming info count. The first one
                // found with hasVideo == 1 sets hasVideo and replaces the logged appId. Example:
                // info for appId 22014 arrives with hasVideo 0, but a stored 15013 entry for that
                // subSid has hasVideo 1. hasVideo becomes 1 and 15013 is passed on.
                if (decoderInfo != null && decoderInfo.hasVideo == 1 && decoderInfo.subSid == videoDecoderInfo.subSid) {
                    this.hasVideo = 1;
                    currentAppId = decoderInfo.appId;
                    break;
                }
            }
        } else {
            Logger2.info(logTag, "[MediaCore Response] => [onHasVideo] supportAppIds is not appid = " + currentAppId);
        }
        Logger2.info(logTag, "[MediaCore Response] => [onHasVideo] appid " + currentAppId + " subsid  = " + videoDecoderInfo.subSid + " mHasVideo = " + hasVideo);
        scheduleHasVideoUpdate(currentAppId, videoDecoderInfo.subSid, this.isMuted());
    }

    // 延迟通知，新的请求会取消尚未执行的旧通知
    private void scheduleHasVideoUpdate(int appId, long subSid, boolean isMuted) {
        // Debounce: cancelling before posting keeps at most one pending task. Only the last info
        // within 1400 ms is delivered. Example: three infos 500 ms apart deliver only the third,
        // 1400 ms after it arrived.
        if (this.pendingStateTask != null) {
            this.mainHandler.removeCallbacks(this.pendingStateTask);
            this.pendingStateTask = null;
        }
        this.pendingStateTask = this.new VideoFirstHasVideoRunnable(appId, subSid, isMuted);
        this.mainHandler.postDelayed(this.pendingStateTask, 1400L);
    }

    private void subscribeFpsEvents() {
        this.eventBus.observe(FpsInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FpsInfoEvent>() {
            public void accept(@NonNull FpsInfoEvent fpsInfoEvent) {
                this.onFpsInfo(fpsInfoEvent);
            }

            public void onFpsInfo(@NonNull FpsInfoEvent fpsInfoEventArgs) {
                if(MediaCore.debugEnabled && !Logger2.isDebug() && !Logger2.isDebug()) {
                    Logger2.debug(MediaCore.logTag, "onFpsNotify fpsInfoEventArgs = " + fpsInfoEventArgs);
                }

                if(MediaCore.this.streamList != null) {
                    VideoStatisticsData videoStatisticsData;
                    // With exactly one stream the rate is written to rate whatever the streamId.
                    // With several, the stream is matched by streamId: flag 0 goes to rate, flag 1
                    // to rate2, and other flags are ignored.
                    if(MediaCore.this.streamList.size() == 1) {
                        videoStatisticsData = ((VideoStatisticsCore)ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                        // fpsValue arrives scaled by 1000. Example: 25000 becomes "25.00".
                        // String.format uses the default locale, so the decimal separator can
                        // differ.
                        videoStatisticsData.rate = String.format("%.2f", fpsInfoEventArgs.fpsValue / 1000.0F);
                    } else if(MediaCore.this.streamList.size() > 1) {
                        Iterator<StreamInfo> iterator = MediaCore.this.streamList.iterator();

                        while(iterator.hasNext()) {
                            StreamInfo streamInfo = (StreamInfo)iterator.next();
                            if(streamInfo != null && streamInfo.streamId == fpsInfoEventArgs.streamId) {
                                videoStatisticsData = ((VideoStatisticsCore)ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                                if(streamInfo.streamFlag == 0) {
                                    videoStatisticsData.rate = String.format("%.2f", fpsInfoEventArgs.fpsValue / 1000.0F);
                                } else if(streamInfo.streamFlag == 1) {
                                    videoStatisticsData.rate2 = String.format("%.2f", fpsInfoEventArgs.fpsValue / 1000.0F);
                                }
                            }
                        }
                    }

                }
            }
        });
    }

    private void subscribeVideoStreamInfo() {
        this.eventBus.observe(StreamInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<StreamInfo>() {
            public void accept(@NonNull StreamInfo info) {
                this.onStreamInfo(info);
            }

            public void onStreamInfo(@NonNull StreamInfo streamInfo) {
                MediaCore.this.onVideoStreamInfo(streamInfo);
            }
        });
    }

    private void onVideoStreamInfo(@NonNull StreamInfo streamInfo) {
        Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] appId = " + toAppId(streamInfo.userGroupId) + " streamInfo.micPos " + streamInfo.micPos + " streamInfo.streamFlag " + streamInfo.streamFlag + " streamInfo.state = " + streamInfo.state + " streamId = " + streamInfo.streamId + ", userGroupId = " + streamInfo.userGroupId + " publishId = " + streamInfo.publishId + " streamInfo.isConneectorLive =  " + streamInfo.isConnectorLive + " streamInfo.isTransChannelLianMai =  " + streamInfo.isTransChannelLianMai);
        // Order matters: an unsupported appId is checked before the codec. Both paths mark the
        // stream forbidden and skip the state handling below.
        if(!this.isAppIdSupported(streamInfo)) {
            this.stopUnsupportedStream(streamInfo);
            this.updateForbidStreamList(streamInfo, true);
        } else if(streamInfo.videoCodec == 2 && !((LiveFilterCore)ICoreManagerBase.getCore(LiveFilterCore.class)).isAudioFiltered()) {
            Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] drop for not support h265");
            // Only auto-subscribed streams are stopped and reported as a video change; others are
            // just marked forbidden.
            if(streamInfo.autoSubscribe == 1) {
                this.mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] h265 autoSubscribe, stopVideo");
            }

            this.updateForbidStreamList(streamInfo, true);
        } else {
            // extraParams is keyed by Short, so the key must be boxed as a short; an Integer key
            // with the same value would never match.
            if(streamInfo.extraParams.containsKey(Short.valueOf((short) EncodeKeys.KeyIds.HW_ENCODER))) {
                streamInfo.encodeValue = ((Integer)streamInfo.extraParams.get(Short.valueOf((short) EncodeKeys.KeyIds.HW_ENCODER))).intValue();
            }

            // A stream that passes both checks has any earlier forbid entry cleared before its
            // state is handled.
            this.updateForbidStreamList(streamInfo, false);
            // 1 is arrival, 2 is start and 3 is stop; any other state only clears the forbid
            // entry.
            switch(streamInfo.state) {
                case 1:
                    TimingTracker.getInstance().endPhase4();
                    ((JoinChannelEventStatistic)StatisticFacade.getInstance().getCore(JoinChannelEventStatistic.class)).addEvent("VideoStreamInfoNotifyArrive");
                    this.handleVideoStreamArrive(streamInfo);
                    break;
                case 2:
                    ((JoinChannelEventStatistic)StatisticFacade.getInstance().getCore(JoinChannelEventStatistic.class)).addEvent("VideoStreamInfoNotifyStart");
                    this.handleVideoStreamStart(streamInfo);
                    ((IHiidoStatisticCore)CoreFactory.getCore(IHiidoStatisticCore.class)).reportVideoEvent(LoginUtil.getUid(), null, 2, ICoreManagerBase.getLoginInfo().getUid(), streamInfo.streamId);
                    break;
                case 3:
                    this.handleVideoStreamStop(streamInfo);
                    ((IHiidoStatisticCore)CoreFactory.getCore(IHiidoStatisticCore.class)).reportVideoEvent(LoginUtil.getUid(), null, 3, ICoreManagerBase.getLoginInfo().getUid(), streamInfo.streamId);
            }
        }

    }

    private void updateForbidStreamList(StreamInfo streamInfo, boolean forbidVideo) {
        Logger2.info(logTag, "updateForbidStreamList forbid:" + forbidVideo + ", state:" + streamInfo.state);
        // Entries with the same streamId are removed when the stream is allowed, or when it stops
        // even if forbidden. A forbidden stream is added only on state 1 and only once; a
        // forbidden state-2 stream leaves the list as it is.
        if(!forbidVideo || streamInfo.state == 3) {
            for(int index = 0; index < this.forbidStreams.size(); ++index) {
                if(((StreamInfo)this.forbidStreams.get(index)).streamId == streamInfo.streamId) {
                    this.forbidStreams.remove(index);
                }
            }
        } else if(streamInfo.state == 1 && !this.containsStream(this.forbidStreams, streamInfo)) {
            this.forbidStreams.add(streamInfo);
        }

    }


}

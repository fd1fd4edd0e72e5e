/*
 * Bridges the media engine and the app for one channel session, covering both watching and
 * publishing video. Engine events arrive through RxJava subscriptions on the live event bus,
 * observed on the main thread. They update shared state: the ordered stream list, per-stream video
 * states, refused streams, per-app code rate info, and the views that bindVideo pairs with
 * streams. Audience-side resolution and line choice go through a BroadCastGroupManager and end in
 * changeVideoBroadCastGroup. Anchor-side calls rebuild one shared LiveConfig through
 * getCameraConfig and push its metadata and configs to the engine before live starts. Delayed work
 * is posted on a single main-thread handler, which resetVideoState and stopLive clear.
 */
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
import com.yy.mobile.sdkwrapper.yylive.media.event.AudioStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudioVolumeInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.ChannelAudioStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.LineSwitchInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.MicStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.NoVideoInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoCodeRateInfo;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.NetworkUtil;
import com.garvato.core.lebo.ILeboTvClient;
import com.yy.mobile.sdkwrapper.yylive.media.event.AnchorInfo2;
import com.yy.mobile.sdkwrapper.yylive.media.event.CodeRateChangeEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.DecoderInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.DynamicBitrateEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.FlvHttpStatusEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.IFrameRequestEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.LowDelayModeEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.MediaSdkReadyEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.PublishLossEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.PublishStatusEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.PublisherStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.RtmpPublishStatusEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.UplinkLossRateEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoViewerStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.ViewerLossEvent;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.garvato.core.channel.ChannelState;
import com.yy.mobile.sdkwrapper.video.camera.AudioStreamFrame;
import com.yy.mobile.sdkwrapper.yylive.media.event.FirstFrameRenderNotify;
import com.yy.mobile.sdkwrapper.yylive.media.event.ForwardStatusInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.RtmpClientStatusInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.RtmpMetaDataInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.RtmpServerStatusInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.BroadCastGroupNotify;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoEncodedFrameInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoMetaDataInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoSizeInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudienceStreamConfigInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudienceStreamConfigInfo.AppChannelConfig;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudienceStreamConfigInfo.ChannelDetail;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.VideoPlayStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams.ChannelMetaData;
import com.yy.mobile.util.CollectionUtil;
import android.view.SurfaceView;
import com.yy.mobile.sdkwrapper.yylive.media.RecorderListener;
import com.yy.mobile.sdkwrapper.yylive.media.VideoViewHelper;
import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;
import com.garvato.core.media.bratevik.MediaCallbacks;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.statistic.VideoStatistic;
import com.garvato.liveapi.plugincenter.PluginLivePropKey;
import com.yy.mobile.sdkwrapper.yylive.utils.DecodeSupport;
import com.yy.mobile.util.NumberUtil;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;
import android.graphics.Bitmap;
import android.os.Build;
import com.yy.mobile.sdkwrapper.video.base.VideoCodec;
import com.yy.mobile.sdkwrapper.yylive.media.ui.VideoViewApi;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.RootUtil;
import com.garvato.core.mobilelive.MobileLiveTranscodingRsp;
import android.hardware.Camera;
import android.text.TextUtils;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.sdkwrapper.video.camera.CameraHelper;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams;
import com.yy.mobile.util.DateUtil;
import com.yy.mobile.util.VersionUtil;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.yy.mobile.hardwareencoder.core.gles.EncoderGlInfo;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.media.bratevik.ConstantsProtoWrapper;
import com.yy.mobile.sdkwrapper.yylive.media.OnPlayEndListener;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.mobilelive.IMobileLiveClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 频道媒体逻辑类，包括音频视频。
 */

@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements LiveMediaCoreApi, MediaLiveCore, IMediaCoreEXT, PlayerStatusListener {

    public static final String logTag = "MediaCore";

    /**
     * Pref key for the hardware encoder live switch. setVideoMirror, initHardwareEncoderLive and
     * fillStatParams use the same key as a string literal, so renaming it here alone would split
     * the readers from the writers.
     */
    public static final String hwEncoderLivePrefKey = "pref_enable_hardware_encoder_live";
    /**
     * Cached result of the hardware encoder probe. The constructor reads it and
     * initHardwareEncoderLive rewrites it, both through the literal key.
     */
    private static final String hwEncoderAvailablePrefKey = "pref_is_hardware_encoder_available";
    /**
     * Beauty filter switch key. setHardwareEncoding writes it, and isBeautySupported reads it with
     * a default of true.
     */
    private static final String beautyFilterPrefKey = "pref_enable_hardware_encoder_live_beauty_filter";
    /**
     * Equal to the delay the constructor passes as a literal before probing the hardware encoder.
     */
    private static final long initDelayMillis = 3000L;

    public static final int invalidCode = -1;

    /**
     * Transcode layout used to build lian mai and across channel metadata. setTranscodingInfo
     * stores one from outside, and loadTranscodeInfoIfAbsent fills it from a built-in JSON while
     * it is null. applyVideoQuality, releaseMedia and resetVideoState set it back to null, so the
     * next build loads it again.
     */
    private MobileLiveTranscodingInfo transcodingInfo;
    private boolean needsTranscodeRefresh;

    /**
     * Read once when the class loads; later changes to the debuggable flag are not seen here.
     */
    public static final boolean debugEnabled = AppConfig.getInstance().isDebuggable();

    public static final int enabledFlag = 1;
    public static final int disabledFlag = 0;

    public static final int mainStreamFlag = 1;
    public static final int defaultFlag = 0;

    /**
     * The same values that setMobileLiveTestEnv assigns to appId for the non-test and test
     * environments.
     */
    public static final int primaryDefaultAppId = 15013;
    public static final int secondaryDefaultAppId = 22014;

    public static final int unsetValue = -1;

    /**
     * Equal to the retry count that startLive passes to startLiveWithRetry as a literal.
     */
    public static final int maxRetryCount = 5;

    public static final int priorityLevelTwo = 2;
    public static final int priorityLevelOne = 1;

    public static final int maxStreamCount = 7;

    /**
     * Stored as 0 or 1 and read through hasVideo(). onHasVideo sets it from the decoder info map,
     * while the stream arrive, start and stop handlers set it from whether streamList is
     * non-empty, so whichever writer ran last wins.
     */
    private int hasVideo;
    /**
     * App id used when publishing: starting and stopping live, server recording, channel metadata
     * and forward metadata all pass it. setMobileLiveTestEnv switches it together with
     * defaultAppIds and currentAppIds.
     */
    private int appId = 15013;
    /**
     * Created on the first encoded frame and reused afterwards, so every frame posts the same
     * holder object, refilled with that frame's data.
     */
    private CameraHolder doubleDeviceHelper;
    /**
     * Wall-clock millis of the last real live start in startLiveWithRetry, returned by
     * getLiveTime. It is not cleared when live stops.
     */
    private long lastNotifyTime = 0L;
    /**
     * Backs isVrSensorEnabled and setVrSensorEnabled; leave resets it to true.
     */
    private boolean autoResumeEnabled = true;
    /**
     * Backs getVrZoom and setVrZoom; leave resets it to 1.
     */
    private float mVolume = 1.0F;
    /**
     * 1 for the front camera and 0 for the back. switchCamera and startLiveWithRetry write it and
     * isFrontCamera reads it. Delayed restarts pass it back into startLive, so a restart keeps the
     * camera side.
     */
    private int cameraFacing;
    /**
     * Starts true, and resetVideoState sets it back to true; BroadCastGroupNotify updates it.
     * While it is true, SDK code rate lists and code rate change events are dropped and audience
     * stream configs are processed. While it is false, the opposite holds.
     */
    private boolean isNewBroadCastGroup = true;
    /**
     * Set when a code rate or level change is accepted by isSizeSupported in new broadcast group
     * mode; resetVideoState clears it. When it is set, onAudienceStreamConfigInfo runs automatic
     * line selection only for the first config after a reset, and needAutoChangeChannelId can
     * return false.
     */
    private boolean autoChangeChannel = false;
    /**
     * Read through isMirrored. When false, setupEncoderConfig forces software x264, and
     * startLiveWithRetry writes media config 338 as 2 instead of 1 on the hardware path.
     */
    private boolean mirror;
    /**
     * Main-looper handler for every delayed task in this class: has-video notices, the auto-stop
     * check, code rate notices, start retries and the quality-change restart. resetVideoState and
     * stopLive remove all of its callbacks at once, which also cancels pending retries and
     * restarts.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    /**
     * True only while the last MediaSdkReadyEvent had state 0. startLiveWithRetry waits on it, and
     * resetVideoState clears it.
     */
    private boolean mediaSdkReady = false;
    /**
     * Set by onStart after the hardware live start, and cleared by onStop, onConnected and
     * resetVideoState. isStreaming returns it.
     */
    private boolean liveActive = false;
	/**
	 * One shared instance. getCameraConfig rebuilds it in place and the public getters return it,
	 * so callers hold a live reference that later rebuilds change under them.
	 */
	private LiveConfig liveConfig = new LiveConfig();

    /**
     * Holds preview and capture sizes recorded by setLiveVideoEncodeAdjust and setCaptureSize. Its
     * bitrate and fps fields feed the uplink loss log and sendStatistics on the hardware path.
     */
    private LiveStatInfo liveStatInfo = new LiveStatInfo();

    /**
     * Seeded from the cached pref at construction and recomputed by initHardwareEncoderLive after
     * the 3 s delay. isHardwareEncoderAvailable also requires H264 support from MediaEncodeUtils.
     */
    private boolean hardwareEncoderAvailable = false;
    private DecodeConfigHolder cameraSource;
    /**
     * Player for queued sound effects. playNextSoundEffect creates it when needed, and it is
     * dropped 200 ms after stopSoundEffects unless a new effect has started in between.
     */
    private AudioFilePlayerWrapper audioFilePlayer;

    /**
     * The code rate whose value was 1 in the last non-empty SDK code rate map, or -1. A successful
     * change event to this rate is routed to onVideoCropCodeRateChange, and isMirrorEnabled needs
     * it above 0.
     */
    private int cropCodeRate = -1;
    /**
     * Weak reference, so a destroyed preview view can be collected. getLastFrame returns null once
     * the view is gone or the reference is cleared.
     */
    private WeakReference<LivePreviewView> previewRef;
    /**
     * Sound effect queue. Index 0 is the effect playing or about to play, and
     * addAndPlaySoundEffect caps the size at 3.
     */
    private ArrayList<String> pendingStrings = new ArrayList<>();
    /**
     * True from play() until the end callback or stopSoundEffects. playNextSoundEffect does
     * nothing while it is set, which keeps effects to one at a time.
     */
    private boolean soundEffectPlaying = false;

    /** 传给SDK的开播扩展数据 */
    private Map<Integer, Integer> configValues = new HashMap<Integer, Integer>();
    /**
     * String half of the anchor extra data, keyed by the KEY_ constants. refreshExtraBroadcastData
     * rebuilds both maps. setExtraVideoQuality and updateExtraInfo each change one key and then
     * resend both maps.
     */
    private Map<Integer, String> configStrings = new HashMap<Integer, String>();

    /** 为true时，下次重启硬编开播跳过一次预览参数重设 */
    private boolean linkMicEnabled = false;
    /**
     * Second one-shot skip flag for restartHardEncoderLive, set by setDefault. It is checked only
     * when linkMicEnabled is false, and cleared when it causes the skip.
     */
    private boolean linkMicMuted = false;

    /**
     * Orientation for assist or out-device lives, set by the switchOrientation methods. Other live
     * types use liveConfig.landscape instead.
     */
    private boolean landscape = false;
    /**
     * User-selected code rate level behind getUserSelectedLevel and setUserSelectedLevel; -1 means
     * none. changeCodeRateLevel stores it before any other check.
     */
    private int audioSourceType = -1;
    /**
     * Value behind getCurrentAppId, written by isSizeSupported when it accepts a change.
     */
    private int encodeMode = 0;
    /**
     * Value behind getCurrentChannelId, written by isSizeSupported when it accepts a change.
     */
    private int bitrateCounter = 0;
	/**
	 * Sid given to the last forwardSidChange, or -1 before any call. completeSidForwardChannelIds2
	 * resends forward metadata with it.
	 */
	private long forwardSid = -1L;
	/**
	 * Sub sid given to the last forwardSidChange, paired with forwardSid.
	 */
	private long bottomSid = -1L;
    /**
     * Line id from the last forwardSidChange, or -1 before any call. onJoinChannelSuccess passes
     * it to notifyBroadcastGroupCodeRateInfo.
     */
    private int forwardLineId = -1;

    /**
     * -1 means no pending override for openMic.
     */
    private int hqSoundLevel = -1;
    /**
     * Raw state from the last HQ sound query response. getAnchorHQSoundState returns it, and leave
     * resets it to 0.
     */
    private int anchorHQSoundState = 0;
    /**
     * The has-video notice waiting on mainHandler, kept so a newer decoder info can cancel it.
     */
    private VideoFirstHasVideoRunnable pendingStateTask;

    /**
     * Posted after the last stream stops. It checks the list again when it runs, so a stream that
     * arrives during the delay suppresses onVideoAutomaticallyStop.
     */
    private Runnable autoStopCheckTask = new Runnable() {
        @Override
        public void run() {
            if (streamList != null && streamList.size() == 0) {
                Logger2.info(logTag, "notify onVideoAutomaticallyStop");
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IMediaClient.class, "onVideoAutomaticallyStop", new Object[0]);
            }
        }
    };

    /**
     * One notifier object, reused. scheduleCodeRateRevert removes it before posting it again, so
     * several changes within the delay produce one notice carrying the latest info.
     */
    private MediaCore.CodeRateChangeNotifier codeRateTask;
    /**
     * Channel id triple read by index alongside defaultAppIds: findMatchingChannelId maps position
     * i of one array to position i of the other. getWidth returns its first entry for landscape
     * video lines.
     */
    private int[] currentAppIds;
    /**
     * Master channel id triple. Index 0 is the master channel for channel metadata and
     * getMasterChannelId, and getWidth returns it for portrait video lines.
     */
    private int[] defaultAppIds;

    /**
     * The constructor assigns the same values to all four triples again. setMobileLiveTestEnv
     * picks which pair defaultAppIds and currentAppIds point to.
     */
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

    /**
     * Channel ids gathered by recordMultiMicChannelIds. isChannelAllowed consults it only for
     * isLianmai2st configs, and resetVideoState clears it.
     */
    private List<Integer> allowedChannelIds = new ArrayList<>();

    /**
     * Views registered by addVideoViews. In the default case bindVideo pairs view i with stream i,
     * so the order of this list matters.
     */
    private List<YYVideoView> videoViews;
    /**
     * Accepted streams in display order. Arrive handling may insert at index 0 so that a given
     * streamFlag comes first. A stop of the stream at index 0 can trigger a relink of the views.
     */
    private List<StreamInfo> streamList;
    /**
     * Streams that onVideoStreamInfo refused for an unsupported app id or for H265. They are kept
     * so later metadata or an audience config can run onVideoStreamInfo on them again. An accepted
     * notice, or a stop notice, removes them.
     */
    private List<StreamInfo> forbidStreams;
    /**
     * Video state by stream id; a key being present means the stream is wanted. bindVideo binds
     * only streams that have a key, stopVideo clears the map, and startVideo puts Video_Loading
     * back for each listed stream.
     */
    private HashMap<Long, IYYVideoView.VideoState> videoStateMap;
    /**
     * Latest decoder info per app id, scanned by onHasVideo; leave and resetVideoState clear it.
     */
    private Map<Integer, VideoDecoderInfo> decoderInfoMap;

    /**
     * Code rate info per app id. Lists come from SDK notices or, in new broadcast group mode, from
     * the group config. onAudienceStreamConfigInfo clears the map before each rebuild.
     */
    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;
    /**
     * Decoder type per stream id, taken from DecoderInfoEvent. bindVideoWithStream reads it with
     * -1 as the default, and -1 selects createView.
     */
    private LongSparseArray<Integer> decoderTypeMap;

    /**
     * Statistic parameters, created on the first fillStatParams call and reused; the per-start
     * fields are overwritten each time.
     */
    private StatisticParams hiidoStatParams = null;

    private boolean hwEncoderActive;


    /**
     * Runnable posted on mainHandler that sends onVideoCodeRateChange with whatever info was set
     * last, so the info is read when it runs, not when it is posted.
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
    /**
     * Same stream as getMainUserGroup: the first with streamType 0, else the first listed, else
     * null.
     */
    @Override
    public VideoStreamInfo getStreamInfo() {
        return getMainUserGroup();
    }

    /**
     * Non-forced getCameraConfig: liveConfig is rebuilt only when its stored video level differs
     * from getLiveVideoQuality.
     */
    @Override
    public ILiveConfig getLiveConfig() {
        return getLiveConfig2();
    }

    /**
     * Delegates to switchOrientation2, which may rebuild liveConfig and reset the live metadata.
     */
    @Override
    public ILiveConfig getConfigFor(boolean isLandscape) {
        return switchOrientation2(isLandscape);
    }

    /**
     * Whether video should play. startVideo, stopVideo, autoStopVideo, setOnChangeCodeRate and
     * resetVideoState write it; the stream arrive and start handlers check it.
     */
    private MediaState mediaState;
    /**
     * Process-wide engine instance, shared with any other caller of MediaEngine.Instance.
     */
    private MediaEngine mediaEngine;
    private EventBus eventBus;

    /**
     * Wires the engine to the event bus, pushes start-up configs, schedules the hardware encoder
     * probe and subscribes to engine events. Fields are assigned here again with the same defaults
     * as their initializers.
     */
    public MediaCore() {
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
        // Created once; scheduleCodeRateRevert relies on posting this same object again.
        this.codeRateTask = new MediaCore.CodeRateChangeNotifier();
        this.primaryAppIds = new int[]{15013, 150131200, 150130800};
        this.secondaryAppIds = new int[]{22014, 22016, 22017};
        this.lowStreamIds = new int[]{22900, 22901, 22902};
        this.highStreamIds = new int[]{22903, 22904, 22905};
        this.allowedChannelIds = new ArrayList();
        this.hiidoStatParams = null;
        this.hwEncoderActive = false;
        Logger2.info(logTag, "MediaCore init");
        // Defaults to the non-test pairing, the same one setMobileLiveTestEnv(false) selects.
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
        this.mediaHelper = new BroadCastGroupManager();
        // The subscriptions in initEventBindings observe this bus, and the message handler added
        // below is given the same bus.
        this.eventBus = LiveEventBusHolder.getLiveEventBus();
        this.mediaEngine.addMsgHandler(new LiveMsgHandler(Looper.getMainLooper(), this.eventBus));
        this.setMediaConfig(305, 15012);
        HardwareDecodeUtils.initHardwareDecode(UriProvider.DECODER_URI);
        // Removes the mobile-network code rate saved in an earlier run; changeCodeRateLevel,
        // changeCodeRateChannelCore and onConnectivityChange write it again.
        PrefUtil.getInstance().remove("pref_last_code_rate_traffic");
        // Registers with the core manager so the @CoreEvent methods in this class receive client
        // events.
        ICoreManagerBase.addClient(this);
        // The callback reads the login uid at each call, so a later login is reflected.
        HardwareEncoderRegistry.register(UriProvider.ENCODER_URI, new HardwareEncoderRegistry.ProviderCallback() {
            @Override
            public long getUserId() {
                return LoginUtil.getUid();
            }
        });
        // Cached value from an earlier probe, used until the delayed initHardwareEncoderLive
        // replaces it.
        this.hardwareEncoderAvailable = PrefUtil.getInstance().getBoolean("pref_is_hardware_encoder_available", false);
        ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        // Runs on TaskExecutor 3 s after construction, so the encoder probe stays out of the
        // constructor.
        TaskExecutor.executeDelayed(new Runnable() {
            @Override
            public void run() {
                MediaCore.this.initHardwareEncoderLive();
                MediaEncodeUtils.queryEncoderResolutionConfig();
            }
        }, 3000L);
        // The test env is only set in debuggable builds, where it is on for every environment other
        // than Product.
        if (AppConfig.getInstance().isDebuggable()) {
            this.setMobileLiveTestEnv(BaseEnv.getInstance().getSvcSetting() != BaseEnv.SvcSetting.Product);
        }

        // One batch of start-up configs. Key 333 takes its value from MediaConfigUtils; the others
        // are fixed values.
        Map<Integer, Integer> codeRateMap = new HashMap();
        codeRateMap.put(320, 1);
        codeRateMap.put(208, 1);
        codeRateMap.put(201, 2000);
        codeRateMap.put(108, 1000);
        codeRateMap.put(333, MediaConfigUtils.getFastPlayHighQualityMode());
        setMediaConfig(codeRateMap);
        MediaConfigUtils.queryMediaConfig();
        // The illegal-state check runs first, so shouldUseHardwareDecode sees its outcome before
        // the decode mode is set.
        HardwareDecodeUtils.checkHardwareDecodeIllegalState(false);
        this.setHardwareDecode(HardwareDecodeUtils.shouldUseHardwareDecode());
        MediaBroadCastGroupFilter.queryGroupFilterConfig();
        this.mediaEngine.enableGpuRender(false);
        this.setMediaConfig(308, 0);

        // Runs last, because the subscriptions use eventBus and mediaHelper, both assigned above.
        this.initEventBindings();
    }
    /**
     * Registers one observer per engine event type, each switched to the main thread. No
     * Disposable is kept, so the subscriptions last as long as the bus does.
     */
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
        this.subscribeAudienceStreamConfig();
        this.subscribeVideoStreamInfo();
        this.subscribeUplinkLossRate();
        this.subscribeViewerLoss();
        this.subscribePublisherStat();
        this.subscribeChannelAudioState();
        this.subscribeRtmpServerStatus();
        this.subscribeRtmpMetaData();
        this.subscribeRtmpClientStatus();
        this.subscribeVideoEncodedFrame();
        this.subscribeAnchorBroadcast();
        this.subscribeForwardStatus();
    }

    private void subscribeHasVideoEvents() {
        // Counts the notify in the join statistics, then recomputes the flag. If hasVideo is not 1
        // afterwards, enter and join times are reported; if it is 1, a video event and the start
        // of channel time are reported.
        this.eventBus.observe(VideoDecoderInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoDecoderInfo>() {
            public void accept(@NonNull VideoDecoderInfo info) {
                this.onVideoDecoderInfo(info);
            }

            public void onVideoDecoderInfo(@NonNull VideoDecoderInfo videoDecoderInfo) {
                StatisticManager.getInstance().getCore(JoinChannelEventStatistic.class).addEvent("VideoLiveBroadcastNotify", "");
                if(videoDecoderInfo != null) {
                    MediaCore.this.onHasVideo(videoDecoderInfo);
                    if(MediaCore.this.hasVideo != 1) {
                        StatisticManager.getInstance().getCore(ChannelEnterSampling.class).reportEnter();
                        StatisticManager.getInstance().getCore(ChannelTimeStatistic.class).reportTime();
                        StatisticManager.getInstance().getCore(ChannelJoinStatistic.class).reportTime();
                    } else {
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportVideoEvent(LoginUtil.getUid(), null, 1, LoginUtil.getUid(), 0L);
                        StatisticManager.getInstance().getCore(ChannelTimeStatistic.class).reportStart();
                        StatisticManager.getInstance().getCore(VideoEnterStatistic.class).reportStat();
                    }
                }

            }
        });
    }

    /**
     * Recomputes hasVideo from the latest decoder info of each supported app on the same sub
     * channel. For example, with stored infos A (hasVideo 1, subSid 5) and B (hasVideo 0, subSid
     * 5), a new info for B gives hasVideo 1 with A's app id. An info whose app id is not supported
     * leaves hasVideo at 0 and is not stored.
     */
    private synchronized void onHasVideo(VideoDecoderInfo videoDecoderInfo) {
        ArrayList<Integer> supportAppIds = ChannelAppIdConfig.getInstance().getLastAppIds();
        Logger2.info(logTag, "[MediaCore Response] => [onHasVideo] info.appid " + videoDecoderInfo.appId + " subsid  = " + videoDecoderInfo.subSid + " hasVideo = " + videoDecoderInfo.hasVideo + " supportAppIds= " + supportAppIds);
        int currentAppId = videoDecoderInfo.appId;
        this.hasVideo = 0;
        // An empty supported list accepts the app id.
        boolean isCurrentAppSupported = StringUtils.isEmpty(supportAppIds) || supportAppIds.contains(videoDecoderInfo.appId);
        if(isCurrentAppSupported) {
            decoderInfoMap.put(videoDecoderInfo.appId, videoDecoderInfo);
            Iterator<Map.Entry<Integer, VideoDecoderInfo>> iterator = decoderInfoMap.entrySet().iterator();

            //查找各应用下最新的hasVideo的状态，有一个为1时，则设置为1
            while (iterator.hasNext()) {
                Map.Entry<Integer, VideoDecoderInfo> next = iterator.next();
                VideoDecoderInfo decoderInfo = next.getValue();
                // The first stored entry with video on this sub channel wins; HashMap order
                // decides which one if several qualify.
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
        scheduleHasVideoUpdate(currentAppId, videoDecoderInfo.subSid, this.hasVideo());
    }

    // 延迟通知，新的请求会取消尚未执行的旧通知
    private void scheduleHasVideoUpdate(int appId, long subSid, boolean isMuted) {
        if (this.pendingStateTask != null) {
            this.mainHandler.removeCallbacks(this.pendingStateTask);
            this.pendingStateTask = null;
        }
        this.pendingStateTask = this.new VideoFirstHasVideoRunnable(appId, subSid, isMuted);
        // The runnable reports hasVideo() as it stands when it runs 1.4 s later. The flag captured
        // here only reaches its log line.
        this.mainHandler.postDelayed(this.pendingStateTask, 1400L);
    }

    private void subscribeFpsEvents() {
        this.eventBus.observe(FpsInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FpsInfoEvent>() {
            public void accept(@NonNull FpsInfoEvent fpsInfoEvent) {
                this.onFpsInfo(fpsInfoEvent);
            }

            // Updates the frame rate text in video statistics, dividing by 1000 and keeping two
            // decimals, so 24500 becomes 24.50. With one stream the value goes to rate. With
            // several, the stream with the matching id writes rate for streamFlag 0 and rate2 for
            // streamFlag 1.
            public void onFpsInfo(@NonNull FpsInfoEvent fpsInfoEventArgs) {
                if(MediaCore.debugEnabled && !Logger2.isDebug() && !Logger2.isDebug()) {
                    Logger2.debug(MediaCore.logTag, "onFpsNotify fpsInfoEventArgs = " + fpsInfoEventArgs);
                }

                // With no stream list there is nothing to update.
                if(MediaCore.this.streamList != null) {
                    VideoStatisticsData videoStatisticsData;
                    if(MediaCore.this.streamList.size() == 1) {
                        videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
                        videoStatisticsData.rate = String.format("%.2f", fpsInfoEventArgs.fpsValue / 1000.0F);
                    } else if(MediaCore.this.streamList.size() > 1) {
                        Iterator<StreamInfo> iterator = MediaCore.this.streamList.iterator();

                        while(iterator.hasNext()) {
                            StreamInfo streamInfo = iterator.next();
                            if(streamInfo != null && streamInfo.streamId == fpsInfoEventArgs.streamId) {
                                videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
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

    /**
     * Decides whether a stream notice is refused or handled. An unsupported app id is stopped if
     * auto-subscribed and then refused. An H265 stream (videoCodec 2) is refused unless
     * isAudioFiltered is true. Other notices are accepted and dispatched by state. Refused streams
     * come back through here when their metadata or audience config changes.
     */
    private void onVideoStreamInfo(@NonNull StreamInfo streamInfo) {
        Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] appId = " + toAppId(streamInfo.userGroupId) + " streamInfo.micPos " + streamInfo.micPos + " streamInfo.streamFlag " + streamInfo.streamFlag + " streamInfo.state = " + streamInfo.state + " streamId = " + streamInfo.streamId + ", userGroupId = " + streamInfo.userGroupId + " publishId = " + streamInfo.publishId + " streamInfo.isConneectorLive =  " + streamInfo.isConnectorLive + " streamInfo.isTransChannelLianMai =  " + streamInfo.isTransChannelLianMai);
        if(!this.isAppIdSupported(streamInfo)) {
            this.stopUnsupportedStream(streamInfo);
            this.updateForbidStreamList(streamInfo, true);
        } else if(streamInfo.videoCodec == 2 && !ICoreManagerBase.getCore(LiveFilterCore.class).isAudioFiltered()) {
            Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] drop for not support h265");
            if(streamInfo.autoSubscribe == 1) {
                this.mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                Logger2.info(logTag, "[MediaCore Response] => [onVideoStreamInfoNotify] h265 autoSubscribe, stopVideo");
            }

            this.updateForbidStreamList(streamInfo, true);
        } else {
            // Copies the hardware encoder extra param into encodeValue before the stream is stored
            // or handed to clients.
            if(streamInfo.extraParams.containsKey(Short.valueOf((short) EncodeKeys.KeyIds.HW_ENCODER))) {
                streamInfo.encodeValue = ((Integer)streamInfo.extraParams.get(Short.valueOf((short) EncodeKeys.KeyIds.HW_ENCODER))).intValue();
            }

            this.updateForbidStreamList(streamInfo, false);
            // State 1 is arrive, 2 is start, 3 is stop. Other states only have their forbid entry
            // removed.
            switch(streamInfo.state) {
                case 1:
                    TimingTracker.getInstance().endPhase4();
                    StatisticManager.getInstance().getCore(JoinChannelEventStatistic.class).addEvent("VideoStreamInfoNotifyArrive");
                    this.handleVideoStreamArrive(streamInfo);
                    break;
                case 2:
                    StatisticManager.getInstance().getCore(JoinChannelEventStatistic.class).addEvent("VideoStreamInfoNotifyStart");
                    this.handleVideoStreamStart(streamInfo);
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportVideoEvent(LoginUtil.getUid(), null, 2, LoginUtil.getUid(), streamInfo.streamId);
                    break;
                case 3:
                    this.handleVideoStreamStop(streamInfo);
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportVideoEvent(LoginUtil.getUid(), null, 3, LoginUtil.getUid(), streamInfo.streamId);
            }
        }

    }

    /**
     * Keeps forbidStreams in step with notices. An accepted notice, or a stop of a refused stream,
     * removes entries with that stream id. A refused arrive adds the stream once, and a refused
     * start changes nothing.
     */
    private void updateForbidStreamList(StreamInfo streamInfo, boolean forbidVideo) {
        Logger2.info(logTag, "updateForbidStreamList forbid:" + forbidVideo + ", state:" + streamInfo.state);
        if(!forbidVideo || streamInfo.state == 3) {
            for(int index = 0; index < this.forbidStreams.size(); ++index) {
                if(this.forbidStreams.get(index).streamId == streamInfo.streamId) {
                    this.forbidStreams.remove(index);
                }
            }
        } else if(streamInfo.state == 1 && !this.containsStream(this.forbidStreams, streamInfo)) {
            this.forbidStreams.add(streamInfo);
        }

    }
    /**
     * Delay before the auto-stop check once the last stream stops; CHECK_DELAY_MIRROR replaces it
     * when isMirrorEnabled returns true.
     */
    private static final long CHECK_DELAY = 1500;
    private static final long CHECK_DELAY_MIRROR = 3000;
    /**
     * Holds the audience line and broadcast group state read throughout: the video line message,
     * current group, line rotation and orientation.
     */
    private BroadCastGroupManager mediaHelper;

    /**
     * Volume info goes to clients unchanged.
     */
    private void subscribeAudioVolumeInfo() {
        this.eventBus.register(AudioVolumeInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AudioVolumeInfo>() {

            public void accept(@NonNull AudioVolumeInfo audioVolumeInfo) {
                onAudioVolumeInfo(audioVolumeInfo);
            }

            public void onAudioVolumeInfo(@NonNull AudioVolumeInfo audioVolumeInfo) {
                MediaCore.this.notifyClients(IMediaClient.class, "onAudioVolumeInfoNotity", audioVolumeInfo);
            }
        });
    }

    /**
     * Mic state info goes to clients unchanged.
     */
    private void subscribeMicStateInfo() {
        this.eventBus.register(MicStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MicStateInfo>() {

            public void accept(@NonNull MicStateInfo micStateInfo) {
                onMicStateInfo(micStateInfo);
            }

            public void onMicStateInfo(@NonNull MicStateInfo micStateInfo) {
                MediaCore.this.notifyClients(IMediaClient.class, "onMicStateInfoNotify", micStateInfo);
            }
        });
    }

    /**
     * Maps the link state to live client notices. States 0 and 1 first apply the broadcast group
     * change; then 0 sends onVideoLinkConnection, 1 sends onVideoLinkConnected and 2 sends
     * onVideoLinkDisConnected. Other states are only logged and counted.
     */
    private void subscribeVideoLinkInfo() {
        this.eventBus.register(LineSwitchInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LineSwitchInfo>() {

            public void accept(@NonNull LineSwitchInfo lineSwitchInfo) {
                onVideoLinkInfo(lineSwitchInfo);
            }

            public void onVideoLinkInfo(@NonNull LineSwitchInfo lineSwitchInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoLinkInfoNotify] state:" + lineSwitchInfo.state + " appId = " + lineSwitchInfo.appId + ", channelId:" + lineSwitchInfo.channelId + ", server = " + NetworkUtil.ipToString(lineSwitchInfo.serverIp) + ":" + lineSwitchInfo.serverPort, new Object[0]);
                StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).addEvent("VideoLinkInfoNotify", lineSwitchInfo.state + "");
                switch (lineSwitchInfo.state) {
                    case 0:
                        MediaCore.this.handleBroadcastGroupChange(lineSwitchInfo);
                        MediaCore.this.setVideoLinkConnection(lineSwitchInfo.appId);
                        return;
                    case 1:
                        MediaCore.this.handleBroadcastGroupChange(lineSwitchInfo);
                        MediaCore.this.onProgress(lineSwitchInfo.appId);
                        return;
                    case 2:
                        MediaCore.this.onBitrate(lineSwitchInfo.appId);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    private void handleBroadcastGroupChange(LineSwitchInfo lineSwitchInfo) {
        // Acts only while isNewBroadCastGroup is set. This method does not clear the flag, so each
        // state 0 or 1 event repeats setCurrentBroadCast while it stays set.
        if (this.isNewBroadCastGroup) {
            Logger2.info("MediaCore", "onBroadCastGroupChange appId = " + lineSwitchInfo.appId + ", channelId:" + lineSwitchInfo.channelId + ", state:" + lineSwitchInfo.state + ", server = " + NetworkUtil.ipToString(lineSwitchInfo.serverIp) + ":" + lineSwitchInfo.serverPort, new Object[0]);
            // The new line is applied first, so the fake code rate notice that follows reads the
            // updated video line message.
            this.mediaHelper.setCurrentBroadCast(lineSwitchInfo);
            notifyBroadcastGroupCodeRateInfo(lineSwitchInfo.appId);
        }
    }

    /**
     * Logs the audio link state and server address. The switch has no case, so nothing else
     * happens.
     */
    private void subscribeAudioLinkInfo() {
        this.eventBus.register(ChannelAudioStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelAudioStateInfo>() {

            public void accept(@NonNull ChannelAudioStateInfo channelAudioStateInfo) {
                onAudioLinkInfo(channelAudioStateInfo);
            }

            public void onAudioLinkInfo(@NonNull ChannelAudioStateInfo mediaLinkInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onAudioLinkInfoNotity] mediaLinkInfo.state = " + mediaLinkInfo.state + ", server = " + NetworkUtil.ipToString(mediaLinkInfo.serverIp) + ":" + mediaLinkInfo.serverPort, new Object[0]);
                switch (mediaLinkInfo.state) {
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Clients are notified before the join statistic records the state and endIfComplete is
     * called.
     */
    private void subscribeChannelAudioState() {
        this.eventBus.register(AudioStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AudioStateInfo>() {

            public void accept(@NonNull AudioStateInfo channelAudioStateInfo) {
                onChannelAudioState(channelAudioStateInfo);
            }

            public void onChannelAudioState(@NonNull AudioStateInfo channelAudioStateInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onChannelAudioStateNotify] channelAudioStateInfo.state = " + channelAudioStateInfo.state, new Object[0]);
                MediaCore.this.notifyClients(IMediaClient.class, "onChannelMediaAudioStateNotify", channelAudioStateInfo);
                StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).addEvent("AudioStateNotify", channelAudioStateInfo.state + "");
                StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).endIfComplete();
            }
        });
    }

    /**
     * The no-video reason goes to clients unchanged after logging.
     */
    private void subscribeMediaNoVideoInfo() {
        this.eventBus.register(NoVideoInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NoVideoInfoEvent>() {

            public void accept(@NonNull NoVideoInfoEvent noVideoInfo) {
                onMediaNoVideoInfo(noVideoInfo);
            }

            public void onMediaNoVideoInfo(@NonNull NoVideoInfoEvent noVideoInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onMediaNoVideoInfo] noVideoInfo.reason = " + noVideoInfo.reason, new Object[0]);
                MediaCore.this.notifyClients(IMediaClient.class, "onChannelMediaNoVideoInfo", noVideoInfo);
            }
        });
    }

    /**
     * In new broadcast group mode, lists come from notifyBroadcastGroupCodeRateInfo instead, so
     * SDK lists are dropped. Otherwise parseCodeRateMap splits the map, updating cropCodeRate,
     * before the list is stored.
     */
    private void subscribeVideoCodeRate() {
        this.eventBus.register(VideoCodeRateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoCodeRateInfo>() {

            public void accept(@NonNull VideoCodeRateInfo videoCodeRateInfo) {
                onVideoCodeRate(videoCodeRateInfo);
            }

            public void onVideoCodeRate(@NonNull VideoCodeRateInfo videoCodeRateInfo) {
                if (MediaCore.this.isNewBroadCastGroup) {
                    Logger2.warn("MediaCore", "onVideoCodeRateNotify mIsNewBroadCastGroup:" + MediaCore.this.isNewBroadCastGroup + " ignore!", new Object[0]);
                    return;
                }
                MediaCore.this.handleVideoCodeRateNotify(videoCodeRateInfo.codeRateType, MediaCore.this.parseCodeRateMap(videoCodeRateInfo.codeRateMap));
            }
        });
    }

    // True if the list already holds a stream with the same id.
    private boolean containsStream(List<StreamInfo> list, StreamInfo streamInfo) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).streamId == streamInfo.streamId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Checks streamList by stream id alone; forbidStreams is not searched.
     */
    private boolean isStreamExist(long streamId) {
        for (StreamInfo streamInfo : this.streamList) {
            if (streamInfo.streamId == streamId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a newly arrived stream, then starts or stops it depending on mediaState. A stream id
     * already listed is ignored. In connector live a flag-1 stream joining a lone flag-0 stream
     * goes to the front; outside it, a flag-0 stream joining a lone flag-1 stream goes to the
     * front. Other arrivals are appended. Statistics take resolution from the first stream and
     * resolution2 from the second.
     */
    private void handleVideoStreamArrive(StreamInfo streamInfo) {
        Logger2.info("MediaCore", "#notifyClients ILeboTvClient onVideoStreamArrive", new Object[0]);
        // onAfreshProjectionScreen is sent before the duplicate check, so it also goes out for
        // repeated arrive notices.
        notifyClients(ILeboTvClient.class, "onAfreshProjectionScreen", new Object[0]);
        Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] mediaState = " + this.mediaState + " streamInfo = " + streamInfo, new Object[0]);
        long userGroupId = streamInfo.userGroupId;
        long streamId = streamInfo.streamId;
        if (isStreamExist(streamId)) {
            Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [isStreamExist] streamId = " + streamId + " is exist", new Object[0]);
        } else {
            // Marks the stream as arrived; start and stop set 2 and 3 later.
            streamInfo.mediaState = 1;
            // An existing state is kept, so a Video_Start from an earlier start notice stays.
            // bindVideo needs a key here to bind the stream.
            if (!this.videoStateMap.containsKey(Long.valueOf(streamId))) {
                this.videoStateMap.put(Long.valueOf(streamId), IYYVideoView.VideoState.Video_Loading);
            }
            // Connector ordering applies if any listed stream is an active connector, or if this
            // stream is a connector stream with streamFlag 1.
            if (isConnectorLive() || (streamInfo.isConnectorLive() == 1 && streamInfo.streamFlag == 1)) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.getIsConneectorLive() = " + streamInfo.isConnectorLive(), new Object[0]);
                // Example: list [A with flag 0] plus new B with flag 1 gives [B, A], with B's size
                // stored as resolution and second set to 1.
                if (this.streamList.size() == 1 && this.streamList.get(0).streamFlag == 0 && streamInfo.streamFlag == 1) {
                    this.streamList.add(0, streamInfo);
                    VideoStatisticsData videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
                    videoStatisticsData.resolution = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData.second = "1";
                    Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [streamInfo is this second] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
                } else {
                    this.streamList.add(streamInfo);
                    VideoStatisticsData videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
                    if (this.streamList.size() > 1) {
                        videoStatisticsData.resolution2 = streamInfo.width + "_" + streamInfo.height;
                        videoStatisticsData.second = "1";
                    } else {
                        videoStatisticsData.resolution = streamInfo.width + "_" + streamInfo.height;
                        videoStatisticsData.second = "0";
                    }
                    Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
                }
            } else if (this.streamList.size() == 1 && this.streamList.get(0).streamFlag == 1 && streamInfo.streamFlag == 0) {
                this.streamList.add(0, streamInfo);
                VideoStatisticsData videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
                videoStatisticsData.resolution = streamInfo.width + "_" + streamInfo.height;
                videoStatisticsData.second = "1";
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [streamInfo is this second] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
            } else {
                this.streamList.add(streamInfo);
                VideoStatisticsData videoStatisticsData = ICoreManagerBase.getCore(VideoStatisticsCore.class).getVideoStatisticsData();
                if (this.streamList.size() > 1) {
                    videoStatisticsData.resolution2 = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData.second = "1";
                } else {
                    videoStatisticsData.resolution = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData.second = "0";
                }
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
            }
            // Recomputed from the list, so it is 1 here whatever onHasVideo computed earlier.
            this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
            ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoArrive", new Object[]{streamInfo, this.streamList});
            bindVideo();
            // While video is wanted the stream is started. Otherwise an auto-subscribed stream is
            // stopped, and any other stream is left as it is.
            if (this.mediaState == MediaState.Start_Video) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive startVideo] streamInfo streamId = " + streamInfo.streamId + ", userGroupId = " + streamInfo.userGroupId + " publishId = " + streamInfo.publishId + " streamFlag = " + streamInfo.streamFlag + " streamInfo.audoSubscribe = " + streamInfo.autoSubscribe, new Object[0]);
                this.mediaEngine.startVideo(userGroupId, streamId);
                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
            } else if (streamInfo.autoSubscribe == 1) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive stopVideo] mediaState:" + this.mediaState + ", autoSubscribe:" + streamInfo.autoSubscribe + " streamInfo streamId: " + streamInfo.streamId, new Object[0]);
                this.mediaEngine.stopVideo(userGroupId, streamId);
                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
            }
        }
    }

    /**
     * Marks a listed stream as started; it is ignored unless mediaState is Start_Video. Entries
     * match on both stream id and user group id. A start for an unlisted stream still sets
     * Video_Start and notifies, but updates no entry.
     */
    private void handleVideoStreamStart(StreamInfo streamInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("[MediaCore Response] => [onVideoStreamStart] mediaState = ");
        sb.append(this.mediaState);
        sb.append(" streams.size= ");
        sb.append(this.streamList != null ? (Object) Integer.valueOf(this.streamList.size()) : "");
        sb.append(" streamInfo streamId = ");
        sb.append(streamInfo.streamId);
        sb.append(", userGroupId = ");
        sb.append(streamInfo.userGroupId);
        sb.append(" publishId = ");
        sb.append(streamInfo.publishId);
        sb.append(" streamFlag = ");
        sb.append(streamInfo.streamFlag);
        Logger2.info("MediaCore", sb.toString(), new Object[0]);
        if (this.mediaState != MediaState.Start_Video) {
            Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamStart] is return  mediaState = " + this.mediaState, new Object[0]);
            return;
        }
        // Video_Start replaces Video_Loading, and bindVideo passes this state to the bound view.
        this.videoStateMap.put(Long.valueOf(streamInfo.streamId), IYYVideoView.VideoState.Video_Start);
        this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
        for (StreamInfo streamInfo2 : this.streamList) {
            if (streamInfo2 != null && streamInfo2.streamId == streamInfo.streamId && streamInfo2.userGroupId == streamInfo.userGroupId) {
                streamInfo2.update(streamInfo);
                streamInfo2.mediaState = 2;
            }
        }
        ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoStart", new Object[]{streamInfo, this.streamList});
        bindVideo();
        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
        // Records first video for the enter sampling statistic.
        StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class).setFirstVideo(true, 0);
    }

    /**
     * Removes a stopped stream and rebinds views; unknown ids are ignored. If the stopped stream
     * was at index 0 and hardware decode is on (config 302 equal to 1), the remaining views are
     * relinked through checkStreamLinkState. When the list becomes empty, an auto-stop check is
     * scheduled.
     */
    private void handleVideoStreamStop(StreamInfo streamInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("[MediaCore Response] => [onVideoStreamStop] streams.size = ");
        sb.append(this.streamList != null ? (Object) Integer.valueOf(this.streamList.size()) : "null");
        sb.append(" streamInfo streamId = ");
        sb.append(streamInfo.streamId);
        sb.append(", userGroupId = ");
        sb.append(streamInfo.userGroupId);
        sb.append(" publishId = ");
        sb.append(streamInfo.publishId);
        sb.append(" streamFlag = ");
        sb.append(streamInfo.streamFlag);
        Logger2.info("MediaCore", sb.toString(), new Object[0]);
        if (!isStreamExist(streamInfo.streamId)) {
            Logger2.info("MediaCore", "[onVideoStreamStop] streamList not contain " + streamInfo.streamId, new Object[0]);
            return;
        }
        for (StreamInfo streamInfo2 : this.streamList) {
            if (streamInfo2 != null && streamInfo2.streamId == streamInfo.streamId && streamInfo2.userGroupId == streamInfo.userGroupId) {
                streamInfo2.update(streamInfo);
                streamInfo2.mediaState = 3;
            }
        }
        // Clients hear of the stop before the stream leaves the list and the views are rebound.
        ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoStop", new Object[]{streamInfo});
        this.videoStateMap.remove(Long.valueOf(streamInfo.streamId));
        // Read before removal, because index 0 changes once the stream is gone.
        boolean isCurrentStream = this.streamList.size() > 0 && this.streamList.get(0).streamId == streamInfo.streamId;
        removeStreamById(streamInfo.streamId);
        bindVideo();
        if (isCurrentStream && this.mediaEngine.getConfig(302) == 1) {
            checkStreamLinkState();
        }
        this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
        Logger2.info("MediaCore", "[onVideoStreamStop] streamList  " + this.streamList.size(), new Object[0]);
        if (this.streamList != null && this.streamList.size() == 0) {
            // Removed first so only one check is pending. The delay is 3 s when crop video is
            // active and 1.5 s otherwise.
            this.mainHandler.removeCallbacks(this.autoStopCheckTask);
            this.mainHandler.postDelayed(this.autoStopCheckTask, isMirrorEnabled() ? CHECK_DELAY_MIRROR : CHECK_DELAY);
        }
    }

    /**
     * Removes the first entry with the id and stops there.
     */
    private void removeStreamById(long streamId) {
        for (int i = 0; i < this.streamList.size(); i++) {
            if (this.streamList.get(i).streamId == streamId) {
                Logger2.info("MediaCore", "[MediaCore Response] => [removeSteamById]  remove steam by id : " + streamId, new Object[0]);
                this.streamList.remove(i);
                return;
            }
        }
    }

    /**
     * Stores a copy of the code rate list for an app and tells clients. A null or empty list is
     * ignored, so the previous list stays. The info object is reused per app, so state and
     * codeRate from earlier changes remain on it.
     */
    private void handleVideoCodeRateNotify(int appId, List<Integer> codeRateMap) {
        Logger2.info("MediaCore", "onVideoCodeRateNotify appid:" + appId + ", codeRateList:" + codeRateMap);
        if (codeRateMap != null && codeRateMap.size() > 0) {
            YYVideoCodeRateInfo codeRateInfo = codeRateInfos.get(appId);
            if (codeRateInfo == null) {
                codeRateInfo = new YYVideoCodeRateInfo();
                codeRateInfo.appId = appId;
                codeRateInfos.put(appId, codeRateInfo);
            }
            codeRateInfo.codeRateList = new ArrayList<>();
            codeRateInfo.codeRateList.addAll(codeRateMap);
            notifyClients(IMediaClient.class, "onVideoCodeRateNotify", codeRateInfo);
            Logger2.info("MediaCore", "onVideoCodeRateNotify codeRateInfo:" + codeRateInfo);
        }
    }

    /**
     * Splits an SDK code rate map. The key whose value is 1 becomes cropCodeRate, and the other
     * non-negative keys form the list in map iteration order. For {0:0, 800:0, 1200:0, 520:1} the
     * list holds 0, 800 and 1200, and cropCodeRate is 520. A null or empty map returns null and
     * leaves cropCodeRate unchanged.
     */
    private List<Integer> parseCodeRateMap(Map<Integer, Integer> codeRateMap) {
        Logger2.info("MediaCore", "parseVideoCodeRateNotify " + codeRateMap);
        List<Integer> rateList;
        if (codeRateMap != null && codeRateMap.size() != 0) {
            rateList = new ArrayList<>();
            // Reset before the scan, so a map without any value of 1 turns crop off.
            cropCodeRate = -1;
            for (Integer codeRate : codeRateMap.keySet()) {
                if (codeRateMap.get(codeRate) == 1) {
                    cropCodeRate = codeRate;
                } else {
                    if (codeRate >= 0) {
                        rateList.add(codeRate);
                    }
                }
            }
        } else {
            rateList = null;
        }
        return rateList;

    }

    /**
     * Change events are dropped in new broadcast group mode, where
     * notifyBroadcastGroupCodeRateInfo feeds handleCodeRateChange directly.
     */
    private void subscribeCodeRateChange() {
        eventBus.ofType(CodeRateChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CodeRateChangeEvent>() {
            @Override
            public void accept(@NonNull CodeRateChangeEvent codeRateChangeEvent) {

                if (isNewBroadCastGroup) {
                    Logger2.warn("MediaCore",
                            "onVideoCodeRateChange mIsNewBroadCastGroup:" + isNewBroadCastGroup + " ignore!");
                } else {
                    handleCodeRateChange(codeRateChangeEvent);
                }
            }
        });
    }

    /**
     * Applies a code rate change result. A successful change to cropCodeRate is reported at once
     * as onVideoCropCodeRateChange with a fresh info object, and codeRateInfos is not touched.
     * Other events update the app's stored info and report it 3 s later through the shared
     * notifier.
     */
    private void handleCodeRateChange(CodeRateChangeEvent codeRateChangeEvent) {
        if (codeRateChangeEvent != null) {
            Logger2.info("MediaCore", "onVideoCodeRateChange result:" + codeRateChangeEvent.result + ", appid:" +
                    codeRateChangeEvent.appId + ", codeRate:" + codeRateChangeEvent.codeRate);
            if (cropCodeRate != -1 && codeRateChangeEvent.codeRate == cropCodeRate && codeRateChangeEvent.result == 1) {
                Logger2.info("MediaCore", "onVideoCodeRateChange portrait video crop code rate");
                YYVideoCodeRateInfo codeRateInfo = new YYVideoCodeRateInfo();
                codeRateInfo.appId = codeRateChangeEvent.appId;
                codeRateInfo.codeRate = codeRateChangeEvent.codeRate;
                codeRateInfo.state = YYVideoCodeRateInfo.State.ChangeSuccess;
                notifyClients(IMediaClient.class, "onVideoCropCodeRateChange", codeRateInfo);
            } else {
                YYVideoCodeRateInfo codeRateInfo = codeRateInfos.get(codeRateChangeEvent.appId);
                if (codeRateInfo == null) {
                    codeRateInfo = new YYVideoCodeRateInfo();
                    codeRateInfo.appId = codeRateChangeEvent.appId;
                    codeRateInfos.put(codeRateInfo.appId, codeRateInfo);
                }
                // Result 1 is success and stores the new rate. On failure codeRate is kept and
                // copied into previousCodeRate, and the event's rate is not stored.
                if (codeRateChangeEvent.result == 1) {
                    codeRateInfo.codeRate = codeRateChangeEvent.codeRate;
                    codeRateInfo.state = YYVideoCodeRateInfo.State.ChangeSuccess;
                } else {
                    codeRateInfo.previousCodeRate = codeRateInfo.codeRate; // 记录失败前的码率
                    codeRateInfo.state = YYVideoCodeRateInfo.State.ChangeFail;
                }
                scheduleCodeRateRevert(codeRateInfo);
                Logger2.info("MediaCore", "onVideoCodeRateChange codeRateInfo:" + codeRateInfo);
            }
        }
    }

    /**
     * Removes the pending notice, swaps in the new info and posts again for 3 s, so only the last
     * change within that window is sent.
     */
    private void scheduleCodeRateRevert(YYVideoCodeRateInfo codeRateInfo) {
        mainHandler.removeCallbacks(codeRateTask);
        codeRateTask.setCodeRateInfo(codeRateInfo);
        mainHandler.postDelayed(codeRateTask, 3000);
    }

    /**
     * Forwards the anchor info, then key 103 of liveQualityMap and key 104 of anchorPosMap as
     * separate notices when present.
     */
    private void subscribeAnchorBroadcast() {
        eventBus.ofType(AnchorInfo2.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AnchorInfo2>() {
            @Override
            public void accept(@NonNull AnchorInfo2 anchorInfo2) {

                notifyClients(IMediaClient.class, "onAnchorBroadcastData", anchorInfo2);
                if (anchorInfo2 != null && anchorInfo2.liveQualityMap != null && anchorInfo2.liveQualityMap.containsKey(103)) {
                    notifyClients(IMediaClient.class, "onAnchorBroadcastLiveQualityNotify", anchorInfo2
                            .liveQualityMap.get(103));
                }
                if (anchorInfo2 != null && anchorInfo2.anchorPosMap != null && anchorInfo2.anchorPosMap.containsKey(104)) {
                    notifyClients(IMediaClient.class, "onChangeAnchorPos", anchorInfo2.anchorPosMap.get(104));
                }
            }
        });
    }

    /**
     * Reports loss rate, rtt and fps to clients, then passes loss and rtt to sendStatistics.
     * Bitrate and fps come from liveStatInfo on the hardware path and from the engine otherwise.
     */
    private void subscribeUplinkLossRate() {
        eventBus.ofType(UplinkLossRateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UplinkLossRateEvent>() {
            @Override
            public void accept(@NonNull UplinkLossRateEvent uplinkLossRateEvent) {

                boolean isHardwareEnc = isHardwareEncoding();
                int bitrate = isHardwareEnc ? liveStatInfo.actuallyBitrate : mediaEngine.getActuallyBitrate();
                int fps = isHardwareEnc ? liveStatInfo.actuallyFps : mediaEngine.getActuallyFps();
                Logger2.info("MediaCore", "onVideoUplinkLossRateNotify lossRate:" + uplinkLossRateEvent.lossRate + ", " +
                        "rtt:" + uplinkLossRateEvent.rtt + ", actuallyBitrate:" + bitrate + ", actuallyFps:" + fps);
                notifyClients(IMediaClient.class, "onVideoQualityNotify", uplinkLossRateEvent.lossRate, uplinkLossRateEvent.rtt, fps);
                sendStatistics(uplinkLossRateEvent.lossRate, uplinkLossRateEvent.rtt);
            }
        });
    }

    /**
     * Any state other than 0 marks the SDK as not ready, which makes startLiveWithRetry wait
     * again.
     */
    private void subscribeMediaSdkReady() {
        eventBus.ofType(MediaSdkReadyEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MediaSdkReadyEvent>() {
            @Override
            public void accept(@NonNull MediaSdkReadyEvent mediaSdkReadyEvent) {

                Logger2.info("MediaCore", "onMediaSdkReady state:" + mediaSdkReadyEvent.state + ", sid:" + mediaSdkReadyEvent.sid + ", subSid:" + mediaSdkReadyEvent.subSid);
                mediaSdkReady = mediaSdkReadyEvent.state == 0;
                notifyClients(IMediaClient.class, "onMediaSdkReady", mediaSdkReadyEvent);
            }
        });
    }

    private void subscribePublishStatus() {
        eventBus.ofType(PublishStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PublishStatusEvent>() {
            @Override
            public void accept(@NonNull PublishStatusEvent publishStatusEvent) {

                Logger2.info("MediaCore", "onVideoPublishStatus status:" + publishStatusEvent.status);
                notifyClients(ILiveClient.class, "onVideoPublishStatus", publishStatusEvent.status);
            }
        });
    }

    /**
     * Records the decoder type for the stream, then checks each view showing that stream. A view
     * whose surface kind disagrees with the decoder type is rebuilt: unlinked and removed from the
     * engine, recreated for the type, given its VR flag and scale mode back, then relinked and
     * re-added. Views without a surface are skipped here, and bindVideoWithDecoder creates theirs.
     */
    private void subscribeDecoderInfo() {
        eventBus.ofType(DecoderInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DecoderInfoEvent>() {
            @Override
            public void accept(@NonNull DecoderInfoEvent decoderInfoEvent) {

                if (decoderInfoEvent == null) return;
                Logger2.info("MediaCore", "onVideoDecoderInfo streamId:" + decoderInfoEvent.streamId + ", userGroupId:" + decoderInfoEvent.userGroupId + ", type:" + decoderInfoEvent.type);
                // Stored first, so a later bind of this stream creates the right surface kind.
                decoderTypeMap.put(decoderInfoEvent.streamId, decoderInfoEvent.type);
                for (final YYVideoView videoView : videoViews) {
                    if (videoView == null || videoView.getStream() == null || videoView.getStream().getStreamId() != decoderInfoEvent.streamId || videoView.getContainView() == null) {
                        continue;
                    }
                    final boolean shouldRecreate = shouldRecreateView(videoView, decoderInfoEvent.type);
                    Logger2.info("MediaCore", "onVideoDecoderInfo shouldRecreate:" + shouldRecreate);
                    if (shouldRecreate) {
                        videoView.unlinkFromStream(decoderInfoEvent.userGroupId, decoderInfoEvent.streamId);
                        mediaEngine.removeSpVideoView(videoView);
                        videoView.createViewAt(decoderInfoEvent.type);
                        videoView.setVrStream(videoView.getStream() != null && videoView.getStream().getVrMode() == 1);
                        if (videoView.getVideoScaleMode() != null) {
                            videoView.setScaleMode(videoView.getVideoScaleMode());
                        }
                        videoView.linkToStream(decoderInfoEvent.userGroupId, decoderInfoEvent.streamId);
                        mediaEngine.addSpVideoView(videoView);
                    }
                }
            }
        });
    }

    /**
     * True when the view has no surface, when decoder type 1 meets a surface that is neither
     * SFHardView nor TXHardView, or when type 0 meets one of those two. Any other type, such as -1
     * for unknown, asks for recreation only when the surface is missing.
     */
    private boolean shouldRecreateView(YYVideoView videoView, int type) {
        return videoView.getContainView() == null ||
                (type == 1 && videoView.getViewTypeWrapper() != ConstantsWrapper.ViewTypeWrapper.SFHardView && videoView.getViewTypeWrapper() != ConstantsWrapper.ViewTypeWrapper.TXHardView) ||
                (type == 0 && (videoView.getViewTypeWrapper() == ConstantsWrapper.ViewTypeWrapper.SFHardView || videoView.getViewTypeWrapper() == ConstantsWrapper.ViewTypeWrapper.TXHardView));
    }

    /**
     * Passes on only notices for the logged-in uid and this.appId, multiplying bitRate by 1000, so
     * 800 is sent as 800000.
     */
    private void subscribeDynamicBitrate() {
        eventBus.ofType(DynamicBitrateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DynamicBitrateEvent>() {
            @Override
            public void accept(@NonNull DynamicBitrateEvent dynamicBitrateEvent) {

                if (dynamicBitrateEvent != null) {
                    Logger2.info("MediaCore", "onDynamicBitrateNotify uid:" + dynamicBitrateEvent.uid + ", appId:" + dynamicBitrateEvent.appId + ", bitRate:" + dynamicBitrateEvent.bitRate);
                    if (dynamicBitrateEvent.appId == appId && dynamicBitrateEvent.uid == LoginUtil.getUid()) {
                        notifyClients(IMediaClient.class, "onDynamicBitrateNotify", dynamicBitrateEvent.bitRate * 1000);
                    }
                }
            }
        });
    }

    /**
     * The viewer stats go to the callback core before clients are notified; null is ignored.
     */
    private void subscribeViewerStat() {
        eventBus.ofType(VideoViewerStatInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoViewerStatInfo>() {
            @Override
            public void accept(@NonNull VideoViewerStatInfo videoViewerStatInfo) {

                if (videoViewerStatInfo != null) {
                    Logger2.info("MediaCore", "onVideoViewerStatInfo uid:" + videoViewerStatInfo.uid + ", statMap:" + videoViewerStatInfo.statMap + ", streamMap:" + videoViewerStatInfo.streamMap);
                    ICoreManagerBase.getCore(ILiveMediaCallbackCore.class).reportViewerStat(videoViewerStatInfo);
                    notifyClients(IMediaClient.class, "onMediaVideoViewerStatInfo", videoViewerStatInfo);
                }
            }
        });
    }

    /**
     * Encoder stats go to the callback core only; clients are not notified.
     */
    private void subscribePublisherStat() {
        eventBus.ofType(PublisherStatInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PublisherStatInfo>() {
            @Override
            public void accept(@NonNull PublisherStatInfo publisherStatInfo) {

                if (publisherStatInfo != null) {
                    Logger2.info("MediaCore", "onVideoPublisherStatInfo uid:" + publisherStatInfo.uid + ", statMap:" + publisherStatInfo.statMap + ", streamMap:" + publisherStatInfo.streamMap);
                    ICoreManagerBase.getCore(ILiveMediaCallbackCore.class).reportEncodeStat(publisherStatInfo);
                }
            }
        });
    }

    /**
     * Loss info is forwarded only while video is wanted and present and the channel state is
     * In_Channel.
     */
    private void subscribeViewerLoss() {
        eventBus.ofType(ViewerLossEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ViewerLossEvent>() {
            @Override
            public void accept(@NonNull ViewerLossEvent viewerLossEvent) {

                if (mediaState == MediaState.Start_Video && hasVideo() && ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
                    if (debugEnabled && !Logger2.isEnabled() && !Logger2.isEnabled()) {
                        Logger2.debug("MediaCore", "onVideoViewerLossNotifyInfo " + viewerLossEvent.lossInfo);
                    }
                    notifyClients(IMediaClient.class, "onVideoViewerLossNotifyInfo", viewerLossEvent);
                }
            }
        });
    }

    /**
     * Forwards the loss info with a fixed second argument of true.
     */
    private void subscribePublishLoss() {
        eventBus.ofType(PublishLossEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PublishLossEvent>() {
            @Override
            public void accept(@NonNull PublishLossEvent publishLossEvent) {

                notifyClients(IMediaClient.class, "onMobileLivePublishLossNotify", publishLossEvent.lossInfo, true);
            }
        });
    }

    private void subscribeIFrameRequest() {
        eventBus.ofType(IFrameRequestEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IFrameRequestEvent>() {
            @Override
            public void accept(@NonNull IFrameRequestEvent iFrameRequestEvent) {

                notifyClients(IMediaClient.class, "onMobileLiveRequestIFrameInfo");
            }
        });
    }

    private void subscribeLowDelayMode() {
        eventBus.ofType(LowDelayModeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LowDelayModeEvent>() {
            @Override
            public void accept(@NonNull LowDelayModeEvent lowDelayModeEvent) {

                Logger2.info("MediaCore", "onPublishLowDelayMode: low delay mode:" + lowDelayModeEvent.mode);
                notifyClients(IMediaClient.class, "onPublishLowDelayMode", lowDelayModeEvent.mode);
            }
        });
    }

    private void subscribeFlvHttpStatus() {
        eventBus.ofType(FlvHttpStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FlvHttpStatusEvent>() {
            @Override
            public void accept(@NonNull FlvHttpStatusEvent flvHttpStatusEvent) {

                Logger2.info("MediaCore", "onFlvHttpStatusNotify uid:" + flvHttpStatusEvent.uid + ", flvId:" + flvHttpStatusEvent.flvId + ", publishId:" + flvHttpStatusEvent.publishId + ", status:" + flvHttpStatusEvent.status);
                notifyClients(IMediaClient.class, "onFlvHttpStatusNotify", flvHttpStatusEvent.uid, flvHttpStatusEvent.status);
            }
        });
    }

    private void subscribeRtmpPublishStatus() {
        eventBus.ofType(RtmpPublishStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RtmpPublishStatusEvent>() {
            @Override
            public void accept(@NonNull RtmpPublishStatusEvent rtmpPublishStatusEvent) {

                Logger2.info("MediaCore", "onRtmpPublishStatusInfo appId:" + rtmpPublishStatusEvent.appId + ", status:" + rtmpPublishStatusEvent.status);
                notifyClients(IMediaClient.class, "onRtmpPublishStatusInfo", rtmpPublishStatusEvent.appId, rtmpPublishStatusEvent.status);
            }
        });
    }
    private static final String TAG = "MediaCore";

    /**
     * Unpacks RTMP metadata by key: 0 width, 1 height, 2 bitrate, 3 frame rate, 4 real frame rate.
     * Missing keys stay 0, so {0:1280, 1:720} sends 1280, 720, 0, 0, 0. A null or empty map is
     * only logged.
     */
    private void subscribeRtmpMetaData() {
        eventBus.observe(RtmpMetaDataInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RtmpMetaDataInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull RtmpMetaDataInfo event) {
                    onRtmpMetaDataInfo(event);
                }

                public void onRtmpMetaDataInfo(@io.reactivex.annotations.NonNull RtmpMetaDataInfo event) {
                    Map<Integer, Integer> dict = event.metaDatas;
                    if (dict != null && !dict.isEmpty()) {
                        int width = 0, height = 0, bitrate = 0, framerate = 0, realFramerate = 0;
                        if (dict.containsKey(0)) {
                            width = dict.get(0);
                        }
                        if (dict.containsKey(1)) {
                            height = dict.get(1);
                        }
                        if (dict.containsKey(2)) {
                            bitrate = dict.get(2);
                        }
                        if (dict.containsKey(3)) {
                            framerate = dict.get(3);
                        }
                        if (dict.containsKey(4)) {
                            realFramerate = dict.get(4);
                        }
                        Logger2.info(TAG, "onNotifyRtmpMetaDataInfo, rtmpWidth:%d, rtmpHeight:%d, rtmpBitrate:%d, rtmpFramerate:%d, rtmpRealFramerate:%d", width, height, bitrate, framerate, realFramerate);
                        notifyClients(IMediaClient.class, "onNotifyRtmpMetaDataInfo", width, height, bitrate, framerate, realFramerate);
                    } else {
                        Logger2.info(TAG, "onNotifyRtmpMetaDataInfo meta data is empty");
                    }
                }
            });
    }

    private void subscribeRtmpClientStatus() {
        eventBus.observe(RtmpClientStatusInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RtmpClientStatusInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull RtmpClientStatusInfo event) {
                    onRtmpClientStatusInfo(event);
                }

                public void onRtmpClientStatusInfo(@io.reactivex.annotations.NonNull RtmpClientStatusInfo event) {
                    Logger2.info(TAG, "onNotifyRtmpClientStatusInfo streamId:%d, status:%d", event.streamId, event.status);
                    notifyClients(IMediaClient.class, "onNotifyRtmpClientStatusInfo", event.streamId, event.status, event.reason);
                }
            });
    }

    /**
     * Repacks each encoded frame. The decode config holder and doubleDeviceHelper are created once
     * and refilled for each frame, while a new frame object is built each time; a null data array
     * gives length 0. The same helper object is posted to the default EventBus for every frame.
     */
    private void subscribeVideoEncodedFrame() {
        eventBus.observe(VideoEncodedFrameInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<VideoEncodedFrameInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull VideoEncodedFrameInfo event) {
                    onVideoEncodedFrameInfo(event);
                }

                public void onVideoEncodedFrameInfo(@io.reactivex.annotations.NonNull VideoEncodedFrameInfo event) {
                    if (!Logger2.isLoggable() && !Logger2.isLoggable()) {
                        Logger2.d(TAG, "onNotifyVideoEncodedFrameInfo, streamId:%d, frameId:%d, width:%d, height:%d",
                            event.streamId, event.frameId, event.width, event.height);
                    }
                    if (null == cameraSource) {
                        cameraSource = new DecodeConfigHolder();
                    }
                    cameraSource.setDecodeParams(event.width, event.height, event.streamId, event.extraData);
                    AudioStreamFrame audioFrame = new AudioStreamFrame();
                    audioFrame.setFrameParams(event.streamId, event.width, event.height, event.data, (null != event.data ? event.data.length : 0),
                        event.pts, event.dts, event.frameType);
                    if (doubleDeviceHelper == null) {
                        doubleDeviceHelper = new CameraHolder();
                    }
                    doubleDeviceHelper.setCameraAndListener(cameraSource, audioFrame);
                    EventBus.getDefault().post(doubleDeviceHelper);
                }
            });
    }

    private void subscribeRtmpServerStatus() {
        eventBus.observe(RtmpServerStatusInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RtmpServerStatusInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull RtmpServerStatusInfo event) {
                    onRtmpServerStatusInfo(event);
                }

                public void onRtmpServerStatusInfo(@io.reactivex.annotations.NonNull RtmpServerStatusInfo event) {
                    Logger2.info(TAG, "onNotifyRtmpServerStatusInfo, port:%d, status:%d", event.port, event.status);
                    notifyClients(IMediaClient.class, "onNotifyRtmpServerStatusInfo", event.port, event.status);
                }
            });
    }

    /**
     * Copies the decoded size into each listed stream matching both stream id and group id,
     * notifying clients once per match. A null info or list is logged as an error.
     */
    private void subscribeDecodingVideoSize() {
        eventBus.observe(VideoSizeInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<VideoSizeInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull VideoSizeInfo videoSizeInfo) {
                    onVideoSizeInfo(videoSizeInfo);
                }

                public void onVideoSizeInfo(@io.reactivex.annotations.NonNull VideoSizeInfo videoSizeInfo) {
                    if (videoSizeInfo == null || streamList == null) {
                        Logger2.error(TAG, "onDecodingVideoSizeChanged failed");
                        return;
                    }
                    Logger2.info(TAG, "onDecodingVideoSizeChanged videoSizeInfo.streamId=" + videoSizeInfo.streamId + " VideoSizeInfo.groupId = " + videoSizeInfo.groupId
                        + " videoSizeInfo.width=" + videoSizeInfo.width + " videoSizeInfo.height=" + videoSizeInfo.height);
                    for (int i = 0; i < streamList.size(); i++) {
                        StreamInfo videoStreamInfo = streamList.get(i);
                        if (videoStreamInfo == null || videoStreamInfo.streamId != videoSizeInfo.streamId || videoStreamInfo.groupId != videoSizeInfo.groupId) {
                            continue;
                        }
                        videoStreamInfo.width = videoSizeInfo.width;
                        videoStreamInfo.height = videoSizeInfo.height;
                        Logger2.info(TAG, "onDecodingVideoSizeChanged streamList.size = " + streamList.size() + " videoSizeInfo.streamId = "
                            + videoSizeInfo.streamId + " videoStreamInfo.width = " + videoStreamInfo.width + " videoStreamInfo.height = " + videoStreamInfo.height);
                        notifyClients(IMediaClient.class, "onMediaVideoDecodingVideoSizeChanged", streamList, videoStreamInfo);
                    }
                }

            });
    }

    /**
     * Ends timing phases 5 and 6 before anything else. The statistics calls are wrapped in a
     * catch, so a failure there is logged and does not leave the consumer.
     */
    private void subscribeFirstFrameRender() {
        eventBus.observe(FirstFrameRenderNotify.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<FirstFrameRenderNotify>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull FirstFrameRenderNotify frameRenderNotify) {
                    onFirstFrameRenderNotify(frameRenderNotify);
                }

                public void onFirstFrameRenderNotify(@io.reactivex.annotations.NonNull FirstFrameRenderNotify frameRenderNotify) {
                    Logger2.info(TAG, "onFirstFrameRenderNotify");
                    TimingTracker.getInstance().endPhase5();
                    TimingTracker.getInstance().endPhase6();
                    if (frameRenderNotify != null) {
                        notifyClients(IMediaClient.class, "onMediaVideoFirstFrameRenderNotify");
                    }
                    try {
                        StatisticManager.getInstance().getStatistic(VideoPlayStatistic.class).onPlayStart();
                        StatisticManager.getInstance().getStatistic(ChannelJoinStatistic.class).onPlayStart();
                        StatisticManager.getInstance().getStatistic(ChannelStatistic.class).onPlayStart();
                    } catch (Throwable e) {
                        Logger2.error(TAG, "OnPlayStart TimeCount e=" + e);
                    }
                }
            });
    }

    /**
     * Applies metadata to the listed stream with the same stream id and group id and notifies
     * clients. If none matched, refused streams with those ids get the metadata and forbidState 1,
     * then a second pass through onVideoStreamInfo, which may accept them this time.
     */
    private void subscribeVideoMetaData() {
        eventBus.observe(VideoMetaDataInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<VideoMetaDataInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull VideoMetaDataInfo videoMetaDataInfo) {
                    onVideoMetaDataInfo(videoMetaDataInfo);
                }

                public void onVideoMetaDataInfo(@io.reactivex.annotations.NonNull VideoMetaDataInfo videoMetaDataInfo) {
                    if (videoMetaDataInfo != null) {
                        Logger2
                            .info(TAG, "onVideoMetaDataInfo streamId:" + videoMetaDataInfo.streamId + ", userGroupId:" + videoMetaDataInfo.userGroupId
                                + ", publishId:" + videoMetaDataInfo.publishId + ", metaDatas:" + videoMetaDataInfo.metaDatas);
                        boolean isForbiddenStream = true;
                        for (StreamInfo streamInfo : streamList) {
                            if (streamInfo == null ||
                                streamInfo.streamId != videoMetaDataInfo.streamId ||
                                streamInfo.groupId != videoMetaDataInfo.userGroupId) {
                                continue;
                            }
                            streamInfo.setMetaDatas(videoMetaDataInfo.metaDatas);
                            Logger2.info(TAG, "onVideoMetaDataInfo updated streamInfo:" + streamInfo);
                            notifyClients(IMediaClient.class, "onVideoMetaDataInfoUpdate", streamInfo, streamList);
                            isForbiddenStream = false;
                        }
                        if (isForbiddenStream) {
                            for (int i = 0; i < forbidStreams.size(); i++) {
                                StreamInfo forbidInfo = forbidStreams.get(i);
                                if (forbidInfo == null || forbidInfo.streamId != videoMetaDataInfo.streamId
                                    || forbidInfo.groupId != videoMetaDataInfo.userGroupId) {
                                    continue;
                                }
                                forbidInfo.setMetaDatas(videoMetaDataInfo.metaDatas);
                                forbidInfo.forbidState = 1;
                                Logger2.info(TAG, "onVideoMetaDataInfo forbidden streamInfo update, try to notify [onVideoStreamInfoNotify]. " + forbidInfo);
                                // If the stream is accepted, updateForbidStreamList removes it
                                // from the list this loop is walking.
                                onVideoStreamInfo(forbidInfo);
                            }
                        }
                    }
                }
            });
    }

    /**
     * This scans every group's vertical and landscape configs. When a config's broadCastId equals
     * getWidth() and its code-rate level differs from audioSourceType, audioSourceType is applied
     * via changeCodeRateLevel. The break leaves only the current list, so the other orientation and
     * the remaining groups can apply it again.
     */
    private void checkUserSelectedLevel2() {
        Logger2.info(TAG, "checkUserSelectedLevel()");
        Logger2.info(TAG, "checkUserSelectedLevel : CurrentChannelId(before) : " + getCurrentChannelId());
        List<BroadCastGroupInfo> infos = mediaHelper.getVideoLineInfo().broadCastGroupInfoList;
        for (BroadCastGroupInfo group : infos) {
            for (BroadCastConfigInfo configInfo : group.verticalConfigs) {
                // getWidth returns defaultAppIds[0] for portrait video lines and currentAppIds[0]
                // for landscape ones, so only configs of that master channel can match.
                if (getWidth() == configInfo.broadCastId && audioSourceType != getVideoCodeRateLevel(configInfo.codeRate)) {
                    Logger2.info(TAG, "checkUserSelectedLevel : changeCodeRateLevel " + audioSourceType);
                    changeCodeRateLevel(audioSourceType);
                    break;
                }
            }
            for (BroadCastConfigInfo configInfo : group.landscapeConfigs) {
                if (getWidth() == configInfo.broadCastId && audioSourceType != getVideoCodeRateLevel(configInfo.codeRate)) {
                    Logger2.info(TAG, "checkUserSelectedLevel : changeCodeRateLevel " + audioSourceType);
                    changeCodeRateLevel(audioSourceType);
                    break;
                }
            }
        }
        Logger2.info(TAG, "checkUserSelectedLevel : CurrentChannelId(after) : " + getCurrentChannelId());
    }

    /**
     * Forwarded to trans-channel lian mai clients, not to media clients.
     */
    private void subscribeForwardStatus() {
        eventBus.observe(ForwardStatusInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ForwardStatusInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull ForwardStatusInfo info) {
                    onForwardStatusInfo(info);
                }

                public void onForwardStatusInfo(@io.reactivex.annotations.NonNull ForwardStatusInfo info) {
                    Logger2.info(TAG, "accept NotifyForwardStatusInfo: status:" + info.status
                        + ", appId:" + info.appId + ", subSid:" + info.subSid + ", publishId:" + info.publishId);
                    notifyClients(ITransChannelLianMaiClient.class, "onTransSidForwardStatusInfoNotify", info);
                }
            });
    }

    /**
     * Only a value of 1 turns new broadcast group mode on; any other value turns it off.
     */
    private void subscribeBroadCastGroup() {
        eventBus.observe(BroadCastGroupNotify.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BroadCastGroupNotify>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull BroadCastGroupNotify notify) {
                    onBroadCastGroupNotify(notify);
                }

                public void onBroadCastGroupNotify(@io.reactivex.annotations.NonNull BroadCastGroupNotify notify) {
                    Logger2.info(TAG, "onVideoBroadCastGroupNotify appId:" + notify.appId + ", isNewBroadCastGroup:" + notify.isNewBroadCastGroup);
                    isNewBroadCastGroup = (notify.isNewBroadCastGroup == 1);
                }
            });
    }

    /**
     * Updates the encode type of refused streams from an audience config and re-evaluates those
     * that changed. A stream key's high 32 bits give the uid, and the last refused stream with
     * that uid is used. Only the channel detail for the current broadcast id is read.
     */
    private void updateVideoMetaData(AudienceStreamConfigInfo event) {
        StreamInfo streamInfo;
        long uid;
        Integer channelId;
        boolean isStreamChanged;
        AppChannelConfig config;
        ChannelDetail channelDetail;
        for (Long streamKey : event.streamKeyToConfig.keySet()) {
            if (streamKey == null) {
                continue;
            }
            // Unsigned shift: a key of (12345L << 32) | 15013 gives uid 12345.
            uid = (long)(streamKey)>>>32;// uint32
            streamInfo = null;
            // The loop does not stop at a match, so a later refused stream with the same uid
            // replaces an earlier one.
            for (StreamInfo forbidStream : forbidStreams) {
                if (forbidStream.uid == uid) {
                    streamInfo = forbidStream;
                }
            }
            if (streamInfo == null) {
                continue;
            }

            config = event.streamKeyToConfig.get(streamKey);
            isStreamChanged = false;
            if (config != null && config.channelDetails != null) {
                for (Integer key : config.channelDetails.keySet())
                {
                    channelId = key;
                    channelDetail = config.channelDetails.get(channelId);
                    // Only the detail for the video line msg's current channel is used. The value stored
                    // under extra-param key 46 is read as the encode type, and a detail without
                    // that key leaves the stream unchanged.
                    if ((channelDetail != null) && (channelDetail.extraParams != null) && (channelId == mediaHelper.getVideoLineMsg().currentBroadCastId)
                        && channelDetail.extraParams.containsKey(46))
                    {
                        int encodeType = channelDetail.extraParams.get(46);
                        if (encodeType != streamInfo.encodeType)
                        {
                            Logger2.info(TAG, "updateVideoMetaData forbidden streamInfo update, channelId:" + channelId + ", streamKey:" + streamKey + ", uid:" + uid
                                + ", encodeType:" + streamInfo.encodeType + " -> " + encodeType);
                            isStreamChanged = true;
                            streamInfo.encodeType = encodeType;
                        }
                    }
                }
            }

            if (isStreamChanged) {
                Logger2.info(TAG, "updateVideoMetaData forbidden streamInfo update, try to notify [onVideoStreamInfoNotify]. " + streamInfo);
                onVideoStreamInfo(streamInfo);
            }
        }
    }

    private void subscribeAudienceStreamConfig() {
        eventBus.observe(AudienceStreamConfigInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<AudienceStreamConfigInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull AudienceStreamConfigInfo streamConfigInfo) {
                    onAudienceStreamConfigInfo(streamConfigInfo);
                }

                public void onAudienceStreamConfigInfo(@io.reactivex.annotations.NonNull AudienceStreamConfigInfo streamConfigInfo) {
                    // Audience configs drive line and level choice only in new broadcast group
                    // mode.
                    if (!isNewBroadCastGroup) {
                        Logger2.error(TAG, "onAudienceStreamConfigInfo ignore, mIsNewBroadCastGroup:false");
                        return;
                    }
                    if (streamConfigInfo != null) {
                        // This is read before updateBroadCastGroupInfo hands the new config to the session
                        // helper, so it reflects the state before this update.
                        boolean isFirstBroadCastInfo = mediaHelper.isNeedInit();
                        // Cleared so notifyBroadcastGroupCodeRateInfo rebuilds each app's info
                        // from the new config.
                        codeRateInfos.clear();
                        Logger2.info(TAG, "onAudienceStreamConfigInfo streamKeyToConfig size:" + StringUtils.sizeOf(streamConfigInfo.streamKeyToConfig));
                        logAudienceStreamConfigInfo(streamConfigInfo);

                        // Runs before the helper takes the new config, using the forward ids
                        // recorded by forwardSidChange.
                        completeSidForwardChannelIds2(streamConfigInfo);

                        mediaHelper.updateBroadCastGroupInfo(streamConfigInfo);
                        // This runs after updateBroadCastGroupInfo, so the reported level is the video line msg's
                        // level once the new config has been applied.
                        notifyBroadcastGroupCodeRateInfo(mediaHelper.getVideoLineMsg().currentBroadCastId);
                        // Automatic selection runs when needAutoChangeChannelId allows it, this
                        // device is not running a mobile live, and either the user has not changed
                        // the code rate since reset or this is the first config.
                        if (needAutoChangeChannelId()
                            && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLiveRunning()
                            && (!autoChangeChannel || isFirstBroadCastInfo)) {
                            roundChooseMultiLine2();
                        } else {
                            Logger2.info(TAG, "onAudienceStreamConfigInfo needAutoChangeChannelId:" + needAutoChangeChannelId() + " , mHasUserChangedCodeRate:"
                                + autoChangeChannel + " mIsFirstReceiveBroadCastInfo:" + isFirstBroadCastInfo);
                        }
                    }

                }
            });

    }

	//-----------------Audience stream config-----------------

	private void logAudienceStreamConfigInfo(AudienceStreamConfigInfo infos) {
		// Logs each app config and its channel details. Any exception, such as a missing metaData
		// map, ends the dump and is logged instead of thrown.
		Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog start.", new Object[0]);
		try {
			Set<Entry<Long, AppChannelConfig>> entrySet = infos.appChannelConfigs.entrySet();
			Iterator<Entry<Long, AppChannelConfig>> itor = entrySet.iterator();
			while (itor.hasNext()) {
				Entry<Long, AppChannelConfig> entry = itor.next();
				Long key = entry.getKey();
				AppChannelConfig value = entry.getValue();
				Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog : key = "
						+ key + ", value = [appid = " + value.appId + " ,subsid = " + value.subSid
						+ " ,channelConfigs.size = " + CollectionUtil.sizeOf(value.channelConfigs) + "]", new Object[0]);
				Set<Entry<Integer, ChannelDetail>> channelSet = value.channelConfigs.entrySet();
				Iterator<Entry<Integer, ChannelDetail>> channelItor = channelSet.iterator();
				while (channelItor.hasNext()) {
					Entry<Integer, ChannelDetail> channelEntry = channelItor.next();
					Integer channelkey = channelEntry.getKey();
					ChannelDetail detail = channelEntry.getValue();
					Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog : "
							+ "detail : key = %s , value = [hasVideo = %d ,metaData = %s]", new Object[]{channelkey, detail.hasVideo, detail.metaData.toString()});
				}
			}
		} catch (Throwable e) {
			Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog error : " + e.toString(), new Object[0]);
		}
		Logger2.info("MediaCore", "outputAudienceStreamConfigInfoToLog end.", new Object[0]);
	}

	/**
	 * Fills forward metadata for bottom channels that the live config lacks, then resends forward
	 * and living metadata. It acts only for an across live by the logged-in mobile live user with
	 * more than one app config. It also needs at least two configs on the current live sub
	 * channel.
	 */
	private void completeSidForwardChannelIds2(AudienceStreamConfigInfo infos) {
		Logger2.info("MediaCore", "completeSidForwardChannelIds called", new Object[0]);
		if (!getLiveConfig2().isAcross()) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds isTransChannelLianMai false , so return", new Object[0]);
			return;
		}
		if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds isLoginUserMobileLive false , so return", new Object[0]);
			return;
		}
		if (CollectionUtil.sizeOf(infos.appChannelConfigs) <= 1) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds() size<=1 , so return", new Object[0]);
			return;
		}

		Logger2.info("MediaCore", "completeSidForwardChannelIds() called, start.", new Object[0]);

		// 找到底部流信息
		List<AppChannelConfig> bottomAppConfigList = new ArrayList<>();
		for (Entry<Long, AppChannelConfig> entry : infos.appChannelConfigs.entrySet()) {
			if (entry.getValue().subSid == ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentLiveInfo().subSid) {
				bottomAppConfigList.add(entry.getValue());
			}
		}
		if (bottomAppConfigList.size() <= 1) {
			return;
		}

		// 在配置中查找一个有效的源channelId
		int finalChannelId = findChannelIdInConfig(liveConfig, defaultAppIds);
		if (finalChannelId == 0) {
			finalChannelId = findChannelIdInConfig(liveConfig, currentAppIds);
		}
		if (finalChannelId == 0 && liveConfig.channelIdToMetaDatas.keySet().size() > 0) {
			finalChannelId = liveConfig.channelIdToMetaDatas.keySet().iterator().next();
		}
		if (finalChannelId == 0) {
			Logger2.info("MediaCore", "completeSidForwardChannelIds no source channelId", new Object[0]);
			return;
		}

		// 找里面没有的流信息补上
		Map<Long, ChannelMetaData> newForwardMetaDatas = new HashMap<>();
		// Existing entries are the same objects that liveConfig holds, so the key updates below
		// reach liveConfig's metadata as well.
		for (Integer channelId : liveConfig.channelIdToMetaDatas.keySet()) {
			newForwardMetaDatas.put(channelId == null ? null : toUserGroupId(channelId), liveConfig.channelIdToMetaDatas.get(channelId));
		}
		boolean needReset = false;
		for (AppChannelConfig config : bottomAppConfigList) {
			for (Integer channelId : config.channelConfigs.keySet()) {
				if (!newForwardMetaDatas.containsKey(toUserGroupId(channelId))) {
					ChannelDetail detail = config.channelConfigs.get(channelId);
					// A metadata key 81 equal to 1 marks the filled channel as enabled; a missing
					// key means disabled.
					boolean isVideo = detail.metaData.containsKey(81) ? detail.metaData.get(81) == 1 : false;
					newForwardMetaDatas.put(toUserGroupId(channelId), buildLevelParams(liveConfig, finalChannelId, isVideo));
					Logger2.info("MediaCore", "completeSidForwardChannelIds fill " + channelId + ", copy from " + finalChannelId, new Object[0]);
					needReset = true;
				}
			}
		}
		if (needReset) {
			// Sets keys 83 and 100 to 1, with key 86 decided by applyPlayTypeMetadata, before the
			// forward metadata goes to the engine.
			setMetaDatasByLong(newForwardMetaDatas, 83, 1);
			applyPlayTypeMetadata(newForwardMetaDatas, true);
			setMetaDatasByLong(newForwardMetaDatas, 100, 1);
			StringBuilder lbuilder = new StringBuilder();
			for (Long key : newForwardMetaDatas.keySet()) {
				lbuilder.append(key).append(" -> ").append(newForwardMetaDatas.get(key).metaData).append("; ");
			}
			Logger2.info("MediaCore", "completeSidForwardChannelIds setForwardChannelMetaData: " + lbuilder, new Object[0]);
			mediaEngine.setForwardChannelMetaData(appId, forwardSid, bottomSid, newForwardMetaDatas);

			// Builds fresh ChannelMetaData objects holding copies of each metaData map, sets key
			// 100 to 0 on them, and hands them to the living reset.
			Map<Long, ChannelMetaData> livingResetMetaData = new HashMap<>();
			for (Entry<Long, ChannelMetaData> entry : newForwardMetaDatas.entrySet()) {
				ChannelMetaData data = new ChannelMetaData();
				data.metaData = new HashMap<>();
				data.metaData.putAll(entry.getValue().metaData);
				livingResetMetaData.put(entry.getKey(), data);
			}
			setMetaDatasByLong(livingResetMetaData, 100, 0);
			lbuilder = new StringBuilder();
			for (Long key : livingResetMetaData.keySet()) {
				lbuilder.append(key).append(" -> ").append(livingResetMetaData.get(key).metaData).append("; ");
			}
			Logger2.info("MediaCore", "completeSidForwardChannelIds livingResetMetaData: " + lbuilder, new Object[0]);
			resetMetaDataWithMap(liveConfig.landscape, livingResetMetaData);
		} else {
			Logger2.info("MediaCore", "completeSidForwardChannelIds no need to fill", new Object[0]);
		}

		Logger2.info("MediaCore", "completeSidForwardChannelIds() called, end.", new Object[0]);
	}

	/**
	 * Scans from the last index to the first and returns the first id present as a key, or 0 when
	 * none is present.
	 */
	private int findChannelIdInConfig(LiveConfig liveConfig, int[] fromChannelIds) {
		for (int i = fromChannelIds.length - 1; i >= 0; i--) {
			if (liveConfig.channelIdToMetaDatas.containsKey(fromChannelIds[i])) {
				return fromChannelIds[i];
			}
		}
		return 0;
	}

	//-----------------Audience stream config-----------------

	//-----------------Video codeRate begin-----------------
	private void roundChooseMultiLine2() {
		// Picks a line and level after a new audience config. With a current group on a multi-line
		// video line, roundChooseLine proposes the next line. The same line means a level is
		// chosen on it; a different line means a line switch. A single line also chooses a level
		// on the current line.
		Logger2.info("MediaCore", "roundChooseMultiLine() called", new Object[0]);
		if (mediaHelper.hasCurrentBroadCastGroup()) {
			Logger2.info("MediaCore", "roundChooseMultiLine,isCurrentLineExist : true", new Object[0]);
			if (mediaHelper.getVideoLineMsg().isMultiLine && mediaHelper.getVideoLineMsg().lineIdList.size() > 1) {
				//支持多线路切换，可以多线路切换
				Logger2.info("MediaCore", "roundChooseMultiLine, multi lines can be chosen", new Object[0]);

				// The value from roundChooseLine is used as the line id to move to next.
				int nextRoundLineId = mediaHelper.roundChooseLine();

				if (mediaHelper.getVideoLineMsg().currentLineId == nextRoundLineId) {
					//直接根据当前线路选清晰度
					Logger2.info("MediaCore", "roundChooseMultiLine, mBroadCastGroupManager.getVideoLineMsg().currentLineId == lineId", new Object[0]);
					selectBroadCastFromCurrentLine2();
				} else {
					Logger2.info("MediaCore", "roundChooseMultiLine, mBroadCastGroupManager.getVideoLineMsg().currentLineId != lineId", new Object[0]);
					//切换线路
					changeBroadCastRoadId(nextRoundLineId);
				}
			} else {
				//不支持线路切换，直接根据当前线路选清晰度
				Logger2.info("MediaCore", "roundChooseMultiLine, no multi lines can be chosen", new Object[0]);
				selectBroadCastFromCurrentLine2();
			}

		} else {
			// When hasCurrentBroadCastGroup is false, a line switch is attempted only if at least one line id is
			// known.
			if (mediaHelper.getVideoLineMsg().lineIdList.size() > 0) {
				Logger2.info("MediaCore", "roundChooseMultiLine,mBroadCastGroupManager.getVideoLineMsg().lineIdList.size() > 0", new Object[0]);
				changeBroadCastRoadId(mediaHelper.roundChooseLine());
			}
		}
	}

	/**
	 * Chooses a channel on the current line from the network and orientation. Only a positive id
	 * is applied through isSizeSupported; -1 or 0 leaves the channel as it is.
	 */
	private void selectBroadCastFromCurrentLine2() {
		Logger2.info("MediaCore", "selectBroadCastFromCurrentLine() called", new Object[0]);
		int channelId = getMappingChannelId(mediaHelper.getVideoLineMsg().currentAppId, -1);

		if (channelId > 0) {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo currentChannelId:" + mediaHelper.getVideoLineMsg().currentBroadCastId + ", change to channelId:" + channelId, new Object[0]);
			isSizeSupported(mediaHelper.getVideoLineMsg().currentAppId, channelId);
		} else {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo not change to channelId:" + channelId + ", isLoginUserMobileLive:" + ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive(), new Object[0]);
		}
	}

	/**
	 * Starts from originChannelId and replaces it with the network-based channel when the app has
	 * code rate info and that lookup gives a positive id. The result is then mapped across
	 * orientation. With no info and -1 passed in, -1 is returned.
	 */
	private int getMappingChannelId(int appId, int originChannelId) {
		YYVideoCodeRateInfo info = codeRateInfos.get(appId);
		if (info != null) {
			int netAdjustChannelId = getNetAdjustChannelId(info.codeRateList);
			if (netAdjustChannelId > 0) {
				Logger2.info("MediaCore", "getMappingChannelId : netAdjustChannelId=" + netAdjustChannelId, new Object[0]);
				originChannelId = netAdjustChannelId;
			}
		} else {
			Logger2.info("MediaCore", "onAudienceStreamConfigInfo no codeRateInfo for appId:" + appId + " in " + codeRateInfos, new Object[0]);
		}
		int channelId = adjustChannelIdForNetwork(originChannelId);
		Logger2.info("MediaCore", "getMappingChannelId : result channelId=" + channelId, new Object[0]);
		return channelId;
	}

	/**
	 * Fakes SDK code rate notices from the video line message. The list holds each entry's code
	 * rate, and the current rate is that of the entry whose broadcast id is current, or -1. With
	 * entries (15013, 800) and (150131200, 1200) and current broadcast 150131200, clients get
	 * [800, 1200] and a successful change to 1200.
	 */
	private void notifyBroadcastGroupCodeRateInfo(final int appId) {
		List<BroadCastToCodeRateInfo> currentChannels = getCurrentChannelInfos();
		List<Integer> codeRates = new ArrayList<>();
		int currentCodeRate = -1;
		for (int i = 0; currentChannels != null && i < currentChannels.size(); i++) {
			codeRates.add(currentChannels.get(i).codeRate);
			currentCodeRate = currentChannels.get(i).broadCastId == mediaHelper.getVideoLineMsg().currentBroadCastId ?
					currentChannels.get(i).codeRate : currentCodeRate;
		}

		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] notifyBroadcastGroupCodeRateInfo, fake call onVideoCodeRateNotify appId:"
				+ appId + ", " + codeRates, new Object[0]);
		handleVideoCodeRateNotify(appId, codeRates);
		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] notifyBroadcastGroupCodeRateInfo appId:"
				+ appId + ", channelId:" + mediaHelper.getVideoLineMsg().currentBroadCastId + ", codeRate:" + currentCodeRate + ", fake onVideoCodeRateChange", new Object[0]);
		// Sent as result 1; if the rate equals cropCodeRate, handleCodeRateChange reports it as a
		// crop change instead.
		handleCodeRateChange(new CodeRateChangeEvent(appId, currentCodeRate, 1));
	}

	/**
	 * Switches to another line while keeping the current broadcast's level. resolveCodeRate maps
	 * the current broadcast to a channel on the target line. If that target is not H265, another
	 * H265 config with the same code rate level in the group's list for the orientation replaces
	 * it, the last such match winning. A non-positive result is not applied.
	 */
	@Override
	public void changeBroadCastRoadId(int roadId) {
		Logger2.info("MediaCore", "changeBroadCastRoadId roadId:" + roadId, new Object[0]);
		if (mediaHelper.getVideoLineMsg().currentLineId == roadId) {
			Logger2.info("MediaCore", "changeBroadCastRoadId failed", new Object[0]);
		} else {
			int toChannel = mediaHelper.getVideoLineInfo().resolveCodeRate(mediaHelper.getVideoLineMsg().currentLineId, roadId, mediaHelper.getVideoLineMsg().currentBroadCastId);
			Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel=" + toChannel, new Object[0]);
			BroadCastGroupInfo info = mediaHelper.getVideoLineInfo().getCurrentBroadCastGroup();
			if (info != null) {
				List<BroadCastConfigInfo> configInfoList = mediaHelper.getVideoLineMsg().isLandScape ? info.landscapeConfigs : info.verticalConfigs;
				boolean isH265 = false;
				BroadCastConfigInfo sourceConfigInfo = null;
				for (BroadCastConfigInfo configInfo : configInfoList) {
					if (configInfo.broadCastId == toChannel) {
						sourceConfigInfo = configInfo;
						if (configInfo.encodeType == 2) {
							Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel is H265", new Object[0]);
							isH265 = true;
						}
					}
				}
				if (!isH265 && sourceConfigInfo != null) {
					Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel is NOT H265", new Object[0]);
					for (BroadCastConfigInfo configInfo : configInfoList) {
						if (getVideoCodeRateLevel(configInfo.codeRate) == getVideoCodeRateLevel(sourceConfigInfo.codeRate)
								&& configInfo.broadCastId != toChannel && configInfo.encodeType == 2) {
							Logger2.info("MediaCore", "changeBroadCastRoadId : found an channelId in the same level and its encode type is H265, " +
									"so use this channel-->" + configInfo.broadCastId, new Object[0]);
							toChannel = configInfo.broadCastId;
						}
					}
				}
			}
			Logger2.info("MediaCore", "changeBroadCastRoadId : toChannel finally is " + toChannel, new Object[0]);

			if (toChannel > 0) {
				isSizeSupported(mediaHelper.getVideoLineMsg().currentAppId, toChannel);
			}
		}
	}

	/**
	 * 是否需要自动切码率
	 */
	private boolean needAutoChangeChannelId() {
		// H265 support (isAudioFiltered) together with an H265 broadcast config forces auto-change, whatever the
		// result of isCurrentBroadCastExist.
		if (ICoreManagerBase.getCore(LiveFilterCore.class).isAudioFiltered()
				&& mediaHelper.getVideoLineInfo().hasVideoStream()) {
			Logger2.info("MediaCore", "needAutoChangeChannelId : support H265 && "
					+ "getCurrentVideoLineInfo().containsH265BroadcastConfigInfo() , so return true", new Object[0]);
			return true;
		}
		// This returns false only when autoChangeChannel is set and isCurrentBroadCastExist is true.
		return !autoChangeChannel || !mediaHelper.isCurrentBroadCastExist();
	}

	/**
	 * Picks a code rate from the app's list by network type, then finds the broadcast for that
	 * rate's level. Wi-Fi with two or more rates uses index 1, otherwise index 0, so [800, 1200,
	 * 0] on Wi-Fi picks 1200. An empty list, or no config for the level, gives -1.
	 */
	private int getNetAdjustChannelId(List<Integer> codeRateList) {
		int size = CollectionUtil.size(codeRateList);
		if (size <= 0) return -1;
		boolean isWifi = NetworkUtil.isWifiActive(AppConfig.getInstance().getAppContext());
		int isWifiCodeRate = 0;
		if (size >= 2 && isWifi) {
			isWifiCodeRate = 1;
		}
		// 根据码率返回适合的channelId
		BroadCastConfigInfo levelInfo = findBroadcastInfoForLevel(getVideoCodeRateLevel(codeRateList.get(isWifiCodeRate)));
		int channelId = levelInfo == null ? -1 : levelInfo.broadCastId;
		Logger2.info("MediaCore", "[onAudienceStreamConfigInfo] getNetAdjustChannelId:" + channelId + ", netAdjustCodeRate" + codeRateList.get(isWifiCodeRate)
				+ ", isWifi:" + isWifi + ", codeRateList:" + codeRateList + ", landscape:" + mediaHelper
				.getVideoLineMsg().isLandScape, new Object[0]);
		return channelId;
	}

	/**
	 * Maps a non-negative id across orientation when new broadcast group mode has a multi-stream
	 * group whose orientation does not match the video line. The first argument passed to
	 * findMatchingChannelId is the negation of isLandScape. A non-positive mapping leaves the id
	 * unchanged, and so does a negative input.
	 */
	private int adjustChannelIdForNetwork(int originChannelId) {
		if (originChannelId >= 0 && isChannelSwitchAvailable()
				&& !mediaHelper.isOrientationMatchingBroadCastGroup()) {
			boolean isVertical = !mediaHelper.getVideoLineMsg().isLandScape;
			int channelId = findMatchingChannelId(isVertical, originChannelId);
			if (channelId > 0) {
				originChannelId = channelId;
			}
		}
		return originChannelId;
	}
	//-----------------Video codeRate end-----------------

	public boolean isSizeSupported(int appId, int channelId) {
		// Records and applies a broadcast group change. Zero is accepted for both ids; a negative
		// id is refused with false and nothing is recorded. The recorded ids back
		// getCurrentChannelId and getCurrentAppId.
		Logger2.info("MediaCore", "changeVideoBroadCastGroup appId:" + appId + ", channelId:" + channelId + ", currentChannelId:" + getCurrentChannelId(), new Object[0]);
		if (appId >= 0 && channelId >= 0) {
			setCurrentChannelId(channelId);
			setCurrentAppId(appId);
			mediaEngine.changeVideoBroadCastGroup(appId, channelId);
			return true;
		} else {
			Logger2.info("MediaCore", "changeVideoBroadCastGroup appId < 0 || channelId < 0, so return", new Object[0]);
		}
		return false;
	}

	//-----------------MediaCore接口实现-----------------
	@Override
	public boolean hasVideo() {
		if (hasVideo == 1) {
			return true;
		}
		return false;
	}

	@Override
	public MediaState getMediaState() {
		return mediaState;
	}

	/**
	 * Marks video as wanted even with no streams, so later arrivals are started. Each listed
	 * stream lacking a state gets Video_Loading, views are bound before the engine starts the
	 * streams, and clients are told once. Nothing happens outside a channel.
	 */
	@Override
	public void startVideo() {
		if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
			return;
		}
		Logger2.info("MediaCore", "startVideo: mediaState = " + mediaState + " HasVideo = " + hasVideo() + " videoStateMap = " + videoStateMap, new Object[0]);
		mediaState = MediaState.Start_Video;
		if (streamList != null && streamList.size() > 0) {
			for (StreamInfo streamInfo : streamList) {
				if (!videoStateMap.containsKey(streamInfo.streamId)) {
					videoStateMap.put(streamInfo.streamId, IYYVideoView.VideoState.Video_Loading);
					Logger2.info("MediaCore", "startVideo: videoStateMap Video_Loading", new Object[0]);
				}
			}
			/** bind video **/
			bindVideo();
			for (StreamInfo streamInfo : streamList) {
				mediaEngine.startVideo(streamInfo.userGroupId, streamInfo.streamId);
				Logger2.info("MediaCore", "startVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId, new Object[0]);
			}
			ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
		}
	}

    /**
     * Stops playback but keeps streamList, so startVideo can restart the same streams. States are
     * cleared first, so later bindVideo calls release the views. Clients get the list as both
     * arguments plus Stop_Video, each stream is stopped and reported, and the join event statistic
     * is cancelled.
     */
    @Override
    public void stopVideo() {
        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
            Logger2.info(TAG, "stopVideo: mediaState = " + mediaState + " HasVideo = " + hasVideo());
            videoStateMap.clear();
            mediaState = MediaState.Stop_Video;
            if (streamList != null && streamList.size() > 0) {
                ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream", streamList, streamList, mediaState);
                for (StreamInfo streamInfo : streamList) {
                    mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                    Logger2.info(TAG, "stopVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId);
                    IHiidoStatisticCore mHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    mHiidoStatisticCore.sendVideoStatistic(LoginUtil.getUid(), null,
                        3,
                        ICoreManagerBase.getChannelCore().getCurrentChannelInfo(),
                        streamInfo.streamId);
                }
            }
            ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
            StatisticManager.getInstance().getService(JoinChannelEventStatistic.class).cancel();
        }
    }

    /**
     * Same steps as stopVideo, but the state is marked Auto_Stop_Video and the join-event
     * statistic is not cancelled.
     */
    @Override
    public void autoStopVideo() {
        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
            Logger2.info(TAG, "autoStopVideo: mediaState = " + mediaState + " HasVideo = " + hasVideo());
            videoStateMap.clear();
            mediaState = MediaState.Auto_Stop_Video;
            if (streamList != null && streamList.size() > 0) {
                ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream", streamList, streamList, mediaState);
                for (StreamInfo streamInfo : streamList) {
                    mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                    Logger2.info(TAG, "autoStopVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId);
                    IHiidoStatisticCore mHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                    mHiidoStatisticCore.sendVideoStatistic(LoginUtil.getUid(), null,
                        3,
                        ICoreManagerBase.getChannelCore().getCurrentChannelInfo(),
                        streamInfo.streamId);
                }
            }
            ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
        }
    }

    /**
     * Replaces the registered views. Only the first view gets its surface, VR flag, scale mode and
     * engine registration here; bindVideo creates surfaces for the others when it binds them. An
     * IllegalArgumentException from any step is logged and skips the remaining steps.
     */
    @Override
    public void addVideoViews(IYYVideoView... view) {
        try {
            Logger2.info(TAG, "subscribeVideo size:" + StringUtils.size(view) + " videoList.size()=" + videoViews.size());
            if (videoViews.size() > 0) {
                removeAllVideoViews();
            }
            for (int i = 0; i < view.length; i++) {
                videoViews.add((YYVideoView) view[i]);
            }
            if (videoViews.size() > 0) {
                videoViews.get(0).createView();
                boolean vrStream = false;
                if (videoViews.get(0).getStream() != null) {
                    // A stream whose getFrameRate() returns 1 is shown as VR.
                    vrStream = videoViews.get(0).getStream().getFrameRate() == 1;
                }
                videoViews.get(0).setVrStream(vrStream);
                if (videoViews.get(0).getVideoScaleMode() != null) {
                    videoViews.get(0).setScaleMode(videoViews.get(0).getVideoScaleMode());
                }
                VideoViewHelper.bindView(videoViews.get(0), null);
                mediaEngine.addSpVideoView(videoViews.get(0));
            }
            bindVideo();
            ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
        } catch (IllegalArgumentException e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Resets the join, video and channel statistics, releases each view's stream link and surface,
     * then empties the list.
     */
    @Override
    public void removeAllVideoViews() {
        Logger2.info(TAG, "unsubscribeVideo size:" + StringUtils.size(videoViews));
        StatisticManager.getInstance().getService(ChannelJoinStatistic.class).resetState();
        StatisticManager.getInstance().getService(VideoStatistic.class).resetState();
        StatisticManager.getInstance().getService(ChannelStatistic.class).resetState();
        for (YYVideoView view : videoViews) {
            releaseVideoWithStream(view);
        }
        VideoViewHelper.releaseAll();
        videoViews.clear();
    }

    @Override
    public boolean hasVideoView(IYYVideoView videoView) {
        boolean index = videoViews.contains(videoView);
        Logger2.info(TAG, "isVideoSubscribed : " + index + " view :" + videoView);
        return index;
    }

    /**
     * Detaches a view from its stream and clears its binding. Unlinking and engine removal happen
     * only if the view has a surface, and a view not yet released is also paused and released
     * after leaving the engine. Stream, state, code rate info and child views are cleared for any
     * non-null view.
     */
    private void releaseVideoWithStream(YYVideoView view) {
        Logger2.info(TAG, "releaseVideoWithStream v:" + videoViews.indexOf(view));

        if (view != null && view.getContainView() != null) {
            if (view.getStream() != null) {
                Logger2.info(TAG, "releaseVideoWithStream streamId:" + view.getStream().getStreamId() + ", userGroupId:"
                    + view.getStream().getUserGroupId());
                view.unlinkFromStream(view.getStream().getUserGroupId(), view.getStream().getStreamId());
            }

            if (!view.isReleased()) {
                mediaEngine.removeSpVideoView(view);
                view.pause();
                view.release();
            } else {
                mediaEngine.removeSpVideoView(view);
            }
        }

        if (view != null) {
            view.setStream(null);
            view.setVideoState(IYYVideoView.VideoState.Video_NULL);
            view.setVideoCodeRateInfo(null);
            view.removeAllViews();
        }
    }

    /**
     * Uses the recorded decoder type for the stream, or -1 when none is known, which makes
     * bindVideoWithDecoder call createView.
     */
    private void bindVideoWithStream(YYVideoView view, StreamApi stream) {
        Logger2.info(TAG, "bindVideoWithStream v:" + videoViews.indexOf(view));
        int decoderType = decoderTypeMap.get(stream.getStreamId(), -1);
        bindVideoWithDecoder(view, stream, decoderType);
    }

    /**
     * Links a view to a stream. The surface is recreated when it is missing, not attached to the
     * view, or of the wrong kind for the decoder type, and the view is re-added to the engine. The
     * state is null if the stream has no videoStateMap entry, and code rate info is looked up by
     * the low 32 bits of the user group id.
     */
    private void bindVideoWithDecoder(YYVideoView view, StreamApi stream, int decoderType) {
        Logger2.info(TAG, "bindVideoWithStream v:" + videoViews.indexOf(view) + ", decoderType:" + decoderType);
        if (view == null || stream == null) {
            return;
        }

        Logger2.info(TAG, "bindVideoWithStream streamId:" + stream.getStreamId() + ", userGroupId:" + stream.getUserGroupId());
        StatisticManager.getInstance().getService(JoinChannelEventStatistic.class).addEvent("startVideo");

        SurfaceView containView = view.getContainView();
        if (containView == null || (!view.containsView(containView)) || shouldRecreateView(view, decoderType)) {
            if (decoderType >= 0) {
                view.createViewAt(decoderType);
            } else {
                view.createView();
            }
            mediaEngine.addSpVideoView(view);
        }
        view.setVrStream(stream.getFrameRate() == 1);
        if (view.getVideoScaleMode() != null) {
            // 保持上次的缩放模式
            view.setScaleMode(view.getVideoScaleMode());
        }
        view.linkToStream(stream.getUserGroupId(), stream.getStreamId());
        view.setStream((VideoStream) stream);
        view.setVideoState(videoStateMap.get(stream.getStreamId()));
        view.setVideoCodeRateInfo(codeRateInfos.get(toAppId(stream.getUserGroupId())));
    }

    /**
     * Matches views to streams. View i keeps its stream when it already shows stream i with a
     * non-null state present in videoStateMap, and only its state is refreshed. Otherwise it is
     * released and rebound: in connector live view 0 takes a flag-1 stream and view 1 a flag-0
     * stream; with plugin positions on, the stream whose idx equals the view's idx; else stream i.
     * bindVideo binds no stream lacking a state entry.
     */
    private void bindVideo() {
        Logger2.info(TAG, "bindVideo streamList.size:" + StringUtils.size(streamList) + ", videoList.size:" + StringUtils.size(videoViews));

        for (int i = 0; i < videoViews.size(); i++) {
            YYVideoView view = videoViews.get(i);

            Boolean contain = false;
            if (streamList != null && i < streamList.size()) {
                StreamApi stream = view.getStream();
                StreamInfo streamInfo = streamList.get(i);
                if (stream != null
                    && stream.getStreamId() == streamInfo.streamId
                    && view.getVideoState() != IYYVideoView.VideoState.Video_NULL
                    && videoStateMap.containsKey(streamInfo.streamId)) {
                    Logger2.info(TAG, "bindVideo contain" +
                        " index:" + i +
                        " streamId:" + streamInfo.streamId +
                        ", userGroupId:" + streamInfo.userGroupId);
                    // 已经和流关联，更新视频状态
                    view.setVideoState(videoStateMap.get(view.getStream().getStreamId()));
                    contain = true;
                }
            }

            if (!contain) {
                releaseVideoWithStream(view);
                Logger2.info(TAG, "bindVideostreamInfo i = " + i + "  streamList.size() = " + streamList.size());
                if (streamList != null && i <= streamList.size() && streamList.size() >= 1 && isConnectorLive()) {
                    // Each qualifying stream is bound in turn, so the last one matching the view's
                    // slot stays linked. Views beyond index 1 get no stream in connector live.
                    for (int j = 0; j < streamList.size(); j++) {
                        StreamInfo streamInfo = streamList.get(j);
                        Logger2.info(TAG, "bindVideostreamInfo i = " + i + "  j = " + j + ", streamInfo.getStreamFlag()" + streamInfo.getStreamFlag() + "  " + "videoStateMap.containsKey(streamInfo.streamId) = " + videoStateMap.containsKey(streamInfo.streamId));

                        if (i == 0 && streamInfo.getStreamFlag() == 1 && videoStateMap.containsKey(streamInfo.streamId)) {
                            bindVideoWithStream(view, streamInfo);
                            if (debugEnabled && !Logger2.isLoggable() && !Logger2.isLoggable()) {
                                Logger2.debug(TAG, "bindVideostreamInfo 1  i = " + i + "  j = " + j);
                            }
                        } else if (i == 1 && streamInfo.getStreamFlag() == 0 && videoStateMap.containsKey(streamInfo.streamId)) {
                            bindVideoWithStream(view, streamInfo);
                            if (debugEnabled && !Logger2.isLoggable() && !Logger2.isLoggable()) {
                                Logger2.debug(TAG, "bindVideostreamInfo 2  i = " + i + "  j = " + j);
                            }
                        }
                    }
                } else if (StringUtils.size(streamList) > 0 && isPositionSetEnabled(streamList)) {
                    Logger2.info(TAG, "bindVideostreamInfo i = " + i + "  streamList.size() = " + streamList.size() + ", viewIdx" + view.getIdx());

                    StreamInfo info = findStreamByIndex(view.getIdx(), streamList);
                    if (info != null && videoStateMap.containsKey(info.streamId)) {
                        bindVideoWithStream(view, info);
                    }
                } else {
                    if (streamList != null && i < streamList.size()) {
                        StreamInfo streamInfo = streamList.get(i);
                        if (videoStateMap.containsKey(streamInfo.streamId)) {
                            bindVideoWithStream(view, streamInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the plugin property is on and some stream has an idx above -1.
     */
    private boolean isPositionSetEnabled(List<StreamInfo> streamList) {
        boolean mediaVideoViewPositionSet = (Boolean) ICoreManagerBase.getCore(PluginConfigCore.class)
            .getPluginProperty(PluginLivePropKey.MediaVideoViewPostionSet.getKey(), false);

        boolean hasIdx = false;
        if (!StringUtils.isEmpty(streamList) && mediaVideoViewPositionSet) {
            for (StreamInfo streamInfo : streamList) {
                if (streamInfo.getIdx() > -1) {
                    hasIdx = true;
                    break;
                }
            }
        }

        return hasIdx;
    }

    /**
     * Returns the first stream with the given idx, or null.
     */
    private StreamInfo findStreamByIndex(int idx, List<StreamInfo> streamList) {
        for (int i = 0; i < streamList.size(); i++) {
            if (streamList.get(i).getIdx() == idx) {
                return streamList.get(i);
            }
        }
        return null;
    }

    /**
     * Rebinds each view to its current stream, so the recorded decoder type is applied again and
     * the surface is recreated if it no longer fits.
     */
    private void checkStreamLinkState() {
        Logger2.info(TAG, "checkStreamLinkState");

        for (YYVideoView view : videoViews) {
            if (view != null && view.getStream() != null) {
                Logger2.info(TAG, "checkStreamLinkState v:" + videoViews.indexOf(view)
                    + " relinkToStream streamId:" + view.getStream().getStreamId()
                    + ", userGroupId:" + view.getStream().getUserGroupId());

                bindVideoWithStream(view, view.getStream());
            }
        }
    }

    /**
     * Returns the session to its initial audience state. Views are released and the stop notice is
     * sent with the current mediaState before streams are stopped and the lists emptied. Flags go
     * back to their defaults: Start_Video, new broadcast group mode, no user code rate change, SDK
     * not ready. All pending mainHandler tasks are removed, including live start retries and
     * restarts.
     */
    @Override
    public void resetVideoState() {
        Logger2.info(TAG, "[MediaCore Response] => destroy video view");
        mediaHelper.start();
        for (YYVideoView view : videoViews) {
            releaseVideoWithStream(view);
        }
        videoStateMap.clear();

        if (streamList.size() > 0) {
            ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream", streamList, streamList, mediaState);
        }
        for (StreamInfo streamInfo : streamList) {
            mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
        }

        streamList.clear();
        forbidStreams.clear();
        hasVideo = 0;
        decoderInfoMap.clear();
        mediaState = MediaState.Start_Video;
        codeRateInfos.clear();

        isNewBroadCastGroup = true;
        autoChangeChannel = false;
        mediaSdkReady = false;
        liveActive = false;
        cropCodeRate = -1;
        mainHandler.removeCallbacksAndMessages(null);
        allowedChannelIds.clear();
        decoderTypeMap.clear();

        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");

        if (transcodingInfo != null) {
            transcodingInfo = null;
        }
    }

    /**
     * Clears leftover streams and states only when no channel is joined; inside a channel it does
     * nothing.
     */
    @Override
    public void releaseResources() {
        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.No_Channel
            && (StringUtils.size(streamList) > 0 || StringUtils.sizeOf(videoStateMap) > 0)) {
            Logger2.info(TAG, "checkAndClearIllegal, clear streamList and videoStateMap for No_Channel," +
                    " streamList.size:%d, videoStateMap.size:%d",
                StringUtils.size(streamList), StringUtils.sizeOf(videoStateMap));
            streamList.clear();
            videoStateMap.clear();
        }
    }

    // ************* audio player ***************
    public void startLegacyPublish(String url) {
        // Passes the URL to the engine's audio playback.
        mediaEngine.startPlayAudio(url);
    }

    public void stopLegacyPublish() {
        mediaEngine.stopPlayAudio();
    }

    public void startPlaySpeechMsg(final String speechMsgId,
                                   final MediaCallbacks.SpeechMsgCallback callback) {
        mediaEngine.startPlaySpeechMsg(speechMsgId, callback);
    }

    public void stopPlayback() {
        mediaEngine.stopPlaySpeechMsg();
    }

    public long getDurationOf(String filePath) {
        return mediaEngine.getRecordedFileTime(filePath);
    }

    // ************* audio recorder ***************
    public void startRecorderAudio(String savedPath,
                                   final MediaCallbacks.RecorderCallback callback) {
        // Wraps the callback in a RecorderListener that forwards start, status and stop unchanged;
        // the callback must be non-null when those events arrive.
        mediaEngine.startRecorderAudio(savedPath, new RecorderListener() {
            @Override
            public void onStart(int err) {
                callback.onStart(err);
            }

            @Override
            public void onStatus(int status, int volume, int duration, String path) {
                callback.onStatus(status, volume, duration, path);
            }

            @Override
            public void onStop(int stopType) {
                callback.onStop(stopType);
            }
        });
    }

    public void stopLegacyPlayback(String filePath) {
        mediaEngine.stopRecorderAudio(filePath);
    }

    public void startRecordSpeechMsg(String savedPath,
                                     MediaCallbacks.RecordSpeechCallback callback) {
        mediaEngine.startRecordSpeechMsg(savedPath, callback);
    }

    public void stopRecordSpeechMsg() {
        mediaEngine.stopRecordSpeechMsg();
    }

    /**
     * Also cancels the join event statistic.
     */
    @Override
    public void switchVoice(boolean isSwitch) {
        mediaEngine.switchVoice(isSwitch);
        StatisticManager.getInstance().getService(JoinChannelEventStatistic.class).cancel();
    }

    /**
     * Returns a copy, so callers cannot change streamList through it.
     */
    @Override
    public List<VideoStreamInfo> getStreamInfos() {
        List<VideoStreamInfo> arrayList = new ArrayList<>(streamList.size());
        arrayList.addAll(streamList);

        return arrayList;
    }

    @Override
    public int getStreamCount() {
        int streamSize = 0;
        if (streamList != null) {
            streamSize = streamList.size();
            Logger2.info(TAG, "getStreamListSize streamList.size() = " + streamList.size());
        }

        return streamSize;
    }

    /**
     * Returns the high 32 bits of the main stream's combined id: the first streamType 0 stream,
     * else the first stream, else 0. A combined id of (777L << 32) | 15013 gives 777.
     */
    @Override
    public long getFirstLianmaiUid() {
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

    /**
     * Finds another party's id. With two or more views, views are scanned from last to first for a
     * stream whose id has non-zero high 32 bits not equal to the current uid. Failing that, with
     * two or more streams, streamType 1 entries are scanned from the end, then entries of any
     * type. Returns 0 when nothing qualifies.
     */
    @Override
    public long getSecondLianmaiUid() {
        if (videoViews != null) {
            if (videoViews.size() >= 2) {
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


    /**
     * Same choice as getFirstLianmaiUid, but returns the full combined id.
     */
    @Override
    public long getVideoId() {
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
     * Unsigned shift, so the result is never negative.
     */
    private long extractUserGroupId(long combindId) {
        return combindId >>> 32;
    }

    /**
     * Low 32 bits of the main combined id; 0 when no stream qualifies.
     */
    @Override
    public int getVideoAppId() {
        int appId = toAppId(getMainCombinedId());
        Logger.info("MediaCore", "getVideoAppId:" + appId, new Object[0]);
        return appId;
    }

    /**
     * Prefers a streamType 0 stream, then streamType 1. Unlike getMainUserGroup, streams of other
     * types are not used, and 0 is returned.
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
     * Keeps the low 32 bits: (12289L << 32) | 15013 gives 15013.
     */
    private int toAppId(long combinedId) {
        return (int) combinedId;
    }

    /**
     * Resets audio-side flags and decoder infos and tells the engine to leave; streamList and the
     * views are left untouched.
     */
    @Override
    public void leave() {
        hasVideo = 0;
        decoderInfoMap.clear();
        mediaEngine.leave();
        autoResumeEnabled = true;
        mVolume = 1f;
        anchorHQSoundState = 0;
    }

    /**
     * Chooses the audio scene before opening the mic. A pending hqSoundLevel wins and is consumed;
     * otherwise clearMode picks 5 and the default is 2. For example, after
     * onPQueryAnchorHQSoundRsp(1) the next call uses 7, the super high quality scene, and later
     * calls fall back to 5 or the medium scene.
     */
    @Override
    public void openMic(boolean clearMode) {

        int audioEncodeType = 2; // 默认用此渠道

        if (hqSoundLevel == -1) {
            if (clearMode) {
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
    public void closeMic() {
        mediaEngine.closeMic();
    }

    /**
     * Only asks the engine for the mic state.
     */
    public void enableNoiseSuppression() {
        mediaEngine.queryMicState();
    }

    private long toUserGroupId(int appId) {
        return NumberUtil.intToLong(appId);
    }

    public void setHardwareDecode(boolean hardwareDecode) {
        Logger.info("MediaCore", "setHardwareDecode " + hardwareDecode, new Object[0]);
        DecodeSupport.checkSupport();
        // Config key 302 holds the flag as 1 or 0, and isHardwareDecode reads the same key back.
        setMediaConfig(302, hardwareDecode ? 1 : 0);
        notifyClients(IMediaClient.class, "onHardwareDecodeChanged", hardwareDecode);
    }

    @Override
    public boolean isHardwareDecode() {
        return mediaEngine.getConfig(302) == 1;
    }

    /**
     * Applies the requested decode mode only when soft solution for live is set. The server config
     * decides this when present; otherwise it defaults to the negation of shouldUseHardwareDecode.
     */
    @Override
    public void setSoftSolutionForLive(boolean hardwareDecode) {
        boolean softSolutionForLive = !HardwareDecodeUtils.shouldUseHardwareDecode();// 默认不配置用软解
        MobileLiveConfig mobileLiveConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        if (mobileLiveConfig != null) {
            softSolutionForLive = mobileLiveConfig.getData().isSoftSolutionForLive;// 根据配置文件，使用线上配置
        }
        if (softSolutionForLive) {
            Logger.info("MediaCore", "setSoftSolutionForLive " + hardwareDecode, new Object[0]);
            setHardwareDecode(hardwareDecode);
        }
    }


    @Override
    public void setMediaConfig(int key, int value) {
        Logger.info("MediaCore", "setMediaConfig " + key + ":" + value, new Object[0]);
        Map<Integer, Integer> mediaConfig = new HashMap<Integer, Integer>();
        mediaConfig.put(key, value);
        // Every call sends a fresh single-entry map under group 0, the same group setMediaConfig(Map)
        // uses.
        mediaEngine.setConfigs(0, mediaConfig);
    }

    /**
     * Sends the whole map in one call to group 0.
     */
    @Override
    public void setMediaConfig(Map<Integer, Integer> codeRates) {
        Logger.info("MediaCore", "setMediaConfig " + codeRates, new Object[0]);
        mediaEngine.setConfigs(0, codeRates);
    }


    //获取当前播放的视频清晰度信息
    @Override
    public YYVideoCodeRateInfo getCodeRateInfo() {
        // Lookup order: first the video line msg's appId (new broadcast group mode only), then the first
        // video view unless its state is Video_NULL, then the main app id. videoViews must be
        // non-null, and the result may be null.
        YYVideoCodeRateInfo codeRateInfo = null;
        if (isNewBroadCastGroup) {
            codeRateInfo = codeRateInfos.get(mediaHelper.getVideoLineMsg().currentAppId);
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
        return codeRateInfos.get(mainCombindId);
    }

    /**
     * Changes to a raw code rate on the current video line app; nothing happens outside a channel.
     */
    public void setCodeRate(int codeRate) {

        Logger.info("MediaCore", "changeCodeRate codeRate:" + codeRate, new Object[0]);
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
            Logger.info("MediaCore", "changeCodeRateChannelLinkCore ChannelState is No_Channel", new Object[0]);
            return;
        }
        changeCodeRateChannelCore(codeRate, mediaHelper.getVideoLineMsg().currentVideoLineAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
    }

    /**
     * Stores the level even outside a channel. In new broadcast group mode it finds the config for
     * the level, applies its broadcast id, and marks the app's info Changing and its views
     * Loading. It saves the rate to prefs whether or not the change was accepted; with no config,
     * nothing is written. Otherwise each listed rate in the level's range is applied in turn
     * through changeCodeRateChannelCore. Levels outside 1 to 4 do nothing.
     */
    @Override
    public void changeCodeRateLevel(int level) {
        Logger.info("MediaCore", "changeCodeRateLevel level:" + level + ", mIsNewBroadCastGroup=" + isNewBroadCastGroup, new Object[0]);

        setUserSelectedLevel(level);

        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.No_Channel) {
            Logger.info("MediaCore", "changeCodeRateLevel ChannelState is No_Channel", new Object[0]);
            return;
        }

        if (isNewBroadCastGroup) {
            int channelAppId = mediaHelper.getVideoLineMsg().currentVideoLineAppId;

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
                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                autoChangeChannel = true;
            } else {
                Logger.warn("MediaCore", "changeCodeRateLevel error! no VideoBroadCastGroup for appId:" + channelAppId, new Object[0]);
            }

            PrefUtil.getInstance().putInt("pref_last_code_rate_wifi", codeRate);
            // On mobile data a rate of 0 is saved as 800 in the traffic pref, while the Wi-Fi pref
            // keeps 0.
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
        switch (level) {
            case 1:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate >= BroadCastGroupManager.defaultLineId &&
                            codeRate <= BroadCastGroupManager.lowBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getVideoLineMsg().currentVideoLineAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }

                break;
            case 2:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate > BroadCastGroupManager.lowBitrateThreshold &&
                            codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getVideoLineMsg().currentVideoLineAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }
                break;
            case 3:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate > BroadCastGroupManager.midBitrateThreshold &&
                            codeRate < BroadCastGroupManager.highBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getVideoLineMsg().currentVideoLineAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }
                }
                break;
            case 4:
                for (int codeRate : (List<Integer>) (List) codeRateInfo.codeRateList) {
                    if (codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                        changeCodeRateChannelCore(codeRate, mediaHelper.getVideoLineMsg().currentVideoLineAppId, ICoreManagerBase.getChannelLinkCore().getChannelState());
                    }

                }
                break;
        }
    }

    //切换清晰度
    private void changeCodeRateChannelCore(int codeRate, int appId, ChannelState channelState) {
        // Applies the change, then saves the rate to both prefs by the same rule as
        // changeCodeRateLevel.
        Logger.info("MediaCore", "changeCodeRateChannelCore : codeRate=" + codeRate + ", appId=" + appId +
                ", channelState=" + channelState, new Object[0]);
        setOnChangeCodeRate(codeRate, appId, channelState);

        PrefUtil.getInstance().putInt("pref_last_code_rate_wifi", codeRate);
        if (NetworkUtil.isMobileNetwork(getContext()) && codeRate == 0) {
            PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", 800);
        } else {
            PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", codeRate);
        }
    }

    /**
     * Skips a change to the rate already shown for that app. New broadcast group mode converts the
     * rate to a broadcast id and switches group. The older path tears down each view on that app,
     * drops its stream from the list and states, and marks the info Changing. It then sets
     * Start_Video and asks the engine for the new rate, so the new stream is started when it
     * arrives.
     */
    private void setOnChangeCodeRate(int codeRate, int appId, ChannelState channelState) {

        Logger.info("MediaCore", "setOnChangeCodeRate : codeRate=" + codeRate +
                " ,appId=" + appId + " ,channelState=" + channelState, new Object[0]);

        if (channelState == ChannelState.No_Channel) {
            Logger.info("MediaCore", "setOnChangeCodeRate ChannelState is No_Channel", new Object[0]);
            return;
        }

        YYVideoCodeRateInfo currentCodeRateInfo = getCodeRateInfo();
        if (currentCodeRateInfo != null && currentCodeRateInfo.appId == appId && currentCodeRateInfo.codeRate == codeRate) {
            Logger.info("MediaCore", "setOnChangeCodeRate is same codeRate = " + codeRate, new Object[0]);
            return;
        }
        Logger.info("MediaCore", "setOnChangeCodeRate is start codeRate = " + codeRate + " mIsNewBroadCastGroup = " + isNewBroadCastGroup, new Object[0]);

        if (isNewBroadCastGroup) {
            // mapChannelIdToCode returns the broadCastId of the entry whose codeRate equals the
            // argument, or -1, which isSizeSupported refuses.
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

                ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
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
                        ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream",
                                new Object[]{stopStreamList, streamList, mediaState});

                        mediaEngine.stopVideo(stream.getUserGroupId(), stream.getStreamId());
                        releaseVideoWithStream(oldVideoView);
                        Logger.info("MediaCore", "setOnChangeCodeRate stopVideo stream.userGroupId = " + stream.getUserGroupId() + " stream.streamId = " + stream.getStreamId(), new Object[0]);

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

                        streamList.remove(stream);
                        videoStateMap.remove(stream.getStreamId());

                        Logger.info("MediaCore", "setOnChangeCodeRate codeRateInfo:" + codeRateInfo, new Object[0]);

                        IHiidoStatisticCore hiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                        hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), null, 3,
                                ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentUid(), stream.getStreamId());

                        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
                    }
                }
            }

            mediaState = MediaState.Start_Video;
            mediaEngine.changeCodeRate(codeRate, appId);
        }

        // Both paths cancel the join event statistic.
        StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).cancel();
    }

    /**
     * Pauses views that have a surface; other views are skipped.
     */
    @Override
    public void onPause() {
        Logger.info("MediaCore", "onPause", new Object[0]);

        for (YYVideoView videoView : videoViews) {
            if (videoView != null) {
                if (videoView.getContainView() != null) {
                    videoView.pause();
                }
            }
        }
    }

    /**
     * Resumes views that have a surface, then leaves audio-only background mode.
     */
    @Override
    public void onResume() {
        Logger.info("MediaCore", "onResume", new Object[0]);

        for (YYVideoView videoView : videoViews) {
            if (videoView != null) {
                if (videoView.getContainView() != null) {
                    videoView.resume();
                }
            }
        }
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

    /**
     * When the connection moves to Wi-Fi inside a channel, an auto code rate at 0 saves 800 as the
     * mobile traffic rate.
     */
    @CoreEvent(clientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState lastState, IConnectivityCore.ConnectivityState nowState) {
        if (nowState == IConnectivityCore.ConnectivityState.ConnectedViaWifi) {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                YYVideoCodeRateInfo currentCodeRateInfo = getCodeRateInfo();
                if (debugEnabled && !Logger.isLoggable() && !Logger.isLoggable()) {
                    Logger.debug("MediaCore", "onConnectivityChange " + lastState + " -> " + nowState + ", info:" + currentCodeRateInfo, new Object[0]);
                }
                if (currentCodeRateInfo != null) {
                    if (currentCodeRateInfo.isAutoCodeRate() && currentCodeRateInfo.codeRate == 0) {
                        PrefUtil.getInstance().putInt("pref_last_code_rate_traffic", 800);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an out-of-range position or a view without a surface.
     */
    @Override
    public Bitmap captureVideoFrame(int position) {
        if (videoViews.size() > position && videoViews.get(position).getContainView() != null) {
            return videoViews.get(position).getVideoScreenshot();
        }
        return null;
    }

    @Override
    public Bitmap getLastFrame() {
        if (previewRef != null) {
            VideoViewApi view = previewRef.get();
            if (view != null) {
                return view.getScreenshot();
            }
        }
        return null;
    }

    /**
     * Switches appId and both channel id triples together. The new triples reach channel metadata
     * only when getCameraConfig next rebuilds.
     */
    public void setMobileLiveTestEnv(boolean isTestEnv) {
        Logger2.info(TAG, "setMobileLiveTestEnv " + isTestEnv);
        if (isTestEnv) {
            appId = 22014;
            defaultAppIds = secondaryAppIds;
            currentAppIds = highStreamIds;
        } else {
            appId = 15013;
            defaultAppIds = primaryAppIds;
            currentAppIds = lowStreamIds;
        }
    }

    /**
     * Probes in order: API level 18, GL version, root, then a crash test and H264 support; the
     * first failure settles the result. The result is saved, and when the encoder is unavailable
     * the hardware encoder live pref is also turned off. It runs on a background thread after the
     * constructor's delay.
     */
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
        PrefUtil.getInstance().putBoolean("pref_is_hardware_encoder_available", hardwareEncoderAvailable);
        if (!hardwareEncoderAvailable)
            PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live", false);
        Logger2.info(TAG, "initHardwareEncoderLive " + hardwareEncoderAvailable);
    }

    /**
     * Needs both the probe result and H264 support from MediaEncodeUtils.
     */
    @Override
    public boolean isHardwareEncoderAvailable() {
        return hardwareEncoderAvailable && MediaEncodeUtils.isH264EncoderSupport();
    }

    /**
     * 设置是否开启硬件编码
     */
    public void setVideoMirror(boolean enable) {
        // Writes the same pref that initHardwareEncoderLive turns off and fillStatParams reads.
        PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live", enable);
    }

    /**
     * 设置美颜开关
     *
     * @param hardwareEncoding
     */
    public void setHardwareEncoding(boolean hardwareEncoding) {
        // Writes the beauty filter pref that isBeautySupported reads.
        PrefUtil.getInstance().putBoolean("pref_enable_hardware_encoder_live_beauty_filter", hardwareEncoding);
    }

    @Override
    public boolean isBeautySupported() {
        return PrefUtil.getInstance().getBoolean("pref_enable_hardware_encoder_live_beauty_filter", true);
    }

    /**
     * A null URL becomes empty, and RTMP with uid 0 uses uid 88888888. Config 309 mirrors the flag
     * both ways, and FLV params are set only when RTMP is on.
     */
    @Override
    public void startPublish(boolean isOpenRtmp, int mAppId, long uid, String rtmpUrl) {
        if (rtmpUrl == null) {
            rtmpUrl = "";
        }
        if (isOpenRtmp && uid == 0) {
            uid = 88888888;
        }
        Logger2.info(TAG, "setFlv: " + isOpenRtmp + ", appId:" + mAppId + ", uid:" + uid + ", url:" + rtmpUrl);
        setMediaConfig(309, isOpenRtmp ? 1 : 0);
        if (isOpenRtmp) {
            mediaEngine.setFlvParam(mAppId, uid, 1, 1, rtmpUrl, 0, 0);
        }
    }

    @Override
    public void setPublishRtmpParam(boolean openRtmp, String destUrl) {
        Logger2.info(TAG, "setPublishRtmpParam openRtmp:" + openRtmp + ", destUrl:" + destUrl);
        mediaEngine.setPublishRtmpParam(openRtmp, destUrl, "");
    }

    public LiveConfig getLiveConfig2() {
        return getCameraConfig(false);
    }

    /**
     * Rebuilds liveConfig in place when forced or when the saved quality level has changed, and
     * returns the shared instance. Sizes and rates come first, then the codec, since
     * setupEncoderConfig reads the new videoLevel. Channel metadata is copied from sdkMetaData
     * before keys 80, 81, 92 and the play-type keys are written in this call, so those copies hold
     * whatever those keys held before.
     */
    @Override
    public LiveConfig getCameraConfig(boolean force) {
        int videoLevel = getLiveVideoQuality();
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

    /**
     * Sets camera and encode sizes for the live type. Lian mai or across lives with a transcode
     * entry take its size and return early, keeping their key 100. Descant and connector lives get
     * 240x368 at 24 fps and 200. Assist and out-device lives get a size by level, and normal lives
     * a size by level and orientation, then the server config for the level if valid. Level 2
     * portrait with hardware encoding starts at 544x960, 24 fps, 1200.
     */
    private void setupLiveVideoParamAndPos(int videoLevel, boolean hardwareEncode) {
        if (debugEnabled && !Logger2.isLoggable()) {
            Logger2.debug(TAG, "[setupLiveVideoParamAndPos]");
        }
        // Assist and out-device lives use the landscape field set by the switchOrientation methods
        // rather than liveConfig.landscape.
        boolean landscape = liveConfig.isAssistOrOutDevice() ? this.landscape : liveConfig.landscape;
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

        // Slot 3 with isAcross true looks up mic entry 0; the call loads the built-in transcode
        // info if none is set.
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
            return;
        } else if (liveConfig.isDescant() || liveConfig.isYyConnector()) {
            liveConfig.setVideoConfig(240, 368, 24, 200);
            liveConfig.sdkMetaData.put((byte) 105, 0);
        } else if (liveConfig.isAssistOrOutDevice()) {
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
            switch (videoLevel) {
                case 1: {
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
                // Server sizes are stored one way round and swapped here for landscape.
                liveConfig.setVideoConfig(liveConfig.landscape ? serverLiveConfig.videoHeight : serverLiveConfig.videoWidth,
                        liveConfig.landscape ? serverLiveConfig.videoWidth : serverLiveConfig.videoHeight,
                        serverLiveConfig.videoFrameRate, serverLiveConfig.videoBitRate);
                if (serverLiveConfig.isCameraConfigValid()) {
                    liveConfig.setCameraConfig(serverLiveConfig.cameraWidth, serverLiveConfig.cameraHeight, serverLiveConfig.getPreviewFrameRate());
                    liveConfig.swapCameraSize(liveConfig.landscape);
                    Logger2.info(TAG, "modify live mLiveConfig to " + liveConfig);
                }
            }
        }
        // Paths other than lian mai and across with a transcode entry end with key 100 at 0.
        liveConfig.sdkMetaData.put((byte) 100, 0);
    }


    /**
     * Writes play-type keys. Key 102 is 1 for portrait and 0 for landscape, and 103 and 104
     * default to 1,0 for portrait and 0,1 for landscape. A non-empty stream meta string from the
     * live info replaces them with its tens and units digits, so "10" gives 1 and 0. Also writes
     * 82 from hasDouble, 84, 85 and 83 from the live type, and 86 through the one-argument
     * overload.
     */
    private void updatePlayTypeMetadata(Map<Byte, Integer> metadataMap, boolean hasDouble, boolean landscape) {
        int meta = landscape ? 0 : 1;
        int playCode1 = 0;
        int playCode2 = 1;
        if (meta != 0) {
            playCode1 = 1;
            playCode2 = 0;
        }
        String playCodes;
        if (meta != 0) {
            playCodes = ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().verticalStreamMeta;
        } else {
            playCodes = ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().horizontalStreamMeta;
        }
        if (playCodes != null && playCodes.length() > 0) {
            int playcodeNum = StringUtil.safeParseInt(playCodes);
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
        updatePlayTypeMetadata(metadataMap);
        Logger2.info(TAG, "setVideoPlayCodeMetaData meta:" + meta + playCode1 + playCode2);
    }

    /**
     * Key 92 carries the double stream flag as 1 or 0.
     */
    private void putDoubleStreamFlag(Map<Byte, Integer> metadataMap, boolean hasDouble) {
        metadataMap.put((byte) 92, hasDouble ? 1 : 0);
    }

    /**
     * Copies play-type keys 102 to 104 into each listed stream of the given uid and tells clients.
     * It then sends onDoubleChange when key 92, read as 0 if missing, differs from the stream's
     * flag. The map must hold keys 102, 103 and 104.
     */
    @CoreEvent(value = IMediaClient.class)
    public void onNotifyCurrentBroadcastMetadata(int broadcastId, long uid, Map<Integer, Integer> metadataMap) {
        Logger2.info(TAG, "[onNotifyCurrentBroadcastMetadata] broadcastId=" + broadcastId,
                ", uid=" + uid + ", metadata=" + metadataMap);
        if (streamList == null || streamList.size() <= 0) return;
        for (int i = 0; i < streamList.size(); i++) {
            StreamInfo streamInfo = streamList.get(i);
            if (streamInfo == null || streamInfo.uid != uid) continue;
            int metaFlag = metadataMap.get(102);
            int tens = metadataMap.get(103);
            int units = metadataMap.get(104);
            int doubleFlag = java.util.Optional.ofNullable(metadataMap.get(92)).orElse(0);
            streamInfo.metaFlag = metaFlag;
            streamInfo.metaTens = tens;
            streamInfo.metaUnits = units;
            Logger2.info(TAG, "[onNotifyCurrentBroadcastMetadata] " + metaFlag + tens + units);

            ICoreManagerBase.notifyClients(IMediaClient.class, "onNotifyBroadcastStreamUpdate");
            if (streamInfo.doubleFlag != doubleFlag) {
                streamInfo.doubleFlag = doubleFlag;
                ICoreManagerBase.notifyClients(IMediaClient.class,
                        "onDoubleChange", doubleFlag == 1, false);
            }
        }
    }

    /**
     * Only in debug mode: config 337 follows the record-RTMP pref.
     */
    private void applyRecordRtmpPref() {
        if (AppConfig.getInstance().isDebugMode()) {
            setMediaConfig(337, PrefUtil.getInstance().getBoolean(
                    "PREF_ENABLE_RECORD_RTMP_STREAM", false) ? 1 : 0);
        }
    }

    /**
     * Chooses codec and encoder params, applies the H265 fallbacks, then writes key 46 from the
     * final codec.
     */
    private void setupEncoderConfig() {
        //是否启用服务器编码配置,仅供内部测试使用
        if (AppConfig.getInstance().isDebugMode()
                && PrefUtil.getInstance().getBoolean("PREF_FORBID_SERVER_ENCODER_TYPE", false)) {
            liveConfig.setCodec(BaseEnv.getInstance().getDefaultEncoderType(),
                    "preset=yyveryfast:bframes=2:b-pyramid=none:threads=2:sliced-threads=0:rc-lookahead=0:" +
                            "sync-lookahead=1:mbtree=0:force-cfr=0:me=dia:chroma_me=0:psy=0:b-adapt=0:keyint=72:min-keyint=72:");
        } else {
            // The server config for the level supplies codec, params and beauty settings, and
            // clients hear whether the SDK beauty is used.
            LiveConfig serverLiveConfig = MediaEncodeUtils.getLiveConfig(liveConfig.videoLevel);
            Logger2.info(TAG, "setEncoderConfig get server LiveConfig " + serverLiveConfig);
            if (serverLiveConfig != null) {
                liveConfig.setCodec(serverLiveConfig.videoEncoderType, serverLiveConfig.encoderParams);
                liveConfig.setBeautyConfig(serverLiveConfig.beautyParam);
                notifyClients(IMediaClient.class, "onBeautyParamSwitch", new Object[]{serverLiveConfig.useSdkNewBeauty});
            }
            // When isMirrored() returns false, software x264 is forced whatever the server
            // chose, and the current encoder params are kept.
            if (!isMirrored()) {
                liveConfig.setCodec(VideoCodecType.SOFT_CODEC_X264, liveConfig.encoderParams);
                Logger2.info(TAG, "setEncoderConfig reset to " + liveConfig.videoEncoderType);
            }
            // Hardware H265 without device support falls back to hardware H264 with empty params.
            if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265 && VideoCodec.getH265Support() != VideoCodec.Support.SUPPORTED) {
                liveConfig.setCodec(VideoCodecType.HARD_CODEC_H264, "");
                Logger2.info(TAG, "setEncoderConfig config hw-h265, but not support! reset to hw-h264!");
            }
        }

        // Lian mai and across lives are moved from H265 to hardware H264, keeping the current
        // params.
        if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265 && (liveConfig.isLianmai() || liveConfig.isAcross())) {
            liveConfig.setCodec(VideoCodecType.HARD_CODEC_H264, liveConfig.encoderParams);
            Logger2.info(TAG, "setEncoderConfig switch hw-h265 to hw-h264 for lianmai");

        }
        // Key 46 in the SDK metadata is 1 only when the final codec is hardware H265.
        if (liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
            liveConfig.sdkMetaData.put((byte) 46, 1);
        } else {
            liveConfig.sdkMetaData.put((byte) 46, 0);
        }
    }

    /**
     * Returns whether the type changed; only a change forces a rebuild.
     */
    @Override
    public boolean setLiveType(LiveConfig.Type type) {
        Logger2.info(TAG, "setLiveType " + type);
        boolean needRebuild = liveConfig.type != type;
        liveConfig.type = type;
        if (needRebuild) {
            getCameraConfig(true);
        }
        return needRebuild;
    }

    @Override
    public void notifyMediaAnchorInfoExt(String anchorInfoExt, boolean isAppend) {
        notifyClients(IMediaClient.class, "addChannelMediaAnchorInfoExt", anchorInfoExt, isAppend);
    }


    /**
     * True when any listed stream has connector state 1 and is active.
     */
    @Override
    public boolean isConnectorLive() {
        Logger2.info(TAG, "getIsConneectorLivestate");
        if (streamList != null && streamList.size() > 0) {

            for (int k = 0; k < streamList.size(); k++) {
                if (streamList.get(k).getConnectorState() == 1 && streamList.get(k).connectorActive == 1) {
                    Logger2.info(TAG, "getIsConneectorLivestate = " + streamList.get(k).getConnectorState());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Camera state of the main stream, as chosen by getMainUserGroup.
     */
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
    public boolean isVrSensorEnabled() {
        return autoResumeEnabled;
    }

    @Override
    public void setVrSensorEnabled(boolean isOpen) {
        autoResumeEnabled = isOpen;
    }

    @Override
    public float getVrZoom() {
        return mVolume;
    }

    @Override
    public void setVrZoom(float level) {
        mVolume = level;
    }

    @Override
    public void setVideoMode(int mode) {
        mediaEngine.SetVeoMode(mode);
    }

    @Override
    public void startAudioPreview() {
        mediaEngine.startAudioPreview();
    }

    @Override
    public void stopAudioPreview() {
        mediaEngine.stopAudioPreview();
    }
    /**
     * Built-in transcode responses in the server's JSON form. loadTranscodeInfoIfAbsent picks one
     * by two-stage mode, level and liveConfig.landscape, and parses it only while no transcode
     * info is set.
     */
    private static final String VIDEO_FORWARDING = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":640,\"width\":368}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":800,\"cid\":0,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"1\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_FORWARDING_LAND = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":600,\"framerate\":24,\"height\":368,\"minBitrate\":0,\"width\":640}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":800,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"1\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_PK = "{\"code\":200,\"data\":{\"isTrans\":false,\"mic\":{\"0\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}\n";
    private static final String VIDEO_PK_LAND = "{\"code\":200,\"data\":{\"isTrans\":false,\"mic\":{\"0\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}\n";
    private static final String VIDEO_PK_SCREEN_SHARE = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":1200,\"cid\":0,\"framerate\":24,\"height\":1280,\"width\":720},\"2\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":640,\"width\":368}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":1200,\"cid\":0,\"framerate\":24,\"height\":720,\"minBitrate\":600,\"width\":480},\"1\":{\"bitrate\":800,\"cid\":0,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"2\":{\"bitrate\":600,\"cid\":0,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"width\":320}},\"playcode\":{\"hcode\":\"10\",\"vcode\":\"11\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_PK_SCREEN_SHARE_LAND = "{\"code\":200,\"data\":{\"code\":{\"1\":{\"bitrate\":1200,\"framerate\":24,\"height\":720,\"minBitrate\":0,\"width\":1280},\"2\":{\"bitrate\":600,\"framerate\":24,\"height\":368,\"minBitrate\":0,\"width\":640}},\"isTrans\":true,\"mic\":{\"0\":{\"bitrate\":1200,\"framerate\":24,\"height\":720,\"minBitrate\":600,\"width\":480},\"1\":{\"bitrate\":800,\"framerate\":24,\"height\":540,\"minBitrate\":200,\"width\":368},\"2\":{\"bitrate\":600,\"framerate\":24,\"height\":360,\"minBitrate\":200,\"width\":240}},\"playcode\":{\"hcode\":\"01\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";
    private static final String VIDEO_ACROSS = "{\"code\":200,\"data\":{\"mic\":{\"0\":{\"bitrate\":600,\"broadnum\":1,\"framerate\":24,\"height\":480,\"minBitrate\":200,\"model\":0,\"width\":320},\"1\":{\"bitrate\":200,\"broadnum\":2,\"framerate\":24,\"height\":368,\"minBitrate\":200,\"model\":1,\"width\":240},\"2\":{\"bitrate\":200,\"broadnum\":2,\"framerate\":24,\"height\":368,\"minBitrate\":200,\"model\":1,\"width\":240}},\"playcode\":{\"hcode\":\"11\",\"vcode\":\"10\"}},\"uri\":\"/mobtranscode/getTranscodeResultMob\"}";

    /**
     * Position of the id, or -1 for a null array or an absent id.
     */
    private int indexOfChannel(int[] channelIds, int curChannelId) {
        if (channelIds == null) {
            return -1;
        }
        for (int i = 0; i < channelIds.length; i++) {
            if (curChannelId == channelIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the codeRate of the entry whose broadCastId equals the argument, or -1.
     */
    private int mapCodeToChannelId(int codeRate) {
        List<BroadCastToCodeRateInfo> codeRateInfos = getCurrentChannelInfos();
        if (codeRateInfos != null && codeRateInfos.size() > 0) {
            for (BroadCastToCodeRateInfo info : codeRateInfos) {
                if (info.broadCastId == codeRate) {
                    return info.codeRate;
                }
            }
        }
        return -1;
    }

    /**
     * Reverse lookup: the broadCastId of the entry whose codeRate equals the argument, or -1 when
     * no entry matches or the list is empty.
     */
    private int mapChannelIdToCode(int channelId) {
        List<BroadCastToCodeRateInfo> codeRateInfos = getCurrentChannelInfos();
        if (codeRateInfos != null && codeRateInfos.size() > 0) {
            for (int i = 0; i < codeRateInfos.size(); i++) {
                if (codeRateInfos.get(i).codeRate == channelId) {
                    return codeRateInfos.get(i).broadCastId;
                }
            }
        }
        return -1;
    }

    private List<BroadCastToCodeRateInfo> getCurrentChannelInfos() {
        // isNewBroadCastGroup selects which video line msg list both mapping methods read, so toggling
        // it changes their results without touching either list.
        return this.isNewBroadCastGroup ? this.mediaHelper.getVideoLineMsg().getCodeRateList() : this.mediaHelper.getVideoLineMsg().getCodeRateList();
    }

    /**
     * Level 1 for rates from defaultLineId to lowBitrateThreshold, 2 up to midBitrateThreshold, 3
     * below highBitrateThreshold, and 4 from highBitrateThreshold up. Rates below defaultLineId
     * also give 1, since no inner range matches them.
     */
    private int getVideoCodeRateLevel(int codeRate) {
        int level = 1;
        if (codeRate < BroadCastGroupManager.defaultLineId || codeRate > BroadCastGroupManager.lowBitrateThreshold) {
            if (codeRate > BroadCastGroupManager.lowBitrateThreshold && codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                level = 2;
            } else if (codeRate > BroadCastGroupManager.midBitrateThreshold && codeRate < BroadCastGroupManager.highBitrateThreshold) {
                level = 3;
            } else if (codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                level = 4;
            }
        }
        return level;
    }

    // Prefers an H265 entry within the level's code rate range, otherwise the entry with the highest code rate in it.
    private BroadCastConfigInfo findBroadcastInfoForLevel(int level) {
        Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level, new Object[0]);
        BroadCastGroupInfo groupInfo = this.mediaHelper.getVideoLineInfo().getCurrentBroadCastGroup();
        if (groupInfo == null) {
            return null;
        }
        List<BroadCastConfigInfo> list = groupInfo.landscapeConfigs;
        // Landscape video lines prefer landscapeConfigs and portrait ones verticalConfigs. Either
        // falls back to the other list only when its own is empty, so both lists must be non-null.
        if (this.mediaHelper.getVideoLineMsg().isLandScape) {
            if (list.size() == 0) {
                list = groupInfo.verticalConfigs;
            }
        } else {
            list = groupInfo.verticalConfigs;
            if (list.size() == 0) {
                list = groupInfo.landscapeConfigs;
            }
        }
        // targetInfo keeps the highest-rate non-H265 entry in range, and on equal rates the
        // earlier one stays. With rates 600 and 800 in range and no H265 entry, the 800 entry is
        // returned. With no entry in range, null is returned.
        BroadCastConfigInfo targetInfo = null;
        switch (level) {
            case 1:
                for (BroadCastConfigInfo info : list) {
                    if (info.codeRate >= BroadCastGroupManager.defaultLineId && info.codeRate <= BroadCastGroupManager.lowBitrateThreshold) {
                        if (info.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info, new Object[0]);
                            return info;
                        } else if (targetInfo != null && (targetInfo == null || info.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info;
                        }
                    }
                }
                break;
            case 2:
                for (BroadCastConfigInfo info : list) {
                    if (info.codeRate > BroadCastGroupManager.lowBitrateThreshold && info.codeRate <= BroadCastGroupManager.midBitrateThreshold) {
                        if (info.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info, new Object[0]);
                            return info;
                        } else if (targetInfo != null && (targetInfo == null || info.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info;
                        }
                    }
                }
                break;
            case 3:
                for (BroadCastConfigInfo info : list) {
                    if (info.codeRate > BroadCastGroupManager.midBitrateThreshold && info.codeRate < BroadCastGroupManager.highBitrateThreshold) {
                        if (info.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info, new Object[0]);
                            return info;
                        } else if (targetInfo != null && (targetInfo == null || info.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info;
                        }
                    }
                }
                break;
            case 4:
                for (BroadCastConfigInfo info : list) {
                    if (info.codeRate >= BroadCastGroupManager.highBitrateThreshold) {
                        if (info.encodeType == 2) {
                            Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【FOUND & USED】 , info detail : " + info, new Object[0]);
                            return info;
                        } else if (targetInfo != null && (targetInfo == null || info.codeRate <= targetInfo.codeRate)) {
                        } else {
                            targetInfo = info;
                        }
                    }
                }
                break;
        }
        Logger2.info(TAG, "getChannelIdFromVideoCodeRateLevel : level=" + level + ", H265 broadcast info 【NOT FOUND】 , so use H264 broadcast info, info detail : " + targetInfo, new Object[0]);
        return targetInfo;
    }

    /**
     * Chooses the channel metadata layout. Connector lives fill every channel, two-stage lian mai
     * filters by allowed ids, and other lives use a master channel with level channels and
     * transcoded pairs.
     */
    private Map<Integer, ChannelMetaData> buildChannelMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap;
        if (config.isYyConnector()) {
            channelMetaDataMap = buildAllChannelMetaData(config);
        } else {
            channelMetaDataMap = new HashMap();
            if (config.isLianmai2st()) {
                Logger2.info(TAG, "getChannelMetaData channelIdMap:" + this.mediaHelper.getVideoLineMsg().getCodeRateList() + ", portraitChannelIdMap:" + this.mediaHelper.getVideoLineMsg().verticalCodeRateMsg.items, new Object[0]);
                channelMetaDataMap = buildChannelMapMetaData(config);
            } else {
                // The master channel gets base params with key 81 off, and currentAppIds[0] points
                // to it with key 81 on. This branch excludes isLianmai2st, so each
                // isChannelAllowed call here returns true.
                channelMetaDataMap.put(Integer.valueOf(this.defaultAppIds[0]), buildBaseParams(config, false));
                if (isChannelAllowed(config, this.currentAppIds[0], this.allowedChannelIds)) {
                    channelMetaDataMap.put(Integer.valueOf(this.currentAppIds[0]), buildLevelParams(config, this.defaultAppIds[0], true));
                }
                // Index 1 uses transcode slot 2 and index 2 uses slot 1; each pair is added only
                // if its transcode entry exists.
                putChannelMetaData(config, channelMetaDataMap, 2, isChannelAllowed(config, this.defaultAppIds[1], this.allowedChannelIds) ? this.defaultAppIds[1] : 0, isChannelAllowed(config, this.currentAppIds[1], this.allowedChannelIds) ? this.currentAppIds[1] : 0);
                putChannelMetaData(config, channelMetaDataMap, 1, isChannelAllowed(config, this.defaultAppIds[2], this.allowedChannelIds) ? this.defaultAppIds[2] : 0, isChannelAllowed(config, this.currentAppIds[2], this.allowedChannelIds) ? this.currentAppIds[2] : 0);
            }
        }
        return channelMetaDataMap;
    }

    /**
     * The master gets transcoded params with key 81 off, and the assistant gets level params
     * pointing at the master with key 81 on. Ids of 0 are skipped.
     */
    private void putChannelMetaData(LiveConfig config, Map<Integer, ChannelMetaData> channelMetaDataMap, int level, int masterId, int assistantId) {
        MobileLiveTranscodeInfo transcodeInfo = getTranscodeInfo(level, config.videoLevel, config.isLianmai() || config.isAcross(), config.isLianmai2st());
        if (transcodeInfo != null && masterId > 0) {
            channelMetaDataMap.put(Integer.valueOf(masterId), buildTranscodeParams(config, transcodeInfo, false));
            if (assistantId > 0) {
                channelMetaDataMap.put(Integer.valueOf(assistantId), buildLevelParams(config, masterId, true));
            }
        }
    }

    /**
     * Filtering applies only to two-stage lian mai configs; other configs allow every id.
     */
    private boolean isChannelAllowed(LiveConfig config, int channelId, List<Integer> allowedChannelIds) {
        return config.isLianmai2st() ? allowedChannelIds.contains(Integer.valueOf(channelId)) : true;
    }

    // Loads a built-in transcode configuration for the given video level when none is present yet.
    private void loadTranscodeInfoIfAbsent(int level, boolean isLianmai2st) {
        // Parsed once and cached. Later calls with another level or mode reuse the first result,
        // since this method never replaces a non-null transcodingInfo. The _LAND variants follow
        // liveConfig.landscape, not the video line msg's isLandscape.
        if (this.transcodingInfo == null) {
            String json = "";
            if (isLianmai2st) {
                json = VIDEO_ACROSS;
            } else {
                switch (level) {
                    case 1:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_PK_LAND;
                            break;
                        } else {
                            json = VIDEO_PK;
                            break;
                        }
                    case 2:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_FORWARDING_LAND;
                            break;
                        } else {
                            json = VIDEO_FORWARDING;
                            break;
                        }
                    case 3:
                        if (this.liveConfig.landscape) {
                            json = VIDEO_PK_SCREEN_SHARE_LAND;
                            break;
                        } else {
                            json = VIDEO_PK_SCREEN_SHARE;
                            break;
                        }
                }
            }
            this.transcodingInfo = MobileLiveTranscodingRsp.parseTranscodeInfo(json, false);
            Logger2.info("MediaCore", "checkHasTranCode level=" + level, new Object[0]);
        }
    }

    /**
     * Picks a transcode entry by slot. Slot 1: without across, code entry 2; with across, mic
     * entry 1 for two-stage or 2 otherwise. Slot 2: code or mic entry 1. Slot 3: mic entry 0, with
     * across only. Other cases return null.
     */
    private MobileLiveTranscodeInfo getTranscodeInfo(int appId, int level, boolean isAcross, boolean isAcross2Stages) {
        MobileLiveTranscodeInfo info = null;
        loadTranscodeInfoIfAbsent(level, isAcross2Stages);
        if (this.transcodingInfo != null) {
            String index;
            switch (appId) {
                case 1:
                    if (!isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transCodeInfos, "2");
                    } else {
                        if (isAcross2Stages) {
                            index = "1";
                        } else {
                            index = "2";
                        }
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, index);
                    }
                case 2:
                    if (!isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transCodeInfos, "1");
                    } else {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, "1");
                    }
                case 3:
                    if (isAcross) {
                        return findTranscodeInfoByLevel(this.transcodingInfo.transMicInfos, "0");
                    }
                    break;
            }
            Logger2.info("MediaCore", "MobileLiveTranscodeInfo return null", new Object[0]);
        }
        return info;
    }

    /**
     * Returns the first entry whose index string equals level, or null.
     */
    private MobileLiveTranscodeInfo findTranscodeInfoByLevel(ArrayList<MobileLiveTranscodeInfo> infos, String level) {
        Logger2.info("MediaCore", "getTransCodeConfig mobileLiveTranscodeInfos:" + infos + " level:" + level, new Object[0]);
        MobileLiveTranscodeInfo info = null;
        if (infos != null && infos.size() > 0) {
            Iterator<MobileLiveTranscodeInfo> it = infos.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                MobileLiveTranscodeInfo temp = it.next();
                if (temp.index.equals(level)) {
                    info = temp;
                    break;
                }
            }
        }
        Logger2.info("MediaCore", "MobileLiveTranscodeInfo return: " + info, new Object[0]);
        return info;
    }

    /**
     * Connector lives: the master gets base params, the other default ids point to it with key 81
     * off, and each currentAppIds id points to it with key 81 on.
     */
    private Map<Integer, ChannelMetaData> buildAllChannelMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap = new HashMap();
        int masterChannelId = this.defaultAppIds[0];
        channelMetaDataMap.put(Integer.valueOf(masterChannelId), buildBaseParams(config, false));
        for (int i = 1; i < this.defaultAppIds.length; i++) {
            channelMetaDataMap.put(Integer.valueOf(this.defaultAppIds[i]), buildLevelParams(config, masterChannelId, false));
        }
        for (int j = 0; j < this.currentAppIds.length; j++) {
            channelMetaDataMap.put(Integer.valueOf(this.currentAppIds[j]), buildLevelParams(config, masterChannelId, true));
        }
        return channelMetaDataMap;
    }

    /**
     * Two-stage lian mai: the master plus allowed default ids, as in connector mode. Then, if
     * currentAppIds[0] is allowed and its transcode entry exists, it gets transcoded params with
     * key 81 on and the allowed remaining ids point to it.
     */
    private Map<Integer, ChannelMetaData> buildChannelMapMetaData(LiveConfig config) {
        Map<Integer, ChannelMetaData> channelMetaDataMap = new HashMap();
        int masterChannelId = this.defaultAppIds[0];
        channelMetaDataMap.put(Integer.valueOf(masterChannelId), buildBaseParams(config, false));
        for (int i = 1; i < this.defaultAppIds.length; i++) {
            int assistantChannelId = this.defaultAppIds[i];
            if (isChannelAllowed(config, assistantChannelId, this.allowedChannelIds)) {
                channelMetaDataMap.put(Integer.valueOf(assistantChannelId), buildLevelParams(config, masterChannelId, false));
            }
        }
        int screenShareChannelId = this.currentAppIds[0];
        if (isChannelAllowed(config, screenShareChannelId, this.allowedChannelIds)) {
            MobileLiveTranscodeInfo transcodeInfo = getTranscodeInfo(2, config.videoLevel, true, true);
            if (transcodeInfo != null) {
                channelMetaDataMap.put(Integer.valueOf(screenShareChannelId), buildTranscodeParams(config, transcodeInfo, true));
                for (int i = 1; i < this.currentAppIds.length; i++) {
                    int channelId = this.currentAppIds[i];
                    if (isChannelAllowed(config, channelId, this.allowedChannelIds)) {
                        channelMetaDataMap.put(Integer.valueOf(channelId), buildLevelParams(config, screenShareChannelId, true));
                    }
                }
            }
        }
        return channelMetaDataMap;
    }

    /**
     * Pushes liveConfig to the engine: extra metadata first, then per-channel metadata keyed by
     * user group id in new broadcast group mode, then media configs. channelIdToMetaDatas must be
     * non-null in that mode.
     */
    @Override
    public void updateSdkLiveConfig() {
        Logger2.info(TAG, "updateSdkLiveConfig mIsNewBroadCastGroup:" + this.isNewBroadCastGroup + ", sdkMetaData:" + this.liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (this.liveConfig.channelIdToMetaDatas == null ? "" : this.liveConfig.channelIdToMetaDatas.keySet()), new Object[0]);
        this.mediaEngine.setExtraMetaData(this.liveConfig.sdkMetaData);
        if (this.isNewBroadCastGroup) {
            Map<Long, ChannelMetaData> userGroupIdToMetaDatas = new HashMap();
            for (Integer channelId : this.liveConfig.channelIdToMetaDatas.keySet()) {
                userGroupIdToMetaDatas.put(channelId == null ? null : Long.valueOf(toUserGroupId(channelId.intValue())), this.liveConfig.channelIdToMetaDatas.get(channelId));
            }
            StringBuilder sb = new StringBuilder();
            for (Long l : userGroupIdToMetaDatas.keySet()) {
                sb.append(l).append(" -> ").append(userGroupIdToMetaDatas.get(l).metaData).append("; ");
            }
            Logger2.info(TAG, "updateSdkLiveConfig setChannelMetaData: " + sb, new Object[0]);
            this.mediaEngine.setChannelMetaData(this.appId, userGroupIdToMetaDatas);
        }
        setMediaConfig(this.liveConfig.mediaConfigs);
    }

    /** 自定义传入SDK的扩展数据Key值 */
    private static final int KEY_APP_VERSION = 100;
    private static final int KEY_OS_VERSION = 101;
    private static final int KEY_ENCODER_TYPE = 102;
    private static final int KEY_QUALITY_LEVEL = 103;
    private static final int KEY_EXTRA_INFO = 104;

    /** 切换清晰度后重新开播的延迟 */
    private static final long RESTART_LIVE_DELAYED_TIME = 3 * 1000L;

    /** 判断当前开播配置是否是H265硬编模式 */
    private boolean isHardCodecH265() {
        // Only configs where isLianmai1st is true are checked against the server codec for the
        // level.
        if (!liveConfig.isLianmai1st()) {
            return false;
        }
        LiveConfig config = MediaEncodeUtils.getLiveConfig(liveConfig.videoLevel);
        return config != null
                && config.toVideoParams() != null
                && config.toVideoParams().getCodecType() == VideoCodecType.HARD_CODEC_H265;
    }


    /** 构建SDK编码参数 */
    private EncodeParams.ChannelMetaData buildBaseParams(LiveConfig config, boolean enable) {
        // Copies sdkMetaData into a new map, so later sdkMetaData writes do not reach it; bitrate
        // 0 and key 81 from enable are set on top.
        EncodeParams.ChannelMetaData baseParams = new EncodeParams.ChannelMetaData();
        baseParams.data = new HashMap<Byte, Integer>(config.sdkMetaData);
        baseParams.data.put((byte) EncodeKeys.Key.KEY_BITRATE, 0);
        baseParams.data.put((byte) 81, enable ? 1 : 0);

        return baseParams;
    }

    /** 构建转码SDK编码参数 */
    private EncodeParams.ChannelMetaData buildTranscodeParams(LiveConfig config, MobileLiveTranscodeInfo transInfo, boolean enable) {
        // Packs resolution as width shifted 16 bits plus height, so 368x640 gives 24117888.
        // Bitrate is multiplied by 1000, and key 46 is forced to 0.
        EncodeParams.ChannelMetaData transcodeParams = new EncodeParams.ChannelMetaData();
        transcodeParams.data = new HashMap<Byte, Integer>(config.sdkMetaData);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_BITRATE, transInfo.bitrate * 1000);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_FRAME_RATE, transInfo.framerate);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_RESOLUTION, (transInfo.width << 16) + transInfo.height);
        transcodeParams.data.put((byte) EncodeKeys.Key.KEY_ENCODE_MODE, 0);
        transcodeParams.data.put((byte) 81, enable ? 1 : 0);

        transcodeParams.data.put((byte) 46, 0);

        return transcodeParams;
    }

    /**
     * KEY_LEVEL is set to the value passed as level, which callers pass as a master or source
     * channel id.
     */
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
        // Rebuilds liveConfig before reading it and swaps the camera side if the requested one is
        // unavailable. It then pushes metadata, extra data and statistic params, and starts with
        // up to 5 retries 2 s apart.
        getCameraConfig(true);
        Logger2.info(TAG, "startLive isMediaSdkReady:" + mediaSdkReady + ", isNewBroadCastGroup:" + isNewBroadCastGroup
                + ", programId:" + programId + ", camera:" + cameraType + ", liveConfig:" + liveConfig);

        int  validCameraType = fixCameraOrientation(cameraType);
        updateSdkLiveConfig();
        refreshExtraBroadcastData();
        fillStatParams(liveConfig);
        startLiveWithRetry(appId, validCameraType, programId, liveConfig, 5, 2000l);
     }

     /**
      * Waits for the SDK ready flag, retrying on mainHandler; once ready or out of retries it
      * starts anyway, so 5 retries of 2 s wait at most about 10 s. The hardware path sets codec,
      * mirror config 338 and orientation, then calls onStart. The soft path prepares and starts
      * the engine's own encoder.
      */
     private void startLiveWithRetry(final int appId, final int cameraType, final String programId, final LiveConfig config, final int retryCount, final long retryDelayMillis) {
         Logger2.info(TAG, "startLiveWithRetry isMediaSdkReady:" + mediaSdkReady + ", cameraType:" + cameraType
                 + ", programId:" + programId + ", retryCount:" + retryCount + ", retryDelayMillis:" + retryDelayMillis
                 + ", getHardwareOrNewSoftEncoderLive:" + isHardwareEncoding()
                 + ", net:" + NetworkUtil.getNetworkName(AppConfig.getInstance().getAppContext())
                 + ", sim:" + DateUtil.getSimOperator(AppConfig.getInstance().getAppContext()));
         if (!mediaSdkReady && retryCount > 0) {
             // if sdk not ready, delay and try again
             if (retryCount > 0) {
                 // Pending retries sit on mainHandler, so stopLive's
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
                 int codecType = 0;
                 //硬编h265
                 if (config.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                     codecType = 1;
                 }
                 if (isMirrored()) {
                     setMediaConfig(338 , 1);
                 }else {
                     setMediaConfig(338 , 2);
                 }
                 //横屏 videoWidth>videoHeight
                 if (config.landscape) {
                     if (config.videoWidth < config.videoHeight) {
                         int tp = config.videoWidth;
                         config.videoWidth = config.videoHeight;
                         config.videoHeight = tp;
                     }
                 }else {//竖屏 videoWidth<videoHeight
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
                 // The soft path passes width and height swapped in landscape.
                 mediaEngine.videoLivePrepareCustom(config.landscape ? config.videoHeight : config.videoWidth,
                         config.landscape ? config.videoWidth : config.videoHeight,
                         config.videoFrameRate,
                         config.videoBitRate,
                         config.videoEncodePreset,
                         cameraType == 0 ? ConstantsWrapper.CameraTypeWrapper.FACING_BACK : ConstantsWrapper.CameraTypeWrapper.FACING_FRONT,
                         ConstantsWrapper.RotationAngleWrapper.ROTATION_0, 1);
                 mediaEngine.videoLiveStart(this.appId);
             }

             if (!TextUtils.isEmpty(programId)) {
                 // call onStartLive only when it's the first startLive call
                 notifyClients(IMediaClient.class, "onStartLive");
             }
             // Recorded on both paths; a value of 1 is what isFrontCamera treats as the front
             // camera.
             cameraFacing = cameraType;
             lastNotifyTime = System.currentTimeMillis();
         }
     }

     /**
      * Switches back to front, or front to back, when the requested camera is unavailable; the
      * other side is not checked.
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
        // Example: the OS entry reads Android_Api_ followed by the SDK level, and the encoder
        // entry is the codec name or SOFT_ENCODER, followed by the encoder params.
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
        String encoderType = liveConfig.hardwareEncode ? liveConfig.videoEncoderType.name() : "SOFT_ENCODER";
        String encoderInfo = liveConfig.encoderParams == null ? "" : liveConfig.encoderParams;
        configStrings.put(KEY_ENCODER_TYPE, encoderType + " " + encoderInfo);
        configValues.put(KEY_QUALITY_LEVEL, liveConfig.videoLevel);
        configStrings.put(KEY_EXTRA_INFO, liveConfig.extraParam);
        // Both maps are rebuilt from liveConfig on every startLive, so values set earlier by
        // setExtraVideoQuality or updateExtraInfo are replaced here.
        mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
    }

    /** 设置扩展数据KEY_QUALITY_LEVEL：清晰度等级 */
    private void setExtraVideoQuality(int videoLevel) {
        // Changes only the quality level and resends both extra data maps.
        Logger2.info(TAG, "setExtraAnchorBroadcastVideoQuality: " + videoLevel);
        if (configValues != null) {
            configValues.put(KEY_QUALITY_LEVEL, videoLevel);
            mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
        }
    }

    /** 更新扩展数据KEY_EXTRA_INFO */
    @Override
    public void updateExtraInfo() {
        if (configStrings != null) {
            configStrings.put(KEY_EXTRA_INFO, liveConfig.extraParam);
            mediaEngine.setExtraAnchorBroadcastData(configValues, configStrings);
        }
    }

    /**
     * 当前是否为前置摄像头
     */
    @Override
    public boolean isFrontCamera() {
        // True only when cameraFacing is 1, as set by switchCamera or a start.
        return (cameraFacing == 1);
    }

    /**
     * 保存当前清晰度下标
     */
    @Override
    public void saveLiveVideoQuality(int qualityIndex) {
        // Saves only indexes 1 to 3; other values are ignored.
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
    public int getLiveVideoQuality() {
        // Returns the saved level, falling back to the server default.
        int serverDefaultLevel = MediaEncodeUtils.getDefaultVideoLevel();
        Logger2.info(TAG, "getLiveVideoQuality()/serverDefaultLevel: " + serverDefaultLevel);
        return PrefUtil.instance().getInt("pref_live_bitrate_level", serverDefaultLevel);
    }

    /**
     * 切换清晰度
     */
    @Override
    public void changeVideoQuality(int qualityIndex) {
        applyVideoQuality(qualityIndex, false);
    }


    /**
     * Switches quality by stopping and restarting live; it skips when the level is unchanged and
     * no reopen is asked. The encoder is stopped and, for normal lives, the camera preview reset.
     * Transcode info is cleared and the new config reported, then live restarts after 3 s with the
     * current camera side.
     */
    private void applyVideoQuality(final int videoQuality, boolean needReopenSound) {
        Logger2.info(TAG, "changeVideoQuality " + videoQuality + " " + needReopenSound);
        if (videoQuality != getLiveVideoQuality() || needReopenSound) {
            saveLiveVideoQuality(videoQuality);

            boolean isCameraPortrait = true;
            // The level was saved just above, so the forced rebuild uses it.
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

            needsTranscodeRefresh = false;
            transcodingInfo = null;
            long uid = LoginUtil.getUid();
            long topSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
            long subSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;

            ICoreManagerBase.getCore(IMobileLiveCore.class)
                    .updateLiveConfig(
                            liveConfig,
                            uid,
                            topSid,
                            subSid
                    );

            // Live restarts after RESTART_LIVE_DELAYED_TIME with a null programId, so onStartLive
            // is not sent again. stopLive cancels this restart if it runs first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLive(null, cameraFacing);
                }
            }, RESTART_LIVE_DELAYED_TIME);


        }
    }

    /**
     * Restarts live with the current config. On the hardware path the preview reset is skipped
     * once if linkMicEnabled is set, else once if linkMicMuted is set, and the camera is released
     * when ChannelFlags.getFirstFlag is true. The soft path only closes the engine encoder.
     * startLive then runs at once, not delayed.
     */
    @Override
    public void restartHardEncoderLive() {
        if (isHardwareEncoding()) {
            Logger2.info(TAG, "restartHardEncoderLive");
            mediaEngine.stopEncodedVideoLive(appId);
            onConnected();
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

            if (ChannelFlags.getFirstFlag()) {
                YYCamera.getInstance().releaseCamera2();
            }
        } else {
            Logger2.info(TAG, "restartSoftEncoderLive");
            mediaEngine.videoLiveClose();
        }
        startLive(null, cameraFacing);
    }

    /**
     * The hardware path releases the camera, and the soft path stops and closes the encoder. All
     * pending mainHandler work is dropped, including start retries and delayed restarts.
     */
    @Override
    public void stopLive(boolean stopServerRecord) {
        Logger2.info(TAG, "stopLive stopServerRecord:" + stopServerRecord);
        // Server recording is stopped only when the argument is true; stopLive() always passes
        // true.
        if (stopServerRecord) { mediaEngine.stopVideoServerRecord(appId); }
        if (isHardwareEncoding()) {
            mediaEngine.stopEncodedVideoLive(appId);
            YYCamera.getInstance().releaseCamera2();
        } else {
            mediaEngine.videoLiveStop(appId);
            mediaEngine.videoLiveClose();
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStreaming() { return liveActive; }

    @Override
    public void stopLive() {
       this.stopLive(true);
    }

    /**
     * Records the side first, so restarts keep it; returns true in every case.
     */
    @Override
    public boolean switchCamera(boolean isFrontCamera) {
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

    /**
     * Assist or out-device lives store the orientation and force a rebuild. An unchanged
     * orientation rebuilds only if the level changed. A change updates liveConfig and resends
     * living metadata.
     */
    public LiveConfig switchOrientation2(boolean isLandscape) {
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
            livingResetMetaData(isLandscape);
        }
        return liveConfig;

    }

    /**
     * Like switchOrientation2, but assist lives are not rebuilt, and a real change can also
     * release the live so transcoding is refreshed.
     */
    @Override
    public LiveConfig switchOrientation(boolean isLandscape, boolean isNeedRefreshTanscodeConfig) {
        Logger2.info(TAG, "switchOrientation isLandscape:" + isLandscape);
        if (liveConfig.isAssistOrOutDevice()) {
            Logger2.info(TAG, "switchOrientation(boolean isLandscape, boolean isNeedRefreshTanscodeConfig)  isDoubleDevice");
            landscape = isLandscape;

        } else if (liveConfig.landscape != isLandscape) {
            liveConfig.landscape = isLandscape;
            livingResetMetaData(isLandscape);
            if (isNeedRefreshTanscodeConfig) {
                releaseMedia();
            }
        }
        return liveConfig;

    }

    /**
     * 跨频道转发：按连麦状态切换开播类型并重设编码配置
     */
    @Override
    public void transSidForward(int appId, long broadCastId, long forwardId, final int channelId, boolean linkState) {
        Logger2.info(TAG, "transSidForward : appId=" + appId + " , sid=" + broadCastId + " , subSid=" + channelId + " , start=" + linkState);
        boolean linkChanged = false;
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class) != null
                && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelLianMai()) {
            // When linking starts, H265 is checked before setLiveType switches the type. When
            // linking stops, the check runs after the switch. In both cases linkChanged reports
            // that H265 was the current encoder at that point.
            if (linkState && liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                Logger2.info(TAG, "transSidForward : lianmai start=true, current encoder type is VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = true");
                linkChanged = true;
            }
            LiveConfig.Type oldLiveType = linkState ? LiveConfig.Type.ACROSS : LiveConfig.Type.SINGLE;
            setLiveType(oldLiveType);
            if (!linkState && liveConfig.videoEncoderType == VideoCodecType.HARD_CODEC_H265) {
                Logger2.info(TAG, "transSidForward : lianmai start=false, current encoder type is VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = true");
                linkChanged = true;
            }

            livingResetMetaData(liveConfig.landscape);
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onStartEstablishTransChannelStream", linkChanged);
        } else {
            Logger2.info(TAG, "transSidForward : lianmai start=false, current encoder type is \u3010NOT\u3011 VideoCodecType.HARD_CODEC_H265 , so isH265H264TransChannelLianmaiChanged = false");
            LiveConfig.Type newLiveType = linkState ? LiveConfig.Type.ACROSS : LiveConfig.Type.SINGLE;
            setLiveType(newLiveType);

            livingResetMetaData(liveConfig.landscape);
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onStartEstablishTransChannelStream", false);
        }

        // Forwarding runs after the metadata reset in both branches.
        forwardSidChange(appId, broadCastId, forwardId, channelId, linkState);
    }

    /**
     * Backs isFlashOn; setFlashOn records each request here.
     */
    private boolean supportMediaSvrOptimize;

    /**
     * Toggle for sendStatistics: false means the next call only arms it.
     */
    private boolean isHardwareEncoder = false;

    /**
     * Sends forward metadata, then starts or stops forwarding. Metadata comes from liveConfig's
     * channels keyed by user group id, and these are liveConfig's own objects, so the key changes
     * stay on them. Start sets 83 and 100 to 1 with 86 from applyPlayTypeMetadata; stop removes 83
     * and 86 and sets 100 to 0. Extra data gets quality level 2, and the ids are recorded for
     * later use.
     */
    void forwardSidChange(int appId, long sid, long subSid, int lineid, boolean start) {
        Logger2.info(TAG,"sidForward : appId=" + appId + " , sid="  + sid + " , subSid="+ lineid + " , start="+start);
        Map<Long, ChannelMetaData> tmpMap = new HashMap<Long, ChannelMetaData>();
        Set<Integer> keys = liveConfig.channelIdToMetaDatas.keySet();
        for (Integer key : keys) {
            tmpMap.put(key == null ? null : toUserGroupId(key), liveConfig.channelIdToMetaDatas.get(key));
        }
        if (start) {
            Logger2.info(TAG,"sidForward : updateMetaDataItem[PUBLISHER_APP_RESERVE4,1],updateMetaDataItem[PUBLISHER_MC_POS, 1]");
            setMetaDatasByLong(tmpMap, 83, 1);
            setMetaDatasByLong(tmpMap, 100, 1);
            applyPlayTypeMetadata(tmpMap, true);
        } else {
            Logger2.info(TAG,"sidForward : removeMetaDataItem[PUBLISHER_APP_RESERVE4],updateMetaDataItem[PUBLISHER_MC_POS, 0]");
            removeMetaDataLong(tmpMap, 83);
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
        forwardSid = sid;
        bottomSid = subSid;
        forwardLineId = lineid;
    }

    /**
     * Forces a rebuild and resends metadata. In new broadcast group mode each channel's play-type
     * keys are rewritten for isLandscape, null keys are skipped, and config 339 is set to 1 on the
     * appId group. Media configs are sent last.
     */
    @Override
    public void livingResetMetaData(boolean isLandscape) {
        Logger2.info(TAG,"[livingResetMetaData]");
        getCameraConfig(true);
        Logger2.info(TAG,"livingResetMetaData updateSdkLiveConfig mIsNewBroadCastGroup:" + isNewBroadCastGroup + ", sdkMetaData:" + liveConfig.sdkMetaData + ", channelIdToMetaDatas:" + (liveConfig.channelIdToMetaDatas == null ? "" : liveConfig.channelIdToMetaDatas.keySet()));
        mediaEngine.setExtraMetaData(liveConfig.sdkMetaData);
        if (isNewBroadCastGroup) {
            Map<Long, ChannelMetaData> tmpMap = new HashMap<Long, ChannelMetaData>();
            for (Integer key : liveConfig.channelIdToMetaDatas.keySet()) {
                if (key == null) {
                    continue;
                }
                ChannelMetaData cmd = liveConfig.channelIdToMetaDatas.get(key);
                updatePlayTypeMetadata(cmd.metaParams, liveConfig.isYyConnector(), isLandscape);
                tmpMap.put(toUserGroupId(key), cmd);
            }
            Logger2.info(TAG, "[livingResetMetaData] tmpMap=" + tmpMap);
            mediaEngine.setChannelMetaData(appId, tmpMap);
            Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
            configs.put(339, 1);
            mediaEngine.setConfigs(appId, configs);
        }
        setMediaConfig(liveConfig.mediaConfigs);
    }

    /**
     * Same sequence as livingResetMetaData, but the caller's metadata map is sent unchanged.
     */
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
        setMediaConfig(liveConfig.mediaConfigs);
    }

    /**
     * Same sequence as livingResetMetaData, updating key 92 on each channel to the double camera
     * state.
     */
    @Override
    public void livingDoubleCameraChange(boolean isOpen) {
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
        setMediaConfig(liveConfig.mediaConfigs);
    }

    /**
     * Writes the key into each entry's metaParams. The key is cast to byte, so keys above 127
     * wrap: 200 becomes -56.
     */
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

    /**
     * Removes the byte-cast key from each entry's metaParams.
     */
    @Override
    public void removeMetaDataLong(Map<Long, ChannelMetaData> metaDatas, int key) {
        for (Map.Entry<Long, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.remove((byte) key);
        }

    }

    @Override
    public void removeMetaDataInt(Map<Integer, ChannelMetaData> metaDatas, int key) {
        for (Map.Entry<Integer, ChannelMetaData> entry : metaDatas.entrySet()) {
            ChannelMetaData metaData = entry.getValue();
            metaData.metaParams.remove((byte) key);
        }

    }

    @Override
    public boolean isFlashOn() {
        return supportMediaSvrOptimize;
    }

    /**
     * Records the request, then sets the camera flash mode on the hardware path, or engine torch
     * mode 1 or 0 otherwise.
     */
    @Override
    public void setFlashOn(Boolean on) {
        supportMediaSvrOptimize = on;
        if (isHardwareEncoding()) {
            YYCamera.getInstance().setCameraFlashMode2(on);
        } else {
            if (on)
                mediaEngine.setCameraTorchMode(1);
            else
                mediaEngine.setCameraTorchMode(0);

        }
    }



    // ======== Callbacks during live launching =============================================
    public void setVideoLinkConnection(int type) {
        // Sent for video link state 0.
        notifyClients(ILiveClient.class, "onVideoLinkConnection");
        Logger2.info(TAG, "onVideoLinkConnection: %d", type);
    }

    public void onProgress(int type) {
        // Sent for video link state 1.
        notifyClients(ILiveClient.class, "onVideoLinkConnected");
        Logger2.info(TAG, "onLiveLinkConnected: %d", type);
    }

    public void onBitrate(int type) {
        // Sent for video link state 2.
        notifyClients(ILiveClient.class, "onVideoLinkDisConnected");
        Logger2.info(TAG, "onLiveLinkDisconnected: %d", type);
    }

    /**
     * Keeps a weak reference to the preview, notifies clients, and adds the preview size to the
     * statistic params built by fillStatParams.
     */
    public void onStreamInfo(LivePreviewView view) {
        Logger2.info(TAG,"onPreviewCreated");
        previewRef = new WeakReference<>(view);
        notifyClients(ILiveClient.class, "onPreviewCreated", view);
        if ( view != null ) {
            hiidoStatParams.put("width", view.getPreviewWidth());
            hiidoStatParams.put("height", view.getPreviewHeight());
        }
    }

    /**
     * Converts the bitmap to RGBA bytes and passes its size with the offset and origin type.
     */
    @Override
    public boolean addWaterMark(Bitmap waterMark, int left, int top, ConstantsProtoWrapper.WaterMarkOriginWrapper type) {
        byte[] waterMarkData = bitmapToArgbBytes(waterMark);
        return mediaEngine.setVideoWaterMarkWithOrigin(waterMarkData, waterMark.getWidth(), waterMark.getHeight(), left, top, type);
    }

    /** Converts the bitmap's ARGB pixels to a byte array in R, G, B, A order. */
    public static byte[] bitmapToArgbBytes(Bitmap bitmap) {
        byte[] args_bytes = null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        args_bytes = new byte[bitmap.getHeight() * bitmap.getWidth() * 4];

        final int[] mColors = new int[h * w];
        bitmap.getPixels(mColors, 0, w, 0, 0, w, h);

        // Rows are copied in order, four bytes per pixel: 0x80FF2010 becomes FF, 20, 10, 80. The
        // alpha shift sign-extends, and the final mask keeps only the low byte.
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int color = mColors[i * w + j];
                int index = (i * w + j) * 4;
                args_bytes[index] = (byte) ((color & 0x00FF0000) >> 16 & 0xFF);
                args_bytes[index + 1] = (byte) ((color & 0x0000FF00) >> 8 & 0xFF);
                args_bytes[index + 2] = (byte) (color & 0xFF & 0xFF);
                args_bytes[index + 3] = (byte) ((color & 0xFF000000) >> 24 & 0xFF);
            }
        }
        return args_bytes;
    }

    /**
     * Marks live active and notifies through the handler core rather than directly.
     */
    public void onStart() {
        Logger2.info(TAG,"onPreviewStartSuccess");
        liveActive = true;
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(ILiveClient.class, "onPreviewStartSuccess");
    }

    /**
     * Clears the preview reference and the active flag, then sends onPreviewStartFailed.
     */
    public void onStop() {
        Logger2.info(TAG,"onPreviewStartFailed");
        previewRef = null;
        liveActive = false;
        notifyClients(ILiveClient.class, "onPreviewStartFailed");
    }

    /**
     * Clears the same state and sends onPreviewStopped; the quality change and hardware restart
     * paths call it after stopping the encoder.
     */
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

    /**
     * Fills statistic params for a start. Device fields are set once, while uid, expected sizes,
     * rates and quality are set each time. ishardencoder is 2 on the hardware path with the pref
     * on (default true) and 0 with it off. On the soft path it is 1 for level 3 with an engine
     * H264 encoder, else 0. The send toggle is reset, so the first loss event after a start only
     * arms it.
     */
    private void fillStatParams( LiveConfig liveConfig) {
        if ( hiidoStatParams == null ) {
            hiidoStatParams = new StatisticParams();
            hiidoStatParams.put("platform", 1);
            hiidoStatParams.put("osversion", Build.VERSION.SDK_INT);
            hiidoStatParams.put("yyversion", VersionUtil.getLocalVer(AppConfig.getInstance().getAppContext()).getVersionName());
            hiidoStatParams.put("model", Build.MODEL);
            hiidoStatParams.put("manufacturer", Build.MANUFACTURER);
        }
        hiidoStatParams.put("uid", LoginUtil.getUid());
        hiidoStatParams.put("expwidth", liveConfig.videoWidth);
        hiidoStatParams.put("expheight", liveConfig.videoHeight);
        hiidoStatParams.put("expbitrate", liveConfig.videoBitRate * 1000);
        hiidoStatParams.put("expfps", liveConfig.videoFrameRate);
        hiidoStatParams.put("width", liveConfig.videoWidth);
        hiidoStatParams.put("height", liveConfig.videoHeight);
        hiidoStatParams.put("videoquality", liveConfig.videoLevel);
        if (!TextUtils.isEmpty(EncoderGlInfo.glRenderer)) {
            hiidoStatParams.put("glrenderer", EncoderGlInfo.glRenderer);
        }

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

    /**
     * Sends on every second call: the first call arms the toggle, the second sends and disarms it,
     * so events 1 to 4 send on 2 and 4. Before any params exist the toggle stays armed and nothing
     * is sent.
     */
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
                if (!hiidoStatParams.containsKey("glrenderer")) {
                    hiidoStatParams.put("glrenderer", EncoderGlInfo.glRenderer);
                }
                IHiidoStatisticCore statCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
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

    /**
     * On join, updates the helper with the sub channel and resends the fake code rate notice for
     * forwardLineId. It then removes streams whose app id or sub channel no longer fits: video is
     * stopped, those streams are dropped, the views are released, and video is started again for
     * the rest.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {

        mediaHelper.checkSubSidChange(ICoreManagerBase.getChannelCore().getChannelInfo().subSid);
        notifyBroadcastGroupCodeRateInfo(forwardLineId);

        Logger2.info(TAG,"onJoinChannelSuccess channelInfo.topASid = " + channelInfo.topASid + " channelInfo.topSid = " + channelInfo.topSid + " channelInfo.subSid " + channelInfo.subSid);

        List<StreamInfo> illegalStreamList = new ArrayList<>();
        boolean isAutoSubscribe = false;

        if (streamList != null && streamList.size() > 0) {
            for (int i = 0; i < streamList.size(); i++) {
                if (!isAppIdSupported(streamList.get(i))) {
                    Logger2.info(TAG,"onJoinChannelSuccess remove streamList i");
                    illegalStreamList.add(streamList.get(i));
                    isAutoSubscribe = true;
                }
            }
            if (isAutoSubscribe) {
                Logger2.info(TAG,"onJoinChannelSuccess remove stopVideo ");
                stopVideo();
                Logger2.info(TAG,"illegalStreamList = " + illegalStreamList);
                for (StreamInfo streamInfo:illegalStreamList) {
                    streamList.remove(streamInfo);
                }
                for (YYVideoView videoView: videoViews) {
                    releaseVideoWithStream(videoView);
                }
                startVideo();
            }
        }
    }

    /**
     * Stops an auto-subscribed refused stream, using its streamKey as the group id; other streams
     * are left alone.
     */
    private void stopUnsupportedStream(final StreamInfo streamInfo) {
        if (isAutoSubscribe(streamInfo)) {
            Logger2.info(TAG,"stopAutoSubscribeButNotSupportedAppidStream streamInfo.streamId:"
                    + streamInfo.streamId + " streamInfo.autoSubscribe:" + streamInfo.autoSubscribe);
            mediaEngine.stopVideo(streamInfo.streamKey, streamInfo.streamId);
        }
    }

    private boolean isAutoSubscribe(final StreamInfo streamInfo) {
        return streamInfo != null && streamInfo.autoSubscribe == 1;
    }

    /**
     * Outside In_Channel every stream passes. Inside, the low 32 bits of streamKey must be in the
     * last app id list (an empty list allows any), and the high part must equal the sub channel.
     * For example, (5L << 32) | 15013 divided by 2^32 is about 5.0000035, which rounds to 5.
     */
    private boolean isAppIdSupported(StreamInfo streamInfo) {
        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
            ArrayList<Integer> appIdList = ChannelAppIdConfig.getInstance().getLastAppIds();
            int appid = toAppId(streamInfo.streamKey);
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

    /**
     * Stores the inverse: isPortrait true means landscape false.
     */
    @Override
    public void setMediaVideoOrientation(boolean isPortrait) {
        Logger2.info(TAG,"setMediaVideoOrientation " + isPortrait);
        mediaHelper.setLandScape(!isPortrait);
    }

    @Override
    public boolean getMediaVideoOrientation() {
        Logger2.info("MediaCore", "getMediaVideoOrientation " + mediaHelper.getVideoLineMsg().isLandScape);
        return mediaHelper.getVideoLineMsg().isLandScape;
    }

    /**
     * Resets the code rate for crop video when it is enabled. Portrait uses cropCodeRate;
     * landscape uses the saved rate for the network (800 by default), or 0 when it is not in the
     * current list. Then, if channel switching is available, it moves to the best broadcast for
     * the orientation.
     */
    @Override
    public void changeMediaVideoOrientationImmediately(boolean isPortrait) {
        Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately isPortrait:" + isPortrait + ", mPortraitVideoCropCodeRate:" + cropCodeRate);
        if (isMirrorEnabled()) {
            int lastSquareCodeRate;
            if (isPortrait) {
                lastSquareCodeRate = cropCodeRate;
            } else {
                if (NetworkUtil.isMobileNetwork(AppConfig.instance().getContext())) {
                    lastSquareCodeRate = PrefUtil.instance().getInt("pref_last_code_rate_traffic", 800);
                } else {
                    lastSquareCodeRate = PrefUtil.instance().getInt("pref_last_code_rate_wifi", 800);
                }
                YYVideoCodeRateInfo codeRateInfo = getCodeRateInfo();
                if (codeRateInfo == null || codeRateInfo.codeRates == null || !codeRateInfo.codeRates.contains(lastSquareCodeRate)) {
                    //显示码率列表没有该码率
                    Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately last landscape code rate invalid");
                    lastSquareCodeRate = 0;
                }
            }
            mediaEngine.changeCodeRate(lastSquareCodeRate, getVideoAppId());
            Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately changeCodeRate " + lastSquareCodeRate);
        } else {
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            Logger2.info("MediaCore", "channel not in white list or no crop video, "
                    + (channelInfo == null ? "null" : channelInfo.topSid + " " + channelInfo.subSid));
        }
        if (isChannelSwitchAvailable()) {
            int newChannelId = findBestBroadcastChannel(isPortrait);
            if (newChannelId > 0) {
                isSizeSupported(mediaHelper.getVideoLineMsg().currentAppId, newChannelId);
            }
        } else {
            Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately, portrait channel size:" + mediaHelper.getVideoLineMsg().verticalCodeRateMsg.items + " streamList size:" + streamList.size());
        }
    }

    /**
     * Maps the current broadcast across. If that fails or the result does not exist, it tries
     * index 0, 1, 2 of currentAppIds when the flag is true, or of defaultAppIds when false, and
     * returns 0 if none exist.
     */
    private int findBestBroadcastChannel(boolean beautyEnabled) {
        int newChannelId = findMatchingChannelId(beautyEnabled, mediaHelper.getVideoLineMsg().currentBroadCastId);
        if (newChannelId <= 0 || !mediaHelper.isBroadCastExist(newChannelId)) {
            if (mediaHelper.isBroadCastExist(beautyEnabled ? currentAppIds[0] : defaultAppIds[0])) {
                newChannelId = beautyEnabled ? currentAppIds[0] : defaultAppIds[0];
            } else if (mediaHelper.isBroadCastExist(beautyEnabled ? currentAppIds[1] : defaultAppIds[1])) {
                newChannelId = beautyEnabled ? currentAppIds[1] : defaultAppIds[1];
            } else if (mediaHelper.isBroadCastExist(beautyEnabled ? currentAppIds[2] : defaultAppIds[2])) {
                newChannelId = beautyEnabled ? currentAppIds[2] : defaultAppIds[2];
            } else {
                return 0;
            }
        }
        Logger2.info("MediaCore", "getBestBroadCast channelId" + newChannelId);
        return newChannelId;
    }

    /**
     * True maps a defaultAppIds position to currentAppIds, false the reverse; -1 when the id is
     * not found. With the primary and low triples, true and 150131200 give 22901.
     */
    private int findMatchingChannelId(boolean landscape, int currentChannelId) {
        int newChannelId = -1;
        if (landscape) {
            int index = indexOfChannel(defaultAppIds, currentChannelId);
            if (index >= 0 && index < currentAppIds.length) {
                newChannelId = currentAppIds[index];
            }
        } else {
            int index = indexOfChannel(currentAppIds, currentChannelId);
            if (index >= 0 && index < defaultAppIds.length) {
                newChannelId = defaultAppIds[index];
            }
        }
        return newChannelId;
    }

    /**
     * Needs new broadcast group mode and a multi-stream current group.
     */
    private boolean isChannelSwitchAvailable() {
        return isNewBroadCastGroup && mediaHelper.isCurrentBroadCastMultiStream();
    }


    /**
     * True when crop is available for the current top and sub channel and cropCodeRate is above 0;
     * false with no channel.
     */
    public boolean isMirrorEnabled() {
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        boolean mirrorEnabled = false;

        if (null != channelInfo) {
            IMediaVideoCropCore videoCropCore = ICoreManagerBase.getCore(IMediaVideoCropCore.class);
            boolean isCropAvailable = videoCropCore.isCropAvailable(channelInfo.topSid, channelInfo.subSid);
            if (isCropAvailable && cropCodeRate > 0) {
                mirrorEnabled = true;
            }
            Logger2.info("MediaCore", "isMediaVideoCropAvailable " + mirrorEnabled);
            return mirrorEnabled;
        }
        return mirrorEnabled;
    }

    @Override
    public boolean isVideoCropped() {
        return isMirrorEnabled();
    }

    @Override
    public boolean isCropIgnored() {
        return mediaHelper.getVideoLineMsg().isLandScape;
    }

    @Override
    public void startVideoServerRecord(String title) {
        Logger2.info("MediaCore", "jdoe:record start");
        if (mediaEngine != null) {
            mediaEngine.startVideoServerRecord(appId, EncodeKeys.ServerRecordType.DEFAULT, title, null);
        }
    }

    @Override
    public void stopVideoServerRecord() {
        Logger2.info("MediaCore", "jdoe:record stop");
        if (mediaEngine != null) {
            mediaEngine.stopVideoServerRecord(appId);
        }
    }

    /**
     * Stores the info, then resends living metadata so the rebuild uses it.
     */
    @Override
    public void setTranscodingInfo(MobileLiveTranscodingInfo info) {
        Logger2.info("MediaCore", "setMobileLiveTranscodingInfo mobileLiveTranscodingInfo=" + info);
        this.transcodingInfo = info;

        livingResetMetaData(liveConfig.landscape);
    }

    @Override
    public MobileLiveTranscodingInfo getTranscodingInfo() {
        return transcodingInfo;
    }

    /**
     * @param filePath 需要打开的音效路径
     */
    @Override
    public boolean addAndPlaySoundEffect(String filePath) {
        // Queues an effect if fewer than 3 are pending and starts it when idle; returns false when
        // the queue is full.
        boolean result = false;
        Logger2.info("MediaCore", "addAndPlaySountEffect() called , path : " + filePath);

        if (pendingStrings.size() < 3) {
            pendingStrings.add(filePath);
            result = true;
            playNextSoundEffect();
        }

        return result;
    }

    /**
     * Clears the queue and flag and stops the player; 200 ms later the player is dropped unless a
     * new effect has started.
     */
    @Override
    public void stopSoundEffects() {
        pendingStrings.clear();
        soundEffectPlaying = false;

        if (audioFilePlayer != null) {
            audioFilePlayer.stop();
            TaskScheduler.instance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioFilePlayer != null && !soundEffectPlaying) {
                        audioFilePlayer = null;
                    }
                }
            }, 200L);
        }
    }

    @Override
    public boolean isSoundEffectPlaying() {
        return soundEffectPlaying;
    }

    /**
     * Returns a snapshot copy of the views.
     */
    @Override
    public List<IYYVideoView> getVideoViews() {
        List<IYYVideoView> ls = new ArrayList<>(videoViews.size());
        ls.addAll(videoViews);
        return ls;
    }

    /**
     * Plays the head of the queue once idle. The end callback runs on the main thread: it stops
     * the player, notifies, removes that path and starts the next, so effects play one after
     * another.
     */
    private void playNextSoundEffect() {
        if (soundEffectPlaying || pendingStrings.size() <= 0) return;
        final String path = pendingStrings.get(0);
        if (audioFilePlayer == null) {
            audioFilePlayer = new AudioFilePlayerWrapper();
            Logger2.info("MediaCore", "AudioFilePlayer = " + audioFilePlayer);
        }

        audioFilePlayer.open(path);
        audioFilePlayer.setFeedBackToMicMode(2L);
        audioFilePlayer.setPlayerEndListener(new OnPlayEndListener() {
            public void onPlayEnd() {
                Logger2.info("MediaCore", "AudioFilePlayer onPlayEnd");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        audioFilePlayer.stop();
                        notifyClients(ILiveClient.class, "onSoundEffectPlayEnd", path);
                        // Removes the first equal path, so queued duplicates are played
                        // separately.
                        pendingStrings.remove(path);
                        soundEffectPlaying = false;
                        playNextSoundEffect();
                    }
                });
            }
        });
        audioFilePlayer.play();
        soundEffectPlaying = true;
    }

    @Override
    public void pauseSoundEffect() {
        if (audioFilePlayer != null) {
            audioFilePlayer.pause();
        }
    }

    @Override
    public void resumeSoundEffect() {
        if (audioFilePlayer != null) {
            audioFilePlayer.resume();
        }
    }

    @Override
    public int getAppId() {
        return appId ;
    }

    /**
     * Returns the master channel id for the video line's orientation: defaultAppIds[0] for
     * portrait, currentAppIds[0] for landscape.
     */
    @Override
    public int getWidth() {
        int height;
        if (!mediaHelper.getVideoLineMsg().isLandScape) {
            height = defaultAppIds[0];
        } else {
            height = currentAppIds[0];
        }
        return height;
    }

    @Override
    public int getMasterChannelId() {
        return defaultAppIds[0];
    }

    @Override
    public void enableReverbEx(boolean enable) {
        mediaEngine.enableReverbEx(enable);
    }

    @Override
    public void setReverbExMode(int reverbMode) {
        mediaEngine.setReverbExMode(reverbMode);
    }

    public void setTransformMatrix(float scaleX, float scaleY, float scaleZ, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ) {
    }

    /**
     * Records the preview size and reports a quality level: the first of levels 3, 2 and 1 whose
     * server config matches the size either way round, else the current level. When
     * liveConfig.isEnabled() is true, 3 is reported. For example, a 960x544 preview that matches
     * only level 2's 544x960 reports 2.
     */
    @Override
    public void setLiveVideoEncodeAdjust(int width, int height) {
        Logger2.info("MediaCore", "setLiveVideoEncodeAdjust: " + width + "x" + height);
        liveStatInfo.previewWidth = width;
        liveStatInfo.previewHeight = height;
        final int level3 = 3;
        final int level2 = 2;
        final int level1 = 1;

        int level = liveConfig.videoLevel;
        if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level3), width, height)) {
            level = level3;
        } else if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level2), width, height)) {
            level = level2;
        } else if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level1), width, height)) {
            level = level1;
        }
        setExtraVideoQuality(liveConfig.isEnabled() ? level3 : level);
    }

    @Override
    public void setCaptureSize(int width, int height) {
        liveStatInfo.captureWidth = width;
        liveStatInfo.captureHeight = height;
    }

    @Override
    public LiveStatInfo getLiveStat() {
        return liveStatInfo;
    }

    /**
     * Collects landscape, vertical and sub-line channel ids; duplicates are kept. An exception is
     * logged, and the ids gathered so far are kept.
     */
    @Override
    public void recordMultiMicChannelIds() {
        try {
            allowedChannelIds.clear();
            for (BroadCastToCodeRateInfo lCodeRateInfo : mediaHelper.getVideoLineMsg().landScapeCodeRateMsg.items) {
                allowedChannelIds.add(lCodeRateInfo.broadCastId);
            }

            for (BroadCastToCodeRateInfo vCodeRateInfo : mediaHelper.getVideoLineMsg().verticalCodeRateMsg.items) {
                allowedChannelIds.add(vCodeRateInfo.broadCastId);
            }

            final List<Integer> multiMicChannelIds = mediaHelper.getVideoLineMsg().subLineIds;
            for (Integer id : multiMicChannelIds) {
                allowedChannelIds.add(id);
            }

        } catch (Throwable e) {
            Logger2.error("MediaCore", "recordMultiMicchannelIds " + e);
        }
        Logger2.info("MediaCore", "recordMultiMicchannelIds multiMicChannelIdToVideoCodeRateMap:" + allowedChannelIds);
    }

    /**
     * Matches width and height either way round; a null config never matches.
     */
    private boolean isMatchingLiveConfig(LiveConfig config, int width, int height) {
        return config != null && ((width == config.videoWidth && height == config.videoHeight) || (height == config.videoWidth && width == config.videoHeight));
    }

    @Override
    public int getCurrentLineId() {
        return mediaHelper.getVideoLineMsg().currentLineId;
    }

    @Override
    public List<Integer> getLineIdList() {
        return mediaHelper.getVideoLineMsg().lineIdList;
    }

    @Override
    public boolean isMultiLine() {
        return mediaHelper.getVideoLineMsg().isMultiLine;
    }

    @Override
    public void restartEncoder() {
        mediaHelper.start();
    }

    /**
     * Needs a single or double live type and the double camera flag in the config.
     */
    @Override
    public boolean isDoubleCameraSupported() {
        return (liveConfig.type == LiveConfig.Type.SINGLE || liveConfig.type == LiveConfig.Type.DOUBLE)
                && ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isDoubleCamera;
    }

    @Override
    public boolean isTinyVideoRecordShown() {
        return ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().isShowTinyVideoRecord;
    }

    /**
     * Returns true, so each branch on it in this class takes the hardware encoder path.
     */
    @Override
    public boolean isHardwareEncoding() {
        return true;
    }


    /**
     * After a real login, refreshes the mobile live config.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long userId) {
        if (userId > 0) {
            MobileLiveConfig mobileLiveConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
            ICoreManagerBase.getCore(IConfigCore.class).updateConfig(mobileLiveConfig);
        }
    }


    /**
     * Sets the first one-shot skip flag that restartHardEncoderLive checks.
     */
    @Override
    public void setHardwareEncode(boolean hardwareEncode) {
        linkMicEnabled = hardwareEncode;
    }

    @Override
    public void setDefault(boolean isMute) {
        linkMicMuted = isMute;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onPQueryAnchorHQSoundRsp(int hqSoundState) {
        this.anchorHQSoundState = hqSoundState;
        // Only state 1 maps to level 7; any other state gives -1. The raw state is kept separately
        // for getAnchorHQSoundState.
        if (hqSoundState == 1) {
            hqSoundLevel = 7;
        } else {
            hqSoundLevel = -1;
        }
    }

    /**
     * Used by the next openMic and then cleared.
     */
    @Override
    public void setHqSoundLevel(int value) {
        hqSoundLevel = value;
    }

    @Override
    public int getAnchorHQSoundState() {
        return anchorHQSoundState;
    }

    @Override
    public boolean setVirtualMicVolume(int vol) {
        return mediaEngine.setVirtualMicVolume(vol);
    }

    @Override
    public void startRtmpServer(Map<String, String> params) {
        // Differs from stopRtmpServer only in the first flag, true here.
        mediaEngine.invokeRtmpServer(true, false, params);
    }


    @Override
    public void stopRtmpServer(Map<String, String> params) {
        mediaEngine.invokeRtmpServer(false, false, params);
    }

    /**
     * Passes the result to the engine, then notifies. Result 0 sends onAcceptRtmpClient unless
     * isClient is true, result 1 sends onRefuseRtmpClient, and other results send nothing.
     */
    @Override
    public void operateRtmpClient(boolean isClient, long callId, int result, Map<String, String> params) {
        mediaEngine.operateRtmpClient(callId, result, params);
        if (!isClient || result != 0) {
            if (result == 0) {
                notifyClients(IMediaClient.class, "onAcceptRtmpClient");
            } else if (result == 1) {
                notifyClients(IMediaClient.class, "onRefuseRtmpClient");
            }
        }
    }

    /**
     * Sets landscape without rebuilding liveConfig.
     */
    @Override
    public void setDoubleDeviceLiveLandscape() {
        Logger2.info("MediaCore", "setDoubleDeviceLiveLandscape");
        liveConfig.landscape = true;
    }

    @Override
    public void setVideoOrientation(boolean landscape) {
        Logger2.info("MediaCore", "reSetDoubleDeviceLiveLandscape, isLandscape:%b", landscape);
        liveConfig.landscape = landscape;
    }

    /**
     * Clears transcode info and releases the live for the current channel through the mobile live
     * core.
     */
    @Override
    public void releaseMedia() {
        transcodingInfo = null;
        long uid = LoginUtil.getUid();
        long topSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
        long subSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
        ICoreManagerBase.getCore(IMobileLiveCore.class).releaseLive(liveConfig, uid, topSid, subSid);
    }

    private void applyPlayTypeMetadata(Map<Long, EncodeParams.ChannelMetaData> metaDatas, boolean isHqSound) {
        // Key 86 is set to 1 only for HQ sound in an across-channel live with lian mai running.
        // Otherwise the same key goes through removeMetaDataLong.
        if (isHqSound && liveConfig.isAcross() && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isLianMaiRunning()) {
            setMetaDatasByLong(metaDatas, 86, 1);
        } else {
            removeMetaDataLong(metaDatas, 86);
        }
    }

    /**
     * Same rule as applyPlayTypeMetadata, applied to a single metadata map.
     */
    private void updatePlayTypeMetadata(Map<Byte, Integer> metaData) {
        if (liveConfig.isAcross() && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isLianMaiRunning()) {
            metaData.put((byte) 86, 1);
            Logger2.info("MediaCore", "updatePlayTypeMetadata set " + 86 + ":1");
        } else {
            metaData.remove(Byte.valueOf((byte) 86));
            Logger2.info("MediaCore", "updatePlayTypeMetadata remove " + 86);
        }
    }

    @Override
    public int getUserSelectedLevel() {
        return audioSourceType;
    }

    @Override
    public void setUserSelectedLevel(int value) {
        audioSourceType = value;
    }

    @Override
    public int getCurrentChannelId() {
        return bitrateCounter;
    }

    @Override
    public void setCurrentChannelId(int value) {
        bitrateCounter = value;
    }

    @Override
    public int getCurrentAppId() {
        return encodeMode;
    }

    @Override
    public void setCurrentAppId(int encodeMode) {
        this.encodeMode = encodeMode;
    }


    /**
     * Delayed has-video notice. When it runs inside a channel, it notifies with the current
     * hasVideo() if its sub channel matches the current one or the current sub channel is 0;
     * otherwise nothing is sent.
     */
    private class VideoFirstHasVideoRunnable implements Runnable {
        private int appId;
        private long subSid;
        private boolean hasVideo;

        public VideoFirstHasVideoRunnable(int appId, long subSid, boolean hasVideo) {
            this.appId = appId;
            this.subSid = subSid;
            this.hasVideo = hasVideo;

        }

        @Override
        public void run() {
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel) {
                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                long asid = channelInfo.topASid;
                long topSid = channelInfo.topSid;
                long subSidLocal = channelInfo.subSid;
                Logger2.info("MediaCore", "[MediaCore Response] => [onHasVideo onHasVideoRunnable] appid " + appId + " subsid = " + subSid + " channelInfo.topsid = " + topSid + " channelInfo.subSid = " + subSidLocal + " mHasVideo = " + hasVideo + " MediaCore.this.isMuted():" + MediaCore.this.hasVideo());
                if (subSid == subSidLocal || subSidLocal == 0) {
                    ICoreManagerBase.notifyClients(IMediaClient.class,
                            "onVideoFirstHasVideo", appId, asid, topSid, subSid, MediaCore.this.hasVideo());
                }
            }
        }

    }


}

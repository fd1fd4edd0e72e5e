/*
 * Keeps the shared state behind the video player view: the decoded video size, the chosen video
 * mode info, mic card images, the loading, stop and auto-stop flags, and two view sites. Core
 * events from channel, media, touch and mobile-live clients update that state, and most changes
 * are passed on to IMediaVideoBasicClient listeners, mostly through IHandlerCore's
 * notifyClientsOnHandler. Video arrival, size change, metadata and broadcast updates all lead into
 * prepareMediaVideoModeInfo, which picks a mode from the media core's stream count and current
 * stream info. Leaving a channel resets most fields. One HTTP request fetches a connectivity
 * prompt mode at construction, and another fetches content recommendations on demand.
 */
package com.yy.mobile.ui.meidabasicvideoview.uicore;

import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import android.os.Looper;
import android.widget.ImageView;

import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.ReportRequestImpl;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;
import com.yy.mobile.ui.content.LiveContentRecommendInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideo4x3ModeInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideo9x16ModeInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoModeInfo;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频播放控件基础逻辑
 */
public class MediaVideoBasicCoreImp extends AbstractBaseCore implements IMediaVideoBasicCore {
    private static final String LOG_TAG = "MediaVideoBasicCoreImp";

    /**
     * Mic card image URLs stored by setMicCardUrl; leaving a channel sets them to empty strings,
     * not null.
     */
    private String micCardUrlPortrait;
    private String micCardUrlLandscape;
    /**
     * Mic card resource ids stored by the two setMicCardResource methods; both are 0 after leaving
     * a channel.
     */
    private int micCardResourceLandscape;
    private int micCardResourcePortrait;
    /**
     * Written by setMicCardUrl and setMicCardResourceWithScaleType, so whichever ran last decides
     * it; null after leaving a channel.
     */
    private ImageView.ScaleType micCardScaleType;
    /**
     * Reset to true on leaving only while connectivityPromptAllowed is still true. Once the prompt
     * mode response turns prompts off, a value set through setAutoSwitchEnabled survives channel
     * changes.
     */
    private boolean autoSwitchEnabled = true;
    /**
     * Set by the automatic stop event and by the delayed first-video check; cleared by join
     * progress, by showLineChangeVideoLoading and on leave.
     */
    private boolean videoAutomaticallyStopped = false;
    private boolean noMaixuModeImageTopMicShow = false;
    /**
     * Read through getVideoStopFlag. Leave, the TuoRen change and the sub-channel change clear it
     * and send onMediaVideoBasicStopFlagSwitch(false). setVideoStopFlag only stores the value.
     */
    private boolean stopSwitch = false;
    /**
     * Starts true, so loading counts as shown before any join event. It becomes false only when a
     * join request fails while no stream exists.
     */
    private boolean loadingVisible = true;
    /**
     * Both sites are created by their getters on first use, so the getters never return null. A
     * setter may store null, and the next get then replaces it with a new site.
     */
    private MediaVideoViewSite mediaVideoViewSite;
    private MediaVideoViewSite secondaryViewSite;
    private int topLayerOffset;
    private boolean connectivityPromptAllowed = true;  //接口返回1时认为免提示，之后不再改变
    /**
     * Handler on the main looper. onVideoFirstHasVideo posts its delayed runnable here, so that
     * runnable reads and writes the flags on the main thread.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    /**
     * True while a line switch started by showLineChangeVideoLoading(true) waits for video; video
     * arrival or a real size change clears it.
     */
    private boolean lineChangeLoading = false;
    /**
     * Last decoded size, 0 after leaving. The size-change handler compares against these to skip
     * repeats, and the single-stream mode choice tests height > width.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Fetched once in the constructor; asked for the stream count and the current stream info.
     */
    private IMediaCore mediaCore;
    private int transChannelType;
    /**
     * These preset mode objects are reused as shared instances. prepareMediaVideoModeInfo assigns
     * the 4x3 and 9x16 ones directly, while its other branches build a fresh MediaVideoModeInfo
     * each time.
     */
    private MediaVideoModeInfo defaultLandscapeModeInfo = new MediaVideo4x3ModeInfo();
    private MediaVideoModeInfo portrait9x16ModeInfo = new MediaVideo9x16ModeInfo();
    private MediaVideoModeInfo defaultModeInfo = new MediaVideoModeInfo();
    /**
     * Current mode. It starts as defaultModeInfo and leaving resets it to that;
     * prepareMediaVideoModeInfo never selects defaultModeInfo itself.
     */
    private MediaVideoModeInfo mediaVideoModeInfo = defaultModeInfo;
    /**
     * Separate from connectivityPromptAllowed: setConnectivityPromptEnabled can turn this one back
     * on, while the allowed flag is only ever cleared.
     */
    private boolean connectivityPromptEnabled = true;
    /** Whether the user has swiped the room since joining (the content recommend card then stays hidden). */
    private boolean haddScrollUserAction = false;
    /** Bumped on leaving or joining a channel, so first-video runnables posted earlier are skipped. */
    private int firstVideoGeneration = 0;

    /**
     * Registers for core events before it fetches the media core, then sends the prompt mode
     * request once. The answer comes back later, so events handled before it arrives see both
     * prompt flags still true.
     */
    public MediaVideoBasicCoreImp() {
        ICoreManagerBase.addClient(this);
        mediaCore = ICoreManagerBase.getMediaCore();
        requestConnectivityPromptMode();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        Logger2.info(LOG_TAG, "leaveCurrentChannel", new Object[0]);
        // Leave also clears the swipe flag and the line-change flag, but mediaEnabled,
        // transChannelType, the view sites and the connectivity prompt flags keep their values.
        firstVideoGeneration++;
        videoHeight = 0;
        videoWidth = 0;
        mediaVideoModeInfo = defaultModeInfo;
        micCardUrlLandscape = "";
        micCardUrlPortrait = "";
        micCardResourceLandscape = 0;
        micCardResourcePortrait = 0;
        videoAutomaticallyStopped = false;
        if (connectivityPromptAllowed) {
            autoSwitchEnabled = true;
        }
        micCardScaleType = null;
        noMaixuModeImageTopMicShow = false;
        stopSwitch = false;
        loadingVisible = true;
        lineChangeLoading = false;
        haddScrollUserAction = false;
        // Clients are first told to clear, then told the stop flag is off. Both notices go through
        // IHandlerCore, unlike the join-failure handlers, which call notifyClients directly.
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onLeaveClear");
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", false);
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeStart(int direction) {
        // The direction is ignored, so a swipe in any direction counts; only leaveCurrentChannel
        // sets this back to false.
        haddScrollUserAction = true;
    }

    @Override
    public boolean isHaddScrollUserAction() {
        return haddScrollUserAction;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo info) {
        // A TuoRen change and a sub-channel switch only clear the stop flag; the mode, size and
        // loading state stay as they were.
        stopSwitch = false;
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", false);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChangeSubChannelSuccess(long topSid, long subSid) {
        stopSwitch = false;
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicStopFlagSwitch", false);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, CoreError coreError) {
        // Loading is hidden only when no stream exists. If a stream is still present,
        // loadingVisible and the indicator stay as they were. The three join-failure handlers
        // share this check.
        if (mediaCore.getStreamCount() <= 0) {
            loadingVisible = false;
            notifyClients(IMediaVideoBasicClient.class, "onHideMediaVideoLoading");
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelExist(ChannelInfo channelInfo, CoreError coreError) {
        if (mediaCore.getStreamCount() <= 0) {
            loadingVisible = false;
            notifyClients(IMediaVideoBasicClient.class, "onHideMediaVideoLoading");
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError coreError) {
        if (mediaCore.getStreamCount() <= 0) {
            loadingVisible = false;
            notifyClients(IMediaVideoBasicClient.class, "onHideMediaVideoLoading");
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoArrive(final VideoStreamInfo streamInfo, final List<VideoStreamInfo> streamList) {
        // The size is stored before prepareMediaVideoModeInfo runs because its single-stream
        // branch reads these fields. For example, 720 wide by 1280 high picks 9x16, while 1280 by
        // 720 falls to 4x3.
        videoHeight = streamInfo.getHeight();
        videoWidth = streamInfo.getWidth();
        lineChangeLoading = false;
        Logger2.info(LOG_TAG,"onMediaVideoArrive  height = "+ videoHeight +" width = "+videoWidth + " streamList.size "+streamList.size(), new Object[0]);
        prepareMediaVideoModeInfo(streamInfo, streamList);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicStreamArrive", videoHeight, videoWidth);
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoDecodingVideoSizeChanged(final List<VideoStreamInfo> streamList, final VideoStreamInfo streamInfo) {
        Logger2.info(LOG_TAG,"onMediaVideoDecodingVideoSizeChanged  height = "+ streamInfo.getHeight()+" width = "+streamInfo.getWidth() + " streamList.size "+streamList.size(), new Object[0]);
        // A notice with an unchanged size returns early, so the mode is not recomputed and clients
        // hear nothing. For example, 1280x720 after 1280x720 is dropped, and 720x1280 after it
        // goes through.
        if (videoHeight == streamInfo.getHeight() && videoWidth == streamInfo.getWidth()) {
            Logger2.info(LOG_TAG, "onMediaVideoDecodingVideoSizeChanged : height == " + streamInfo.getHeight() + " ,width == " + streamInfo.getWidth() + " ,so return", new Object[0]);
            return;
        }
        videoHeight = streamInfo.getHeight();
        videoWidth = streamInfo.getWidth();
        lineChangeLoading = false;
        prepareMediaVideoModeInfo(streamInfo, streamList);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicDecodingVideoSizeChanged", streamList, streamInfo);
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoAutomaticallyStop() {
        // Unlike the first-video check, this sets the flag at once, so isVideoAutomaticallyStopped
        // is true as soon as this returns.
        videoAutomaticallyStopped = true;
        Logger2.info(LOG_TAG, "onVideoAutomaticallyStop", new Object[0]);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicAutomaticallyStop");
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoFirstHasVideo(final int appId, final long topAsid, final long topSid, final long subSid, final boolean hasVideo) {
        // The flag is only updated inside the runnable, 600 ms later on the main looper. Until
        // then isVideoAutomaticallyStopped still returns the previous value. A runnable posted
        // before leaving or joining a channel does nothing when it runs.
        final int generation = firstVideoGeneration;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (generation != firstVideoGeneration) {
                    return;
                }
                // The flag ends up as the inverse of hasVideo: false marks the video as stopped
                // and true clears it.
                if (!hasVideo) {
                    videoAutomaticallyStopped = true;
                } else {
                    videoAutomaticallyStopped = false;
                }
                Logger2.info(LOG_TAG, "onVideoFirstHasVideo appid  = " + appId +
                        " topAsid = " + topAsid + " topsid = " + topSid + " subSid = " + subSid +
                         " hasVideo =  " + hasVideo, new Object[0]);
                // The client notice is sent from inside the runnable, so it is delayed by 600 ms
                // as well and is dropped for a stale generation.
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicFirstHasVideo", appId, topAsid, topSid, subSid, hasVideo);
            }
        }, 600);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelProgress(long topSid, long subSid, int templatesType) {
        Logger2.info(LOG_TAG,"onJoinChannelProgress topSid  = "+ topSid + " subSid = " + subSid + " templatesType =  " + templatesType, new Object[0]);
        // Starting a join makes pending first-video checks stale, clears the auto-stop flag, marks
        // loading as shown and then asks clients to show loading.
        firstVideoGeneration++;
        videoAutomaticallyStopped = false;
        loadingVisible = true;
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onShowMediaVideoLoading");
    }

    /**
     * When false, prepareMediaVideoModeInfo returns at once, so the current mode stays as it was
     * even when new sizes arrive.
     */
    private boolean mediaEnabled = true;

    @Override
    public void setMediaEnabled(boolean enabled) {
        mediaEnabled = enabled;
    }

    @Override
    public MediaVideoModeInfo getMediaVideoModeInfo() {
        return mediaVideoModeInfo;
    }

    /**
     * Same assignment as setMediaVideoModeInfo; the next prepareMediaVideoModeInfo run with a
     * stream present replaces the value set here.
     */
    public void setVideoModeInfo(MediaVideoModeInfo mediaVideoModeInfo) {
        this.mediaVideoModeInfo = mediaVideoModeInfo;
        Logger2.info(LOG_TAG,"setVideoModeAndSize mediaVideoModeInfo = "+mediaVideoModeInfo, new Object[0]);
    }

    @Override
    public void setMicCardUrl(final String micCardUrlPortrait, final String micCardUrlLandscape, final ImageView.ScaleType micCardScaleType) {
        this.micCardUrlPortrait = micCardUrlPortrait;
        this.micCardUrlLandscape = micCardUrlLandscape;
        this.micCardScaleType = micCardScaleType;
        Logger2.info(LOG_TAG,"micCardUrlPortrait = " + micCardUrlPortrait + " micCardUrlLandscape = " + micCardUrlLandscape+" micCardScaleType ="+micCardScaleType, new Object[0]);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onSetMicCardUrl", micCardUrlPortrait, micCardUrlLandscape);
    }

    /**
     * Takes int resource ids, portrait first and then landscape, and leaves micCardScaleType as it
     * was, unlike setMicCardResourceWithScaleType.
     */
    public void setMicCardResource(final int micCardUrlPortrait, final int micCardUrlLandscape) {
        this.micCardResourcePortrait = micCardUrlPortrait;
        this.micCardResourceLandscape = micCardUrlLandscape;
        Logger2.info(LOG_TAG,"micCardUrlPortrait = " + micCardUrlPortrait + " micCardUrlLandscape = " + micCardUrlLandscape, new Object[0]);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onSetMicCardUrlResource", micCardUrlPortrait, micCardUrlLandscape);
    }

    /**
     * Sends the same onSetMicCardUrlResource notice as setMicCardResource; the scale type is
     * stored but is not sent with the notice.
     */
    public void setMicCardResourceWithScaleType(final int micCardUrlPortrait, final int micCardUrlLandscape, final ImageView.ScaleType scaleType) {
        this.micCardResourcePortrait = micCardUrlPortrait;
        this.micCardResourceLandscape = micCardUrlLandscape;
        this.micCardScaleType = scaleType;
        Logger2.info(LOG_TAG,"micCardUrlPortrait = " + micCardUrlPortrait + " micCardUrlLandscape = " + micCardUrlLandscape+" micCardScaleType ="+micCardScaleType,  new Object[0]);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onSetMicCardUrlResource", micCardUrlPortrait, micCardUrlLandscape);
    }

    @Override
    public String getMicCardUrlPortrait() {
        return micCardUrlPortrait;
    }

    @Override
    public String getMicCardUrlLandscape() {
        return micCardUrlLandscape;
    }

    @Override
    public int getMicCardResourceLandscape() {
        return micCardResourceLandscape;
    }

    @Override
    public int getMicCardResourcePortrait() {
        return micCardResourcePortrait;
    }

    /**
     * 是否显示网络提示
     */
    @Override
    public boolean isConnectivityPromptEnabled() {
        return connectivityPromptEnabled;
    }

    @Override
    public void setConnectivityPromptEnabled(boolean connectivityPromptEnabled) {
        this.connectivityPromptEnabled = connectivityPromptEnabled;
    }

    @Override
    public boolean isVideoAutomaticallyStopped() {
        return videoAutomaticallyStopped;
    }

    @Override
    public void setAutoSwitchEnabled(boolean autoSwitchEnabled) {
        this.autoSwitchEnabled = autoSwitchEnabled;
    }

    @Override
    public boolean isAutoSwitchEnabled() {
        return autoSwitchEnabled;
    }

    @Override
    public ImageView.ScaleType getMicCardScaleType() {
        return micCardScaleType;
    }

    @Override
    public void setNoMaixuModeImageTopMicShow(boolean freeModeImageTopMic) {
        noMaixuModeImageTopMicShow = freeModeImageTopMic;
        Logger2.info(LOG_TAG,"setNoMaixuModeImageTopMicShow freeModeImageTopMic = "+ freeModeImageTopMic, new Object[0]);
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onSetNoMaixuModeImageTopMicShow", freeModeImageTopMic);
    }

    @Override
    public boolean isNoMaixuModeImageTopMicShow() {
        return noMaixuModeImageTopMicShow;
    }

    public void setMediaVideoModeInfo(MediaVideoModeInfo mediaVideoModeInfo) {
        Logger2.info(LOG_TAG,"setMediaVideoModeInfo MediaVideoModeInfo = "+mediaVideoModeInfo, new Object[0]);
        this.mediaVideoModeInfo = mediaVideoModeInfo;
    }


    /**
     * The arguments are not read: the choice depends on the media core's stream count and current
     * stream info plus the stored size, so onNotifyBroadcastStreamUpdate can pass nulls. No client
     * is notified from here.
     */
    public void prepareMediaVideoModeInfo(VideoStreamInfo streamInfo, List<VideoStreamInfo> streamList) {
        Logger2.info(LOG_TAG,"setMediaVideoModeInfoPrepare", new Object[0]);
        if (!mediaEnabled) {
            return;
        }

        // With no stream the mode is left as it is, so after leaving it stays defaultModeInfo
        // until a stream exists.
        if (mediaCore.getStreamCount() > 0) {
            VideoStreamInfo curStreamInfo = mediaCore.getStreamInfo();
            if (curStreamInfo != null) {
                // First case: the stream carries all three style values and the media core reports
                // connector live. The styles are copied, and width and height are fixed at 80 and
                // 128.
                if (curStreamInfo.getOriginalScreen() != null && curStreamInfo.getVerticalStyle() != null && curStreamInfo.getHorizontalStyle() != null && ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive() == true) {
                    mediaVideoModeInfo = new MediaVideoModeInfo(); //按流信息设置视频比例，宽高固定
                    mediaVideoModeInfo.horizontalStyle = curStreamInfo.getHorizontalStyle();
                    mediaVideoModeInfo.verticalStyle = curStreamInfo.getVerticalStyle();
                    mediaVideoModeInfo.originalScreen = curStreamInfo.getOriginalScreen();
                    mediaVideoModeInfo.width = 80;
                    mediaVideoModeInfo.height = 128;
                    // Set only when the original screen is 0, the vertical style is 1 and there
                    // are exactly two streams. For example, with three streams the flag is not set
                    // here.
                    if (curStreamInfo.getOriginalScreen() == 0 && curStreamInfo.getVerticalStyle() == 1 && mediaCore.getStreamCount() == 2) {
                        mediaVideoModeInfo.mNeedSpecialDeal = true;
                    }
                    Logger2.info(LOG_TAG,"setMediaVideoModeInfoPrepare net mMediaVideoModeInfo" + mediaVideoModeInfo + "  ((IMediaCoreEXT) ICoreManagerBase.getCore(IMediaCore.class)).getIsConneectorLive() = " + ((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive(), new Object[0]);
                    return;
                } else if(curStreamInfo.getOriginalScreen() != null && curStreamInfo.getVerticalStyle() != null && curStreamInfo.getHorizontalStyle() != null) {
                    mediaVideoModeInfo = new MediaVideoModeInfo(); //按流信息设置视频比例
                    mediaVideoModeInfo.horizontalStyle = curStreamInfo.getHorizontalStyle();
                    mediaVideoModeInfo.verticalStyle = curStreamInfo.getVerticalStyle();
                    mediaVideoModeInfo.originalScreen = curStreamInfo.getOriginalScreen();
                    // A StreamApi video height of 1 forces the vertical style and original screen
                    // to 0. The check below still reads the stream's own values, so the
                    // special-deal flag can be set even after this override.
                    if (((StreamApi) curStreamInfo).getVideoHeight() == 1) {
                        mediaVideoModeInfo.verticalStyle = 0;
                        mediaVideoModeInfo.originalScreen = 0;
                    }
                    if (curStreamInfo.getOriginalScreen() == 0 && curStreamInfo.getVerticalStyle() == 1 && mediaCore.getStreamCount() == 2) {
                        mediaVideoModeInfo.mNeedSpecialDeal = true;
                    }
                    Logger2.info(LOG_TAG,"setMediaVideoModeInfoPrepare net mMediaVideoModeInfo" + mediaVideoModeInfo, new Object[0]);
                    return;
                }
            }
            // Fallback when the stream info is null or lacks a style value. Order matters:
            // connector live wins, then exactly two streams, then a single portrait stream, and
            // anything else gets 4x3.
            if (((LiveMediaCoreApi) ICoreManagerBase.getCore(IMediaCore.class)).isConnectorLive()) {
                mediaVideoModeInfo = new MediaVideoModeInfo();
                mediaVideoModeInfo.verticalStyle = 1;
                mediaVideoModeInfo.horizontalStyle = 1;
                mediaVideoModeInfo.width = 78;
                mediaVideoModeInfo.height = 138;
                mediaVideoModeInfo.mNeedSpecialDeal = true;
            }
            else if (mediaCore.getStreamCount() == 2) {
                mediaVideoModeInfo = new MediaVideoModeInfo();
                mediaVideoModeInfo.verticalStyle = 1;
                mediaVideoModeInfo.horizontalStyle = 1;
                mediaVideoModeInfo.mNeedSpecialDeal = true;
            }
            else if (mediaCore.getStreamCount() == 1 && videoHeight > videoWidth) { //竖屏视频使用9:16模式
                mediaVideoModeInfo = portrait9x16ModeInfo;
            }
            else {
                mediaVideoModeInfo = defaultLandscapeModeInfo;
            }
            Logger2.info(LOG_TAG,"setMediaVideoModeInfoPrepare default mMediaVideoModeInfo" + mediaVideoModeInfo, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onNotifyBroadcastStreamUpdate() {
        Logger2.info(LOG_TAG,"[onNotifyBroadcastStreamUpdate]", new Object[0]);

        // Nulls are passed because the decision only reads media core state; the new mode is
        // stored without telling clients.
        prepareMediaVideoModeInfo(null, null);
    }

    /**
     * 流包含的视频图像比例变化
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoMetaDataInfoUpdate(VideoStreamInfo videoStreamInfo, List<VideoStreamInfo> streamList) {
        Logger2.info(LOG_TAG,"onVideoMetaDataInfoUpdate", new Object[0]);
        // Also recomputes the mode without a notice; only the arrival and size-change paths notify
        // clients after the mode is chosen.
        prepareMediaVideoModeInfo(videoStreamInfo, streamList);
    }

    @Override
    public boolean getVideoStopFlag() {
        return stopSwitch;
    }

    @Override
    public void setVideoStopFlag(boolean stopSwitch) {
        // Only stores the flag. Clients hear about stops through notifyStopSwitch or the reset
        // notices sent on leave and channel changes.
        this.stopSwitch = stopSwitch;
    }

    @Override
    public void notifyStopSwitch() {
        // The notice carries no argument; the current value comes from getVideoStopFlag.
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onMediaVideoBasicStopSwitch");
    }

    @Override
    public MediaVideoViewSite getMediaVideoViewSite() {
        if (mediaVideoViewSite == null) {
            mediaVideoViewSite = new MediaVideoViewSite();
        }
        return mediaVideoViewSite;
    }

    @Override
    public void setMediaVideoViewSite(MediaVideoViewSite mediaVideoViewSite) {
        Logger2.info(LOG_TAG,"MediaVideoViewSite  = "+mediaVideoViewSite, new Object[0]);
        this.mediaVideoViewSite = mediaVideoViewSite;
    }

    @Override
    public void setSecondaryViewSite(MediaVideoViewSite secondaryViewSite) {
        this.secondaryViewSite = secondaryViewSite;
    }

    @Override
    public MediaVideoViewSite getSecondaryViewSite() {
        if (secondaryViewSite == null) {
            secondaryViewSite = new MediaVideoViewSite();
        }
        return secondaryViewSite;
    }

    @Override
    public void setTopLayerOffset(int topLayerOffset) {
        this.topLayerOffset = topLayerOffset;
    }

    @Override
    public boolean isLoadingVisible() {
        return loadingVisible;
    }

    /**
     * 获取网络提示信息
     */
    private void requestConnectivityPromptMode() {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                // The response is cast to String, which matches a request made through
                // submitStringRequest.
                parseConnectivityPrompt((String) o);
            }

            public void parseConnectivityPrompt(String connectivityPromptJson) {
                try {
                    // Null or empty bodies are ignored. A body without promptMode makes getString
                    // throw, and the catch logs it, so both flags keep their defaults.
                    if (connectivityPromptJson != null && connectivityPromptJson.length() > 0) {
                        JSONObject jobject = new JSONObject(connectivityPromptJson);
                        Logger2.info(LOG_TAG, "[requestConnectivityPromptMode] json=" + jobject, new Object[0]);
                        String promptMode = jobject.getString("promptMode");
                        if (!StringUtil.isNullOrEmpty(promptMode)) {
                            // Only the exact string 1 turns prompts off. Any other value, such as
                            // 0 or 2, changes nothing, and this listener never turns prompts back
                            // on.
                            if (StringUtil.isEqual(promptMode, "1")) {
                                //不提示
                                connectivityPromptEnabled = false;
                                // Clearing connectivityPromptAllowed also stops
                                // leaveCurrentChannel from resetting autoSwitchEnabled to true.
                                connectivityPromptAllowed = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error(LOG_TAG, e);
                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.warn(LOG_TAG, "requestChannelShareTipsParam onErrorResponse error = " + error, new Object[0]);
            }
        };
        String url = LinkUriProvider.NET_PROMPT_MODE_URL;
        // The URL is logged only when the log level lets debug messages through.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[requestConnectivityPromptMode] url=" + url);
        }
        ReportRequestImpl request = new ReportRequestImpl();
        // Returns before the response arrives; until onResponse runs, both prompt flags keep their
        // initial value of true.
        HttpRequestManager.instance().submitStringRequest(url, request, responseListener, errorListener);
    }

    /**
     * 获取推荐内容信息
     */
    @Override
    public void requestContentRecommend() {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                parseContentRecommend((String) o);
            }

            public void parseContentRecommend(final String contentJson) {
                if (contentJson != null && contentJson.length() > 0) {
                    // Parsing runs as a TaskScheduler task with no delay instead of in the
                    // response callback; the finished list then goes to clients through
                    // IHandlerCore.
                    TaskScheduler.instance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jobject = new JSONObject(contentJson);
                                int code = jobject.optInt("code");
                                // A missing code reads as 0 through optInt and so counts as
                                // success. Any nonzero code returns here without notifying
                                // clients.
                                if (code != 0) {
                                    Logger2.warn(LOG_TAG, "http request code = " + code, new Object[0]);
                                    return;
                                }
                                String message = jobject.optString("message");
                                JSONObject data = jobject.optJSONObject("data");
                                // A missing data object or content array ends with a warning only.
                                // An empty array still notifies clients, with an empty list.
                                if (data == null) {
                                    Logger2.warn(LOG_TAG, "http request data = " + data, new Object[0]);
                                    return;
                                }
                                // The owner uid falls back to 0 through optLong when the field is
                                // absent; message falls back to an empty string through optString.
                                long owneruid = data.optLong("owneruid");
                                JSONArray array = data.optJSONArray("content");
                                if (array == null) {
                                    Logger2.warn(LOG_TAG, "http request content = " + array, new Object[0]);
                                    return;
                                }
                                List<LiveContentRecommendInfo> infoList = new ArrayList<LiveContentRecommendInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    // Entries that are not objects are skipped, so the list can be
                                    // shorter than the array. For example, an object, the number 5
                                    // and another object give two items.
                                    if (jsonObject != null) {
                                        LiveContentRecommendInfo info = JsonParser.parseJsonObject(jsonObject.toString(), LiveContentRecommendInfo.class);
                                        infoList.add(info);
                                    }
                                }
                                ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onContentRecommendInfo", message, owneruid, infoList);
                            } catch (Exception e) {
                                // Any parse failure is logged here, and clients receive no
                                // recommendation notice.
                                Logger2.error(LOG_TAG, e);
                            }
                        }
                    }, 0);

                }
            }
        };
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.warn(LOG_TAG, "onErrorResponse error = " + error, new Object[0]);
            }
        };
        // Channel ids are read from the current channel when the request is made. The URL is the
        // base plus topSid, a slash and subSid; for example, ids 100 and 200 add 100/200.
        String topSid = String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
        String subSid = String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid);
        String url = LinkUriProvider.OFFLINE_RECOMMEND_URL + topSid + "/" + subSid;
        ReportRequestImpl request = new ReportRequestImpl();
        HttpRequestManager.instance().submitStringRequest(url, request, responseListener, errorListener);
    }

    /**
     * 直播中切换线路时请求
     */
    @Override
    public void showLineChangeVideoLoading(boolean isLineChange) {
        Logger2.info(LOG_TAG, "showLineChangeVideoLoading", new Object[0]);
        videoAutomaticallyStopped = false;
        loadingVisible = true;
        // Passing false still shows loading and clears the auto-stop flag, but does not mark a
        // line change. Video arrival or a real size change clears the flag again.
        lineChangeLoading = isLineChange;
        ICoreManagerBase.getCore(IHandlerCore.class).notifyClientsOnHandler(IMediaVideoBasicClient.class, "onShowMediaVideoLoading");
    }

    @Override
    public boolean isLineChangeLoading() {
        return lineChangeLoading;
    }

    @Override
    public int getTransChannelType() {
        return transChannelType;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onTransChannelLianMaiStart() {
        Logger2.info(LOG_TAG, "onTransChannelLianMaiStart()", new Object[0]);
        // Uses plain notifyClients, like the join-failure handlers. Start and exit share one
        // client method, with true here and false in onTransChannelLianMaiExit.
        notifyClients(IMediaVideoBasicClient.class, "onTransChannelLianMai", true);
    }

    @Override
    public void setTransChannelType(int type) {
        // Only stored and returned by getTransChannelType; leaving a channel does not reset it.
        this.transChannelType = type;
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onTransChannelLianMaiExit() {
        Logger2.info(LOG_TAG, "onTransChannelLianMaiExit()", new Object[0]);
        notifyClients(IMediaVideoBasicClient.class, "onTransChannelLianMai", false);
    }
}

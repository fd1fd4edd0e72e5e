package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import com.yy.mobile.EventBus;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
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
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bridges media engine events from the event bus to client notifications. Every subscriber
 * observes on the Android main thread, and the revert task is posted to a main-looper handler, so
 * the state these handlers touch is changed on that thread.
 */
@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {

    private MediaEngine mediaEngine;
    private MediaState mediaState;
    private boolean mediaSdkReady = false;
    /**
     * Read once when the class loads, so it does not follow later changes to the debug setting.
     */
    public static final boolean debugEnabled = AppConfig.getInstance().isDebug();

    /**
     * Dynamic bitrate events are forwarded only when their appId equals this value.
     */
    private int appId = 15013;

    private LiveStatInfo liveStatInfo = new LiveStatInfo();
    /**
     * Keyed by appId. An entry is created the first time a notify or change event arrives for that
     * appId.
     */
    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;
    /**
     * Maps streamId to the latest decoder type reported for that stream.
     */
    private LongSparseArray<Integer> decoderTypeMap;
    private List<YYVideoView> videoViews;

    /**
     * The code rate marked with value 1 in the last parsed map, or -1 when that map marked none.
     */
    private int cropCodeRate = -1;

    private CodeRateRevertTask codeRateTask = new CodeRateRevertTask();

    /**
     * While true, code rate change notifications are ignored.
     */
    private boolean isNewBroadCastGroup = true;// 默认这个值是true

    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    private EventBus eventBus;

    /**
     * An empty or null list is ignored, so the earlier list for that appId is kept.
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
            // A fresh list replaces the old one each time, so rates from an earlier notify never
            // carry over.
            codeRateInfo.codeRateList = new ArrayList<>();
            codeRateInfo.codeRateList.addAll(codeRateMap);
            notifyClients(IMediaClient.class, "onVideoCodeRateNotify", codeRateInfo);
            Logger2.info("MediaCore", "onVideoCodeRateNotify codeRateInfo:" + codeRateInfo);
        }
    }

    /**
     * Entries whose value is 1 are not returned; their key becomes cropCodeRate, and the last one
     * seen wins. Negative keys are dropped. For example, {0:0, 2:0, 5:1, -1:0} gives [0, 2] and
     * cropCodeRate 5. The list order follows the map's iteration order. A null or empty map
     * returns null and leaves cropCodeRate untouched.
     */
    private List<Integer> parseCodeRateMap(Map<Integer, Integer> codeRateMap) {
        Logger2.info("MediaCore", "parseVideoCodeRateNotify " + codeRateMap);
        List<Integer> rateList;
        if (codeRateMap != null && codeRateMap.size() != 0) {
            rateList = new ArrayList<>();
            // Reset before the scan so a map with no crop entry clears the previous one.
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

    private void handleCodeRateChange(CodeRateChangeEvent codeRateChangeEvent) {
        if (codeRateChangeEvent != null) {
            Logger2.info("MediaCore", "onVideoCodeRateChange result:" + codeRateChangeEvent.result + ", appid:" +
                    codeRateChangeEvent.appId + ", codeRate:" + codeRateChangeEvent.codeRate);
            // Only a successful switch to the crop rate takes this path. It neither updates
            // codeRateInfos nor schedules a revert. A failed crop switch falls through to the
            // normal branch.
            if (codeRateChangeEvent.codeRate == cropCodeRate && codeRateChangeEvent.result == 1) {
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
                if (codeRateChangeEvent.result == 1) {
                    codeRateInfo.codeRate = codeRateChangeEvent.codeRate;
                    codeRateInfo.state = YYVideoCodeRateInfo.State.ChangeSuccess;
                } else {
                    // On failure codeRate is left as it was, so previousCodeRate and codeRate hold
                    // the same rate.
                    codeRateInfo.previousCodeRate = codeRateInfo.codeRate; // 记录失败前的码率
                    codeRateInfo.state = YYVideoCodeRateInfo.State.ChangeFail;
                }
                // Runs for both success and failure, so every normal change restarts the delayed
                // task.
                scheduleCodeRateRevert(codeRateInfo);
                Logger2.info("MediaCore", "onVideoCodeRateChange codeRateInfo:" + codeRateInfo);
            }
        }
    }

    /**
     * Only one revert is ever pending. A new change cancels the previous one and restarts the 3000
     * ms delay with the latest info.
     */
    private void scheduleCodeRateRevert(YYVideoCodeRateInfo codeRateInfo) {
        mainHandler.removeCallbacks(codeRateTask);
        codeRateTask.setCodeRateInfo(codeRateInfo);
        mainHandler.postDelayed(codeRateTask, 3000);
    }

    private void subscribeAnchorBroadcast() {
        eventBus.ofType(AnchorInfo2.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AnchorInfo2>() {
            @Override
            public void accept(@NonNull AnchorInfo2 anchorInfo2) {

                // The whole broadcast is forwarded first. The extra notifications below fire only
                // when their map holds the given key.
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

    private void subscribeUplinkLossRate() {
        eventBus.ofType(UplinkLossRateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UplinkLossRateEvent>() {
            @Override
            public void accept(@NonNull UplinkLossRateEvent uplinkLossRateEvent) {

                // With hardware encoding, bitrate and fps come from liveStatInfo; otherwise the
                // engine is asked. Only fps reaches clients, while bitrate is just logged.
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

    private void subscribeMediaSdkReady() {
        eventBus.ofType(MediaSdkReadyEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MediaSdkReadyEvent>() {
            @Override
            public void accept(@NonNull MediaSdkReadyEvent mediaSdkReadyEvent) {

                Logger2.info("MediaCore", "onMediaSdkReady state:" + mediaSdkReadyEvent.state + ", sid:" + mediaSdkReadyEvent.sid + ", subSid:" + mediaSdkReadyEvent.subSid);
                // Any state other than 0 clears the ready flag, and clients are notified either
                // way.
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

    private void subscribeDecoderInfo() {
        eventBus.ofType(DecoderInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DecoderInfoEvent>() {
            @Override
            public void accept(@NonNull DecoderInfoEvent decoderInfoEvent) {

                if (decoderInfoEvent == null) return;
                Logger2.info("MediaCore", "onVideoDecoderInfo streamId:" + decoderInfoEvent.streamId + ", userGroupId:" + decoderInfoEvent.userGroupId + ", type:" + decoderInfoEvent.type);
                // Recorded even when no view shows this stream, so the latest type is kept per
                // stream.
                decoderTypeMap.put(decoderInfoEvent.streamId, decoderInfoEvent.type);
                for (final YYVideoView videoView : videoViews) {
                    // Views not bound to this stream or without a container view are skipped.
                    if (videoView == null || videoView.getStream() == null || videoView.getStream().getStreamId() != decoderInfoEvent.streamId || videoView.getContainView() == null) {
                        continue;
                    }
                    final boolean shouldRecreate = shouldRecreateView(videoView, decoderInfoEvent.type);
                    Logger2.info("MediaCore", "onVideoDecoderInfo shouldRecreate:" + shouldRecreate);
                    // The order matters. The view is detached from its stream and the engine
                    // before it is rebuilt for the new decoder type. VR and scale mode are then
                    // restored on the new view, and only after that is it relinked and registered
                    // again.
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
     * Type 1 needs a hard view (SFHardView or TXHardView), and type 0 needs any other kind. A view
     * without a container view is always recreated. Other type values never force recreation for a
     * view that has one.
     */
    private boolean shouldRecreateView(YYVideoView videoView, int type) {
        return videoView.getContainView() == null ||
                (type == 1 && videoView.getViewTypeWrapper() != ConstantsWrapper.ViewTypeWrapper.SFHardView && videoView.getViewTypeWrapper() != ConstantsWrapper.ViewTypeWrapper.TXHardView) ||
                (type == 0 && (videoView.getViewTypeWrapper() == ConstantsWrapper.ViewTypeWrapper.SFHardView || videoView.getViewTypeWrapper() == ConstantsWrapper.ViewTypeWrapper.TXHardView));
    }

    private void subscribeDynamicBitrate() {
        eventBus.ofType(DynamicBitrateEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DynamicBitrateEvent>() {
            @Override
            public void accept(@NonNull DynamicBitrateEvent dynamicBitrateEvent) {

                if (dynamicBitrateEvent != null) {
                    Logger2.info("MediaCore", "onDynamicBitrateNotify uid:" + dynamicBitrateEvent.uid + ", appId:" + dynamicBitrateEvent.appId + ", bitRate:" + dynamicBitrateEvent.bitRate);
                    // Only events for this core's appId and the logged-in user are forwarded.
                    if (dynamicBitrateEvent.appId == appId && dynamicBitrateEvent.uid == LoginUtil.getUid()) {
                        // The bitrate is multiplied by 1000 before clients see it, so 800 becomes
                        // 800000.
                        notifyClients(IMediaClient.class, "onDynamicBitrateNotify", dynamicBitrateEvent.bitRate * 1000);
                    }
                }
            }
        });
    }

    private void subscribeViewerStat() {
        eventBus.ofType(VideoViewerStatInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoViewerStatInfo>() {
            @Override
            public void accept(@NonNull VideoViewerStatInfo videoViewerStatInfo) {

                if (videoViewerStatInfo != null) {
                    Logger2.info("MediaCore", "onVideoViewerStatInfo uid:" + videoViewerStatInfo.uid + ", statMap:" + videoViewerStatInfo.statMap + ", streamMap:" + videoViewerStatInfo.streamMap);
                    // The stats are handed to the callback core before clients are notified.
                    ICoreManagerBase.getCore(ILiveMediaCallbackCore.class).registerSdkListener(videoViewerStatInfo);
                    notifyClients(IMediaClient.class, "onMediaVideoViewerStatInfo", videoViewerStatInfo);
                }
            }
        });
    }

    private void subscribePublisherStat() {
        eventBus.ofType(PublisherStatInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PublisherStatInfo>() {
            @Override
            public void accept(@NonNull PublisherStatInfo publisherStatInfo) {

                if (publisherStatInfo != null) {
                    Logger2.info("MediaCore", "onVideoPublisherStatInfo uid:" + publisherStatInfo.uid + ", statMap:" + publisherStatInfo.statMap + ", streamMap:" + publisherStatInfo.streamMap);
                    ICoreManagerBase.getCore(ILiveMediaCallbackCore.class).registerEncodeListener(publisherStatInfo);
                }
            }
        });
    }

    private void subscribeViewerLoss() {
        eventBus.ofType(ViewerLossEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ViewerLossEvent>() {
            @Override
            public void accept(@NonNull ViewerLossEvent viewerLossEvent) {

                // Loss info is forwarded only while video is started, audio is muted and the
                // channel state is In_Channel. Otherwise the event is dropped.
                if (mediaState == MediaState.Start_Video && isMuted() && ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
                    if (debugEnabled && !Logger2.isEnabled() && !Logger2.isEnabled()) {
                        Logger2.debug("MediaCore", "onVideoViewerLossNotifyInfo " + viewerLossEvent.lossInfo);
                    }
                    notifyClients(IMediaClient.class, "onVideoViewerLossNotifyInfo", viewerLossEvent);
                }
            }
        });
    }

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
}

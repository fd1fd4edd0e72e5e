package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import com.yy.mobile.EventBus;
import com.yy.mobile.sdkwrapper.video.camera.DecodeConfigHolder;
import com.yy.mobile.sdkwrapper.video.camera.AudioStreamFrame;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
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
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.doubledevice.CameraHolder;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.VideoPlayStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 直播媒体核心，包括拉流、推流.
 * </p>
 *
 */
@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements LiveMediaCoreApi, PlayerStatusListener {
    private static final String TAG = "MediaCore";
    private boolean isNewBroadCastGroup = true;
    private boolean autoChangeChannel = false;
    private int audioSourceType = -1;
    private EventBus eventBus;
    private MediaSessionControl mediaHelper;
    private DecodeConfigHolder cameraSource;
    private CameraHolder doubleDeviceHelper;
    private List<StreamInfo> streamList;
    private List<StreamInfo> forbidStreams;
    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;

    /**
     * Like the other subscriptions, this one delivers on the Android main thread, so the handlers
     * and the fields they change all run there.
     */
    private void subscribeRtmpMetaData() {
        eventBus.observe(RtmpMetaDataInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<RtmpMetaDataInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull RtmpMetaDataInfo event) {
                    onRtmpMetaDataInfo(event);
                }

                public void onRtmpMetaDataInfo(@io.reactivex.annotations.NonNull RtmpMetaDataInfo event) {
                    // Keys 0 to 4 hold width, height, bitrate, framerate and real framerate, and
                    // any missing key is reported as 0. A null or empty map is only logged and is
                    // not sent to clients.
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
                    // The decode holder and the camera helper are created on the first encoded
                    // frame and then reused. Each later frame overwrites the decode params, while
                    // a new audio frame object is built for every event.
                    if (null == cameraSource) {
                        cameraSource = new DecodeConfigHolder();
                    }
                    cameraSource.setDecodeParams(event.width, event.height, event.streamId, event.extraData);
                    AudioStreamFrame audioFrame = new AudioStreamFrame();
                    // A null payload is passed with length 0 rather than reading its length.
                    audioFrame.setFrameParams(event.streamId, event.width, event.height, event.data, (null != event.data ? event.data.length : 0),
                        event.pts, event.dts, event.frameType);
                    if (doubleDeviceHelper == null) {
                        doubleDeviceHelper = new CameraHolder();
                    }
                    doubleDeviceHelper.setCameraAndListener(cameraSource, audioFrame);
                    EventBus.getDefault().register(doubleDeviceHelper);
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

    private void subscribeDecodingVideoSize() {
        eventBus.observe(VideoSizeInfo.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<VideoSizeInfo>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull VideoSizeInfo videoSizeInfo) {
                    onVideoSizeInfo(videoSizeInfo);
                }

                public void onVideoSizeInfo(@io.reactivex.annotations.NonNull VideoSizeInfo videoSizeInfo) {
                    // Size changes that arrive before any stream list exists are logged and
                    // dropped.
                    if (videoSizeInfo == null || streamList == null) {
                        Logger2.error(TAG, "onDecodingVideoSizeChanged failed");
                        return;
                    }
                    Logger2.info(TAG, "onDecodingVideoSizeChanged videoSizeInfo.streamId=" + videoSizeInfo.streamId + " VideoSizeInfo.groupId = " + videoSizeInfo.groupId
                        + " videoSizeInfo.width=" + videoSizeInfo.width + " videoSizeInfo.height=" + videoSizeInfo.height);
                    for (int i = 0; i < streamList.size(); i++) {
                        StreamInfo videoStreamInfo = streamList.get(i);
                        // An entry must match both the stream id and the group id. Every matching
                        // entry is updated, and clients get one notification per match along with
                        // the whole list.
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
                    // Timing phases are ended even when the notify is null, but clients are told
                    // about the first frame only for a non-null notify.
                    if (frameRenderNotify != null) {
                        notifyClients(IMediaClient.class, "onMediaVideoFirstFrameRenderNotify");
                    }
                    // An exception thrown out of accept would end this RxJava subscription, so
                    // failures in the statistics calls are caught and logged. This keeps later
                    // first-frame events flowing.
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
                        // This stays true only when no entry in streamList matched both the stream
                        // id and the group id. In that case the metadata goes to matching
                        // forbidden streams instead, and each of them is marked forbidState 1 and
                        // announced again through onVideoStreamInfo.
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
     * via setEncodePreset. The break leaves only the current list, so the other orientation and
     * the remaining groups can apply it again.
     */
    private void checkUserSelectedLevel2() {
        Logger2.info(TAG, "checkUserSelectedLevel()");
        Logger2.info(TAG, "checkUserSelectedLevel : CurrentChannelId(before) : " + getMicVolume());
        List<BroadCastGroupInfo> infos = mediaHelper.getSessionInfo().groupInfos;
        for (BroadCastGroupInfo group : infos) {
            for (BroadCastConfigInfo configInfo : group.verticalConfigs) {
                if (getWidth() == configInfo.broadCastId && audioSourceType != getVideoCodeRateLevel(configInfo.codeRate)) {
                    Logger2.info(TAG, "checkUserSelectedLevel : changeCodeRateLevel " + audioSourceType);
                    setEncodePreset(audioSourceType);
                    break;
                }
            }
            for (BroadCastConfigInfo configInfo : group.landscapeConfigs) {
                if (getWidth() == configInfo.broadCastId && audioSourceType != getVideoCodeRateLevel(configInfo.codeRate)) {
                    Logger2.info(TAG, "checkUserSelectedLevel : changeCodeRateLevel " + audioSourceType);
                    setEncodePreset(audioSourceType);
                    break;
                }
            }
        }
        Logger2.info(TAG, "checkUserSelectedLevel : CurrentChannelId(after) : " + getMicVolume());
    }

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

    private void subscribeBroadCastGroup() {
        eventBus.observe(BroadCastGroupNotify.class).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BroadCastGroupNotify>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull BroadCastGroupNotify notify) {
                    onBroadCastGroupNotify(notify);
                }

                public void onBroadCastGroupNotify(@io.reactivex.annotations.NonNull BroadCastGroupNotify notify) {
                    Logger2.info(TAG, "onVideoBroadCastGroupNotify appId:" + notify.appId + ", isNewBroadCastGroup:" + notify.isNewBroadCastGroup);
                    // Only the value 1 counts as a new group. Any other value makes
                    // onAudienceStreamConfigInfo ignore later configs until a notify with 1
                    // arrives.
                    isNewBroadCastGroup = (notify.isNewBroadCastGroup == 1);
                }
            });
    }

    private void updateVideoMetaData(AudienceStreamConfigInfo event) {
        StreamInfo streamInfo;
        long uid;
        Integer channelId;
        boolean isStreamChanged;
        AppChannelConfig config;
        ChannelDetail channelDetail;
        // Null keys are skipped because the uid is taken from the key itself.
        for (Long streamKey : event.streamKeyToConfig.keySet()) {
            if (streamKey == null) {
                continue;
            }
            // The uid sits in the high 32 bits of the stream key. The unsigned shift keeps it in
            // 0..4294967295, e.g. key (5L << 32) | 7 gives uid 5, and a key whose top bit is set
            // still gives a positive uid instead of a negative one.
            uid = (long)(streamKey)>>>32;// uint32
            streamInfo = null;
            // Only forbidden streams are updated here, and keys whose uid matches none of them are
            // skipped. The scan does not stop at the first hit, so if several forbidden entries
            // share a uid, the last one is the one updated.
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
            // A missing config or missing channel details leaves the stream unchanged and sends no
            // notification.
            if (config != null && config.channelDetails != null) {
                for (Integer key : config.channelDetails.keySet())
                {
                    channelId = key;
                    channelDetail = config.channelDetails.get(channelId);
                    // Only the detail for the recorder's current channel is used. The value stored
                    // under extra-param key 46 is read as the encode type, and a detail without
                    // that key leaves the stream unchanged.
                    if ((channelDetail != null) && (channelDetail.extraParams != null) && (channelId == mediaHelper.getRecorder().currentChannelId)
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

            // Clients are notified at most once per stream key, after all channel details have
            // been checked, and only if the encode type actually changed.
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
                    // While the latest group notify says this is not a new broadcast group, every
                    // config is dropped. The field starts as true, so configs that arrive before
                    // any notify are still handled.
                    if (!isNewBroadCastGroup) {
                        Logger2.error(TAG, "onAudienceStreamConfigInfo ignore, mIsNewBroadCastGroup:false");
                        return;
                    }
                    if (streamConfigInfo != null) {
                        // This is read before setCallback hands the new config to the session
                        // helper, so it reflects the state before this update.
                        boolean isFirstBroadCastInfo = mediaHelper.isRecording();
                        // This is cleared on every accepted config so that entries from an earlier
                        // config do not outlive it.
                        codeRateInfos.clear();
                        Logger2.info(TAG, "onAudienceStreamConfigInfo streamKeyToConfig size:" + StringUtils.sizeOf(streamConfigInfo.streamKeyToConfig));
                        logAudienceStreamConfigInfo(streamConfigInfo);

                        completeSidForwardChannelIds2(streamConfigInfo);

                        mediaHelper.setCallback(streamConfigInfo);
                        // This runs after setCallback, so the reported level is the recorder's
                        // level once the new config has been applied.
                        notifyBroadcastGroupCodeRateInfo(mediaHelper.getRecorder().codeRateLevel);
                        // Automatic line choice runs only when auto change is wanted and no mobile
                        // live is running. In addition, either the user has not picked a code rate
                        // or isFirstBroadCastInfo is true.
                        if (needAutoChangeChannelId()
                            && !((IMobileLiveCore) ICoreManagerBase.getCore(IMobileLiveCore.class)).isLiveRunning()
                            && (!mediaHelper.getRecorder().hasUserSelectedCodeRate || isFirstBroadCastInfo)) {
                            roundChooseMultiLine2();
                        } else {
                            Logger2.info(TAG, "onAudienceStreamConfigInfo needAutoChangeChannelId:" + needAutoChangeChannelId() + " , mHasUserChangedCodeRate:"
                                + autoChangeChannel + " mIsFirstReceiveBroadCastInfo:" + isFirstBroadCastInfo);
                        }
                    }

                }
            });

    }

}

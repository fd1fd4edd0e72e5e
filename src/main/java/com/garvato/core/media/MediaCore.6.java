package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.SurfaceView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.RecorderListener;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.VideoViewHelper;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.decoder.VideoDecoderInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.StreamApi;
import com.yy.mobile.statistic.Statistics;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.bratevik.MediaCallbacks;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.JoinChannelEventStatistic;
import com.garvato.core.statistic.VideoStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;
import com.garvato.core.statistic.ChannelStatistic;
import com.garvato.liveapi.plugincenter.PluginLivePropKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多媒体服务模块<br/>
 */
@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {

    public static final boolean debugEnabled = AppConfig.getInstance().isDebug();
    private static final String TAG = "MediaCore";

    private boolean mediaSdkReady = false;
    private boolean liveActive = false;
    /**
     * -1 is the value restored by resetVideoState.
     */
    private int cropCodeRate = -1;
    private MediaState mediaState;

    /**
     * 多媒体数据
     */
    private MediaEngine mediaEngine;
    private List<YYVideoView> videoViews;
    private List<StreamInfo> streamList;
    private List<StreamInfo> forbidStreams;
    /**
     * Keyed by stream id. A stream is bound to a view only while it has an entry here.
     */
    private HashMap<Long, IYYVideoView.VideoState> videoStateMap;
    private SparseArray<YYVideoCodeRateInfo> codeRateInfos;

    /**
     * main thread handler
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    /**
     * 编解码器信息
     */
    private Map<Integer, VideoDecoderInfo> decoderInfoMap;
    private LongSparseArray<Integer> decoderTypeMap;

    /**
     * 移动直播配置
     */
    private MobileLiveTranscodingInfo transcodingInfo;

    private int hasVideo;

    private MediaSessionControl mediaHelper;

    /**
     * Starts true and is set back to true on every resetVideoState.
     */
    private boolean isNewBroadCastGroup = true;

    private boolean autoChangeChannel = false;

    private List<Integer> allowedChannelIds = new ArrayList<>();

    /**
     * Does nothing when there is no channel. Clearing videoStateMap means bindVideo binds no
     * stream until states arrive again. streamList itself is kept.
     */
    @Override
    public void stopPublish() {
        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
            Logger2.info(TAG, "stopVideo: mediaState = " + mediaState + " HasVideo = " + isMuted());
            videoStateMap.clear();
            mediaState = MediaState.Stop_Video;
            if (streamList != null && streamList.size() > 0) {
                // Clients are told about the stop before the engine stops each stream.
                ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream", streamList, streamList, mediaState);
                for (StreamInfo streamInfo : streamList) {
                    mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                    Logger2.info(TAG, "stopVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId);
                    IHiidoStatisticCore mHiidoStatisticCore = (IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class);
                    mHiidoStatisticCore.sendVideoStatistic(LoginUtil.getUid(), null,
                        3,
                        ICoreManagerBase.getChannelCore().getCurrentChannelInfo(),
                        streamInfo.streamId);
                }
            }
            ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
            ((JoinChannelEventStatistic) Statistics.getInstance().getService(JoinChannelEventStatistic.class)).cancel();
        }
    }

    /**
     * Same steps as stopPublish, but the state is marked Auto_Stop_Video and the join-event
     * statistic is not cancelled.
     */
    @Override
    public void pausePublish() {
        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
            Logger2.info(TAG, "autoStopVideo: mediaState = " + mediaState + " HasVideo = " + isMuted());
            videoStateMap.clear();
            mediaState = MediaState.Auto_Stop_Video;
            if (streamList != null && streamList.size() > 0) {
                ICoreManagerBase.notifyClients(IMediaClient.class, "onActiveStopVideoStream", streamList, streamList, mediaState);
                for (StreamInfo streamInfo : streamList) {
                    mediaEngine.stopVideo(streamInfo.userGroupId, streamInfo.streamId);
                    Logger2.info(TAG, "autoStopVideo stream.userGroupId = " + streamInfo.userGroupId + " stream.streamId = " + streamInfo.streamId);
                    IHiidoStatisticCore mHiidoStatisticCore = (IHiidoStatisticCore) CoreFactory.getCore(IHiidoStatisticCore.class);
                    mHiidoStatisticCore.sendVideoStatistic(LoginUtil.getUid(), null,
                        3,
                        ICoreManagerBase.getChannelCore().getCurrentChannelInfo(),
                        streamInfo.streamId);
                }
            }
            ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");
        }
    }

    @Override
    public void addVideoViews(IYYVideoView... view) {
        try {
            Logger2.info(TAG, "subscribeVideo size:" + StringUtils.length(view) + " videoList.size()=" + videoViews.size());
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

    @Override
    public void removeAllVideoViews() {
        Logger2.info(TAG, "unsubscribeVideo size:" + StringUtils.size(videoViews));
        ((ChannelJoinStatistic) Statistics.getInstance().getService(ChannelJoinStatistic.class)).resetState();
        ((VideoStatistic) Statistics.getInstance().getService(VideoStatistic.class)).resetState();
        ((ChannelStatistic) Statistics.getInstance().getService(ChannelStatistic.class)).resetState();
        for (YYVideoView view : videoViews) {
            releaseVideoWithStream(view);
        }
        VideoViewHelper.releaseAll();
        videoViews.clear();
    }

    /**
     * Uses the list's contains, so the match goes by equals on the view.
     */
    @Override
    public boolean hasVideoView(IYYVideoView videoView) {
        boolean index = videoViews.contains(videoView);
        Logger2.info(TAG, "isVideoSubscribed : " + index + " view :" + videoView);
        return index;
    }

    /**
     * Unlinks from the stream before releasing the surface. The view is removed from the engine
     * whether or not it was already released. Pause and release happen only once.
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

        // Resetting the state to Video_NULL is what makes bindVideo treat this view as unbound on
        // the next pass.
        if (view != null) {
            view.setStream(null);
            view.setVideoState(IYYVideoView.VideoState.Video_NULL);
            view.setVideoCodeRateInfo(null);
            view.removeAllViews();
        }
    }

    private void bindVideoWithStream(YYVideoView view, StreamApi stream) {
        Logger2.info(TAG, "bindVideoWithStream v:" + videoViews.indexOf(view));
        // -1 is the value used when no decoder type is recorded for the stream.
        // bindVideoWithDecoder then builds the default surface.
        int decoderType = decoderTypeMap.get(stream.getStreamId(), -1);
        bindVideoWithDecoder(view, stream, decoderType);
    }

    private void bindVideoWithDecoder(YYVideoView view, StreamApi stream, int decoderType) {
        Logger2.info(TAG, "bindVideoWithStream v:" + videoViews.indexOf(view) + ", decoderType:" + decoderType);
        if (view == null || stream == null) {
            return;
        }

        Logger2.info(TAG, "bindVideoWithStream streamId:" + stream.getStreamId() + ", userGroupId:" + stream.getUserGroupId());
        ((JoinChannelEventStatistic) Statistics.getInstance().getService(JoinChannelEventStatistic.class)).addEvent("startVideo");

        // The surface is rebuilt when it is missing or no longer attached to the view. It is also
        // rebuilt when shouldRecreateView asks for it, so the surface can follow the decoder type.
        // Every rebuilt surface is registered again with the engine.
        SurfaceView containView = view.getContainView();
        if (containView == null || (!view.containsView(containView)) || shouldRecreateView(view, decoderType)) {
            if (decoderType >= 0) {
                view.createViewAt(decoderType);
            } else {
                view.createView();
            }
            mediaEngine.addSpVideoView(view);
        }
        // A frame rate of exactly 1 marks the stream as VR.
        view.setVrStream(stream.getFrameRate() == 1);
        if (view.getVideoScaleMode() != null) {
            // 保持上次的缩放模式
            view.setScaleMode(view.getVideoScaleMode());
        }
        // Links the view at the engine level first, then records the stream on the view. The state
        // can be null when videoStateMap has no entry for this stream id.
        view.linkToStream(stream.getUserGroupId(), stream.getStreamId());
        view.setStream(stream);
        view.setVideoState(videoStateMap.get(stream.getStreamId()));
        // Code-rate info is keyed by toAppId of the userGroupId, not by stream id.
        view.setVideoCodeRateInfo(codeRateInfos.get(toAppId(stream.getUserGroupId())));
    }

    private void bindVideo() {
        Logger2.info(TAG, "bindVideo streamList.size:" + StringUtils.size(streamList) + ", videoList.size:" + StringUtils.size(videoViews));

        for (int i = 0; i < videoViews.size(); i++) {
            YYVideoView view = videoViews.get(i);

            Boolean contain = false;
            if (streamList != null && i < streamList.size()) {
                StreamApi stream = view.getStream();
                StreamInfo streamInfo = ((List<StreamInfo>) streamList).get(i);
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
                if (streamList != null && i <= streamList.size() && streamList.size() >= 1 && isPublishing()) {
                    for (int j = 0; j < streamList.size(); j++) {
                        StreamInfo streamInfo = streamList.get(j);
                        Logger2.info(TAG, "bindVideostreamInfo i = " + i + "  j = " + j + ", streamInfo.getStreamFlag()" + streamInfo.getStreamFlag() + "  " + "videoStateMap.containsKey(streamInfo.streamId) = " + videoStateMap.containsKey(streamInfo.streamId));

                        // While publishing, view 0 takes streams whose flag is 1 and view 1 takes
                        // streams whose flag is 0. Views at index 2 and above get no stream in
                        // this branch.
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
                        StreamInfo streamInfo = ((List<StreamInfo>) streamList).get(i);
                        if (videoStateMap.containsKey(streamInfo.streamId)) {
                            bindVideoWithStream(view, streamInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the plugin config flag is set (default false) and at least one stream has idx
     * 0 or above.
     */
    private boolean isPositionSetEnabled(List<StreamInfo> streamList) {
        boolean mediaVideoViewPositionSet = (Boolean) ((PluginConfigCore) ICoreManagerBase.getCore(PluginConfigCore.class))
            .getConfigValue(PluginLivePropKey.MediaVideoViewPostionSet.getKey(), false);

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
     * Returns the first stream whose idx equals idx, or null when none does.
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
     * Rebinds every view that still holds a stream to that same stream. This can rebuild its
     * surface.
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
     * Full reset back to Start_Video. Views are released while their streams are still known, then
     * the state map is cleared. streamList must be non-null here.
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
        // A null token drops every pending callback and message on the main-thread handler, so no
        // delayed task from before the reset can run.
        mainHandler.removeCallbacksAndMessages(null);
        allowedChannelIds.clear();
        decoderTypeMap.clear();

        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged");

        if (transcodingInfo != null) {
            transcodingInfo = null;
        }
    }

    /**
     * Clears leftover stream data only when no channel is joined and something remains in
     * streamList or videoStateMap. Otherwise it does nothing.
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
        // Forwards each engine recorder event to callback unchanged. callback must be non-null
        // when the engine reports.
        mediaEngine.startRecorderAudio(savedPath, new RecorderListener() {
            @Override
            public void onStart(int err) {
                callback.onStart(err);
            }

            @Override
            public void onStatus(int i, int ii, int iii, String str) {
                callback.onStatus(i, ii, iii, str);
            }

            @Override
            public void onStop(int stopType) {
                callback.onStop(stopType);
            }
        });
    }

    /**
     * Stops the audio recording for filePath.
     */
    public void stopLegacyPlayback(String filePath) {
        mediaEngine.stopRecorderAudio(filePath);
    }

    public void startRecordSpeechMsg(String savedPath,
                                     MediaCallbacks.RecordSpeechCallback callback) {
        mediaEngine.startRecordSpeechMsg(savedPath, callback);
    }

    /**
     * Stops speech-message recording.
     */
    public void pausePlayback() {
        mediaEngine.stopRecordSpeechMsg();
    }

    @Override
    public void setMuted(boolean isSwitch) {
        mediaEngine.switchVoice(isSwitch);
        ((JoinChannelEventStatistic) Statistics.getInstance().getService(JoinChannelEventStatistic.class)).cancel();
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

    /**
     * Returns the number of streams, or 0 when streamList is null.
     */
    @Override
    public int getCurrentBitrate() {
        int streamSize = 0;
        if (streamList != null) {
            streamSize = streamList.size();
            Logger2.info(TAG, "getStreamListSize streamList.size() = " + streamList.size());
        }

        return streamSize;
    }

}

package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.os.Looper;
import com.yy.mobile.EventBus;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudioStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AudioVolumeInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.ChannelAudioStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.LineSwitchInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.MicStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.NoVideoInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoCodeRateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lebo.ILeboTvClient;
import com.garvato.core.pcu.VideoStatisticsData;
import com.garvato.core.pcu.VideoStatisticsCore;
import com.garvato.core.statistic.ChannelEnterSampling;
import com.garvato.core.statistic.JoinChannelEventStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import java.util.HashMap;
import java.util.List;

/**
 * The lint suppression covers videoStateMap, a HashMap with Long keys where a sparse array would
 * normally be suggested.
 */
@SuppressLint({"UseSparseArrays"})
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi {
    // Delay before autoStopCheckTask runs after the last stream stops, passed to postDelayed. The
    // longer delay below is used when mirroring is enabled.
    private static final long CHECK_DELAY = 1500;
    private static final long CHECK_DELAY_MIRROR = 3000;
    private int hasVideo;
    private boolean isNewBroadCastGroup = true;
    private EventBus mEventBus;
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    private MediaEngine mediaEngine;
    private MediaSessionControl mediaHelper;
    private MediaState mediaState;
    // Order matters: index 0 is treated as the current stream when a stream stops, and arrival may
    // insert at the front instead of appending.
    private List<StreamInfo> streamList;
    // Keyed by streamId. Entries are added on arrival, overwritten on start and removed on stop.
    private HashMap<Long, IYYVideoView.VideoState> videoStateMap;

    private void subscribeAudioVolumeInfo() {
        // Every subscription observes on the Android main thread, so these handlers and the stream
        // bookkeeping below run on the main thread.
        this.mEventBus.register(AudioVolumeInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AudioVolumeInfo>() {

            public void accept(@NonNull AudioVolumeInfo audioVolumeInfo) {
                onAudioVolumeInfo(audioVolumeInfo);
            }

            public void onAudioVolumeInfo(@NonNull AudioVolumeInfo audioVolumeInfo) {
                MediaCore.this.notifyClients(IMediaClient.class, "onAudioVolumeInfoNotity", audioVolumeInfo);
            }
        });
    }

    private void subscribeMicStateInfo() {
        this.mEventBus.register(MicStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MicStateInfo>() {

            public void accept(@NonNull MicStateInfo micStateInfo) {
                onMicStateInfo(micStateInfo);
            }

            public void onMicStateInfo(@NonNull MicStateInfo micStateInfo) {
                MediaCore.this.notifyClients(IMediaClient.class, "onMicStateInfoNotify", micStateInfo);
            }
        });
    }

    private void subscribeVideoLinkInfo() {
        this.mEventBus.register(LineSwitchInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LineSwitchInfo>() {

            public void accept(@NonNull LineSwitchInfo lineSwitchInfo) {
                onVideoLinkInfo(lineSwitchInfo);
            }

            public void onVideoLinkInfo(@NonNull LineSwitchInfo lineSwitchInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoLinkInfoNotify] state:" + lineSwitchInfo.state + " appId = " + lineSwitchInfo.appId + ", channelId:" + lineSwitchInfo.channelId + ", server = " + NetworkUtil.ipToString(lineSwitchInfo.serverIp) + ":" + ((int) lineSwitchInfo.serverPort), new Object[0]);
                ((JoinChannelEventStatistic) StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class)).addEvent("VideoLinkInfoNotify", lineSwitchInfo.state + "");
                // States 0 and 1 both pass through the broadcast-group check before their own
                // handling. State 2 only reports bitrate. Any other state is logged and counted in
                // the statistic, then dropped.
                switch (lineSwitchInfo.state) {
                    case 0:
                        MediaCore.this.handleBroadcastGroupChange(lineSwitchInfo);
                        MediaCore.this.onVideoLinkConnection(lineSwitchInfo.appId);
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
        // state 0 or 1 event repeats the encoder setup while it stays set.
        if (this.isNewBroadCastGroup) {
            Logger2.info("MediaCore", "onBroadCastGroupChange appId = " + lineSwitchInfo.appId + ", channelId:" + lineSwitchInfo.channelId + ", state:" + lineSwitchInfo.state + ", server = " + NetworkUtil.ipToString(lineSwitchInfo.serverIp) + ":" + ((int) lineSwitchInfo.serverPort), new Object[0]);
            this.mediaHelper.setEncoderListener(lineSwitchInfo);
            notifyBroadcastGroupCodeRateInfo(lineSwitchInfo.appId);
        }
    }

    private void subscribeAudioLinkInfo() {
        this.mEventBus.register(ChannelAudioStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelAudioStateInfo>() {

            public void accept(@NonNull ChannelAudioStateInfo channelAudioStateInfo) {
                onAudioLinkInfo(channelAudioStateInfo);
            }

            public void onAudioLinkInfo(@NonNull ChannelAudioStateInfo mediaLinkInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onAudioLinkInfoNotity] mediaLinkInfo.state = " + mediaLinkInfo.state + ", server = " + NetworkUtil.ipToString(mediaLinkInfo.serverIp) + ":" + ((int) mediaLinkInfo.serverPort), new Object[0]);
                switch (mediaLinkInfo.state) {
                    default:
                        return;
                }
            }
        });
    }

    private void subscribeChannelAudioState() {
        this.mEventBus.register(AudioStateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AudioStateInfo>() {

            public void accept(@NonNull AudioStateInfo channelAudioStateInfo) {
                onChannelAudioState(channelAudioStateInfo);
            }

            public void onChannelAudioState(@NonNull AudioStateInfo channelAudioStateInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onChannelAudioStateNotify] channelAudioStateInfo.state = " + channelAudioStateInfo.state, new Object[0]);
                MediaCore.this.notifyClients(IMediaClient.class, "onChannelMediaAudioStateNotify", channelAudioStateInfo);
                ((JoinChannelEventStatistic) StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class)).addEvent("AudioStateNotify", channelAudioStateInfo.state + "");
                ((JoinChannelEventStatistic) StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class)).endIfComplete();
            }
        });
    }

    private void subscribeMediaNoVideoInfo() {
        this.mEventBus.register(NoVideoInfoEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NoVideoInfoEvent>() {

            public void accept(@NonNull NoVideoInfoEvent noVideoInfo) {
                onMediaNoVideoInfo(noVideoInfo);
            }

            public void onMediaNoVideoInfo(@NonNull NoVideoInfoEvent noVideoInfo) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onMediaNoVideoInfo] noVideoInfo.reason = " + noVideoInfo.reason, new Object[0]);
                MediaCore.this.notifyClients(IMediaClient.class, "onChannelMediaNoVideoInfo", noVideoInfo);
            }
        });
    }

    private void subscribeVideoCodeRate() {
        this.mEventBus.register(VideoCodeRateInfo.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VideoCodeRateInfo>() {

            public void accept(@NonNull VideoCodeRateInfo videoCodeRateInfo) {
                onVideoCodeRate(videoCodeRateInfo);
            }

            public void onVideoCodeRate(@NonNull VideoCodeRateInfo videoCodeRateInfo) {
                // Code-rate notifications are dropped, not queued, while the broadcast group is
                // still new.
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

    // Matches on streamId alone; userGroupId is ignored here.
    private boolean isStreamExist(long streamId) {
        for (StreamInfo streamInfo : this.streamList) {
            if (streamInfo.streamId == streamId) {
                return true;
            }
        }
        return false;
    }

    private void handleVideoStreamArrive(StreamInfo streamInfo) {
        Logger2.info("MediaCore", "#notifyClients ILeboTvClient onVideoStreamArrive", new Object[0]);
        // This notification goes out for every arrival, including duplicates that are ignored
        // below.
        notifyClients(ILeboTvClient.class, "onAfreshProjectionScreen", new Object[0]);
        Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] mediaState = " + this.mediaState + " streamInfo = " + streamInfo, new Object[0]);
        long userGroupId = streamInfo.userGroupId;
        long streamId = streamInfo.streamId;
        // A repeated arrival for a known streamId changes nothing and notifies no media clients.
        if (isStreamExist(streamId)) {
            Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [isStreamExist] streamId = " + streamId + " is exist", new Object[0]);
        } else {
            // A state already recorded for this stream, such as Video_Start, is kept rather than
            // reset to loading.
            if (!this.videoStateMap.containsKey(Long.valueOf(streamId))) {
                this.videoStateMap.put(Long.valueOf(streamId), IYYVideoView.VideoState.Video_Loading);
            }
            // While publishing, or for a connector-live stream with flag 1, a flag-1 stream
            // arriving after a single flag-0 stream goes to the front. The branch at 229 does the
            // opposite: a flag-0 stream goes in front of a single flag-1 stream.
            if (isPublishing() || (streamInfo.isConnectorLive() == 1 && streamInfo.streamFlag == 1)) {
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.getIsConneectorLive() = " + streamInfo.isConnectorLive(), new Object[0]);
                if (this.streamList.size() == 1 && this.streamList.get(0).streamFlag == 0 && streamInfo.streamFlag == 1) {
                    // Inserting at index 0 makes the new stream the current one. Its size is
                    // recorded as the primary resolution, and second is set to "1" because two
                    // streams are now present.
                    this.streamList.add(0, streamInfo);
                    VideoStatisticsData videoStatisticsData = ((VideoStatisticsCore) ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                    videoStatisticsData.resolution = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData.second = "1";
                    Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [streamInfo is this second] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
                } else {
                    this.streamList.add(streamInfo);
                    VideoStatisticsData videoStatisticsData2 = ((VideoStatisticsCore) ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                    // The size is checked after the add. A first stream fills resolution with
                    // second "0"; any later one overwrites resolution2 with second "1". With three
                    // streams, resolution2 holds the third stream's size.
                    if (this.streamList.size() > 1) {
                        videoStatisticsData2.resolution2 = streamInfo.width + "_" + streamInfo.height;
                        videoStatisticsData2.second = "1";
                    } else {
                        videoStatisticsData2.resolution = streamInfo.width + "_" + streamInfo.height;
                        videoStatisticsData2.second = "0";
                    }
                    Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
                }
            } else if (this.streamList.size() == 1 && this.streamList.get(0).streamFlag == 1 && streamInfo.streamFlag == 0) {
                this.streamList.add(0, streamInfo);
                VideoStatisticsData videoStatisticsData3 = ((VideoStatisticsCore) ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                videoStatisticsData3.resolution = streamInfo.width + "_" + streamInfo.height;
                videoStatisticsData3.second = "1";
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] [streamInfo is this second] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
            } else {
                this.streamList.add(streamInfo);
                VideoStatisticsData videoStatisticsData4 = ((VideoStatisticsCore) ICoreManagerBase.getCore(VideoStatisticsCore.class)).getVideoStatisticsData();
                if (this.streamList.size() > 1) {
                    videoStatisticsData4.resolution2 = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData4.second = "1";
                } else {
                    videoStatisticsData4.resolution = streamInfo.width + "_" + streamInfo.height;
                    videoStatisticsData4.second = "0";
                }
                Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamArrive] streamInfo.streamId = " + streamId + " streamInfo.streamFlag = " + streamInfo.streamFlag + " streamInfo.autoSubscribe = " + streamInfo.autoSubscribe + " streamList.size() = " + this.streamList.size(), new Object[0]);
            }
            // 1 when at least one stream is held, else 0. Recomputed after every list change.
            this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
            ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoArrive", new Object[]{streamInfo, this.streamList});
            bindVideo();
            // In Start_Video state the engine starts the new stream. Otherwise it is stopped only
            // when autoSubscribe is 1. In any other case neither engine call nor onVideoChanged
            // happens.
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

    private void handleVideoStreamStart(StreamInfo streamInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append("[MediaCore Response] => [onVideoStreamStart] mediaState = ");
        sb.append(this.mediaState);
        sb.append(" streams.size= ");
        // streamList is checked for null for logging only; the code below reads it without a
        // check.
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
        // A start outside Start_Video is ignored entirely, so videoStateMap keeps whatever the
        // arrival set.
        if (this.mediaState != MediaState.Start_Video) {
            Logger2.info("MediaCore", "[MediaCore Response] => [onVideoStreamStart] is return  mediaState = " + this.mediaState, new Object[0]);
            return;
        }
        this.videoStateMap.put(Long.valueOf(streamInfo.streamId), IYYVideoView.VideoState.Video_Start);
        this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
        for (StreamInfo streamInfo2 : this.streamList) {
            // Entries are updated only when both streamId and userGroupId match. A start whose
            // streamId is not in the list still marks videoStateMap and notifies clients.
            if (streamInfo2 != null && streamInfo2.streamId == streamInfo.streamId && streamInfo2.userGroupId == streamInfo.userGroupId) {
                streamInfo2.update(streamInfo);
            }
        }
        ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoStart", new Object[]{streamInfo, this.streamList});
        bindVideo();
        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
        ((ChannelEnterSampling) StatisticManager.getInstance().getStatistic(ChannelEnterSampling.class)).setFirstVideo(true, 0);
    }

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
        // A stop for an unknown streamId returns before any notification or videoStateMap cleanup.
        if (!isStreamExist(streamInfo.streamId)) {
            Logger2.info("MediaCore", "[onVideoStreamStop] streamList not contain " + streamInfo.streamId, new Object[0]);
            return;
        }
        for (StreamInfo streamInfo2 : this.streamList) {
            // Stored entries take the stopping stream's data before clients are notified and
            // before the entry is removed.
            if (streamInfo2 != null && streamInfo2.streamId == streamInfo.streamId && streamInfo2.userGroupId == streamInfo.userGroupId) {
                streamInfo2.update(streamInfo);
            }
        }
        ICoreManagerBase.notifyClients(IMediaClient.class, "onMediaVideoStop", new Object[]{streamInfo});
        this.videoStateMap.remove(Long.valueOf(streamInfo.streamId));
        // This must be computed before removeStreamById, because removal shifts a different stream
        // into index 0.
        boolean isCurrentStream = this.streamList.size() > 0 && this.streamList.get(0).streamId == streamInfo.streamId;
        removeStreamById(streamInfo.streamId);
        bindVideo();
        // The link-state check runs only when the stopped stream was the current one and engine
        // config 302 returns 1.
        if (isCurrentStream && this.mediaEngine.getConfig(302) == 1) {
            checkStreamLinkState();
        }
        this.hasVideo = this.streamList.size() > 0 ? 1 : 0;
        ICoreManagerBase.notifyClients(IMediaClient.class, "onVideoChanged", new Object[0]);
        Logger2.info("MediaCore", "[onVideoStreamStop] streamList  " + this.streamList.size(), new Object[0]);
        // Removing the pending task first keeps a single check scheduled: repeated stops reaching
        // an empty list restart the delay instead of queuing more checks.
        if (this.streamList != null && this.streamList.size() == 0) {
            this.mainHandler.removeCallbacks(this.autoStopCheckTask);
            this.mainHandler.postDelayed(this.autoStopCheckTask, isMirrorEnabled() ? CHECK_DELAY_MIRROR : CHECK_DELAY);
        }
    }

    private void removeStreamById(long streamId) {
        for (int i = 0; i < this.streamList.size(); i++) {
            if (this.streamList.get(i).streamId == streamId) {
                Logger2.info("MediaCore", "[MediaCore Response] => [removeSteamById]  remove steam by id : " + streamId, new Object[0]);
                // Only the first entry with this streamId is removed. Returning right after the
                // removal avoids reading a shifted index.
                this.streamList.remove(i);
                return;
            }
        }
    }
}

package com.garvato.core.media;

import android.annotation.SuppressLint;
import android.os.Looper;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.AudioFilePlayerWrapper;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams;
import com.yy.mobile.sdkwrapper.yylive.media.MediaEngine;
import com.yy.mobile.sdkwrapper.yylive.media.OnPlayEndListener;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多媒体：音视频编码
 */
@SuppressLint("UseSparseArrays")
public class MediaCore extends AbstractBaseCore implements PlayerStatusListener, LiveMediaCoreApi{
    private MediaSessionControl mediaHelper;
    private int appId = 15013;
    private MediaEngine mediaEngine;
    private boolean isNewBroadCastGroup = true;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    private LiveConfig liveConfig = new LiveConfig();

    private List<StreamInfo> streamList;
    private LiveStatInfo liveStatInfo = new LiveStatInfo();

    /**
     * -1 means no crop rate; anything 0 or less disables the mirror path.
     */
    private int cropCodeRate = -1;

    private int[] currentAppIds;
    private int[] defaultAppIds;

    //音效播放相关
    private MobileLiveTranscodingInfo transcodingInfo;
    /**
     * Paths of queued sound effects; the head is the one playing.
     */
    private ArrayList<String> pendingStrings = new ArrayList<>();
    private AudioFilePlayerWrapper audioFilePlayer;
    private boolean soundEffectPlaying = false;
    private List<YYVideoView> videoViews;

    @Override
    public boolean isBeautyEnabled() {
        Logger2.info("MediaCore", "getMediaVideoOrientation " + !mediaHelper.getRecorder().isPortrait);
        return !mediaHelper.getRecorder().isPortrait;
    }

    @Override
    public void setBeautyEnabled(boolean beautyEnabled) {
        Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately isPortrait:" + beautyEnabled + ", mPortraitVideoCropCodeRate:" + cropCodeRate);
        if (isMirrorEnabled()) {
            int lastSquareCodeRate;
            // isMirrorEnabled already required cropCodeRate > 0, so this branch always passes a
            // positive rate.
            if (beautyEnabled) {
                lastSquareCodeRate = cropCodeRate;
            } else {
                // The last saved rate is kept per network type and defaults to 800. If it is not
                // in the shown rate list, 0 is passed instead. For example, a saved 800 with a
                // list of {500, 1000} gives 0.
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
            mediaEngine.changeCodeRate(lastSquareCodeRate, getFps());
            Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately changeCodeRate " + lastSquareCodeRate);
        } else {
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            Logger2.info("MediaCore", "channel not in white list or no crop video, "
                    + (channelInfo == null ? "null" : channelInfo.topSid + " " + channelInfo.subSid));
        }
        // Switching broadcast channel needs both the new broadcast group flag and a running
        // session.
        if (isChannelSwitchAvailable()) {
            int newChannelId = findBestBroadcastChannel(beautyEnabled);
            // 0 or less means no supported channel was found, so nothing changes.
            if (newChannelId > 0) {
                isSizeSupported(mediaHelper.getRecorder().channelId, newChannelId);
            }
        } else {
            Logger2.info("MediaCore", "changeMediaVideoOrientationImmediately, portrait channel size:" + mediaHelper.getRecorder().portraitChannels.channelInfos + " streamList size:" + streamList.size());
        }
    }

    private int findBestBroadcastChannel(boolean beautyEnabled) {
        int newChannelId = findMatchingChannelId(beautyEnabled, mediaHelper.getRecorder().multiChannelIds);
        // If the positional match fails or is unsupported, the first three ids of the target array
        // are tried in order, so both arrays need at least 3 entries. currentAppIds is the target
        // when beautyEnabled is true, defaultAppIds when it is false.
        if (newChannelId <= 0 || !mediaHelper.isSupported(newChannelId)) {
            if (mediaHelper.isSupported(beautyEnabled ? currentAppIds[0] : defaultAppIds[0])) {
                newChannelId = beautyEnabled ? currentAppIds[0] : defaultAppIds[0];
            } else if (mediaHelper.isSupported(beautyEnabled ? currentAppIds[1] : defaultAppIds[1])) {
                newChannelId = beautyEnabled ? currentAppIds[1] : defaultAppIds[1];
            } else if (mediaHelper.isSupported(beautyEnabled ? currentAppIds[2] : defaultAppIds[2])) {
                newChannelId = beautyEnabled ? currentAppIds[2] : defaultAppIds[2];
            } else {
                return 0;
            }
        }
        Logger2.info("MediaCore", "getBestBroadCast channelId" + newChannelId);
        return newChannelId;
    }

    /**
     * Maps an id to the same index in the other parallel array. For example, with defaultAppIds
     * {a,b,c}, currentAppIds {x,y,z}, landscape true and b given, the result is y. Returns -1 if
     * the id is absent or the other array is too short.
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

    private boolean isChannelSwitchAvailable() {
        return isNewBroadCastGroup && mediaHelper.isRunning();
    }


    /**
     * True only when there is a current channel, crop is available for its topSid/subSid, and
     * cropCodeRate is positive. Since cropCodeRate starts at -1, this is false until a rate is
     * set.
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
    public void setLiveTitle(String title) {
        Logger2.info("MediaCore", "jdoe:record start");
        if (mediaEngine != null) {
            mediaEngine.startVideoServerRecord(appId, EncodeKeys.ServerRecordType.DEFAULT, title, null);
        }
    }

    @Override
    public void resetTranscoding() {
        Logger2.info("MediaCore", "jdoe:record stop");
        if (mediaEngine != null) {
            mediaEngine.stopVideoServerRecord(appId);
        }
    }

    @Override
    public void setTranscodingInfo(MobileLiveTranscodingInfo info) {
        Logger2.info("MediaCore", "setMobileLiveTranscodingInfo mobileLiveTranscodingInfo=" + info);
        this.transcodingInfo = info;

        // Re-applied with the current landscape setting, so the new info takes effect at once.
        setFrontCamera(liveConfig.landscape);
    }

    @Override
    public MobileLiveTranscodingInfo getTranscodingInfo() {
        return transcodingInfo;
    }

    /**
     * @param filePath 需要打开的音效路径
     */
    @Override
    public boolean isSameStream(String filePath) {
        boolean result = false;
        Logger2.info("MediaCore", "addAndPlaySountEffect() called , path : " + filePath);

        // The queue holds at most 3 paths, counting the one now playing, since it stays at the
        // head until it ends. When full the path is dropped and false is returned. Duplicate paths
        // are accepted.
        if (pendingStrings.size() < 3) {
            pendingStrings.add(filePath);
            result = true;
            playNextSoundEffect();
        }

        return result;
    }

    @Override
    public void clearTranscoding() {
        pendingStrings.clear();
        // With the flag cleared, the next queued path starts playing at once instead of waiting
        // for an end callback.
        soundEffectPlaying = false;

        if (audioFilePlayer != null) {
            audioFilePlayer.stop();
            // The reference is cleared 200 ms after stop, not at once. An effect queued before
            // then reuses this same instance.
            TaskScheduler.instance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (audioFilePlayer != null) {
                        audioFilePlayer = null;
                    }
                }
            }, 200L);
        }
    }

    @Override
    public boolean isTranscoding() {
        return soundEffectPlaying;
    }

    @Override
    public List<IYYVideoView> getVideoViews() {
        // Callers get a copy; changing it leaves videoViews untouched.
        List<IYYVideoView> ls = new ArrayList<>(videoViews.size());
        ls.addAll(videoViews);
        return ls;
    }

    private void playNextSoundEffect() {
        // Only one effect plays at a time. The head path stays in the list while it plays and is
        // removed in the end callback.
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
                // Posted to the main looper so the list, the flag and the start of the next effect
                // all change on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        audioFilePlayer.stop();
                        notifyClients(ILiveClient.class, "onSoundEffectPlayEnd", path);
                        // Removal is by value and takes the first equal entry. With duplicate
                        // paths that is still the head, the one that just ended.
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
    public void startPreview3() {
        if (audioFilePlayer != null) {
            audioFilePlayer.pause();
        }
    }

    @Override
    public void stopPreview3() {
        if (audioFilePlayer != null) {
            audioFilePlayer.resume();
        }
    }

    @Override
    public int getLogLevel() {
        return appId ;
    }

    @Override
    public int getWidth() {
        int height;
        // Portrait reads the first defaultAppIds entry and landscape the first currentAppIds
        // entry, so both arrays must be non-empty.
        if (mediaHelper.getRecorder().isPortrait) {
            height = defaultAppIds[0];
        } else {
            height = currentAppIds[0];
        }
        return height;
    }

    @Override
    public int getHeight() {
        return defaultAppIds[0];
    }

    @Override
    public void setMirrorHorizontal(boolean mirror) {
        mediaEngine.enableReverbEx(mirror);
    }

    @Override
    public void setFilterType(int filterType) {
        mediaEngine.setReverbExMode(filterType);
    }

    public void setTransformMatrix(float scaleX, float scaleY, float scaleZ, float translateX, float translateY, float translateZ, float rotationX, float rotationY, float rotationZ) {
    }

    @Override
    public void setPreviewSize(int width, int height) {
        Logger2.info("MediaCore", "setLiveVideoEncodeAdjust: " + width + "x" + height);
        liveStatInfo.previewWidth = width;
        liveStatInfo.previewHeight = height;
        final int level3 = 3;
        final int level2 = 2;
        final int level1 = 1;

        int level = liveConfig.videoLevel;
        // The preview size is matched against the level 3, 2 and 1 presets, in that order, and
        // either orientation counts. For example, 720x1280 matches a 1280x720 preset. With no
        // match liveConfig.videoLevel is kept, and high quality always forces 3.
        if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level3), width, height)) {
            level = level3;
        } else if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level2), width, height)) {
            level = level2;
        } else if (isMatchingLiveConfig(MediaEncodeUtils.getLiveConfig(level1), width, height)) {
            level = level1;
        }
        setExtraVideoQuality(liveConfig.isHighQuality() ? level3 : level);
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

    @Override
    public void resetStat() {
        // Rebuilt from scratch each call, in this order: landscape ids, then portrait ids, then
        // multi-mic ids. Duplicates are kept. If anything throws, the list keeps only the ids
        // added before the failure.
        try {
            allowedChannelIds.clear();
            for (BroadCastToCodeRateInfo lCodeRateInfo : mediaHelper.getRecorder().landscapeChannels.channelInfos) {
                allowedChannelIds.add(lCodeRateInfo.broadCastId);
            }

            for (BroadCastToCodeRateInfo vCodeRateInfo : mediaHelper.getRecorder().portraitChannels.channelInfos) {
                allowedChannelIds.add(vCodeRateInfo.broadCastId);
            }

            final List<Integer> multiMicChannelIds = mediaHelper.getRecorder().multiMicChannelIds;
            for (Integer id : multiMicChannelIds) {
                allowedChannelIds.add(id);
            }

        } catch (Throwable e) {
            Logger2.error("MediaCore", "recordMultiMicchannelIds " + e);
        }
        Logger2.info("MediaCore", "recordMultiMicchannelIds multiMicChannelIdToVideoCodeRateMap:" + allowedChannelIds);
    }

    private boolean isMatchingLiveConfig(LiveConfig config, int width, int height) {
        // A null preset never matches.
        return config != null && ((width == config.videoWidth && height == config.videoHeight) || (height == config.videoWidth && width == config.videoHeight));
    }

    @Override
    public int getBitrateLevels() {
        return mediaHelper.getRecorder().logLevel;
    }

    @Override
    public List<Integer> getOrientation() {
        return mediaHelper.getRecorder().bitrateLevels;
    }

    @Override
    public boolean isAutoBitrate() {
        return mediaHelper.getRecorder().autoBitrate;
    }

    @Override
    public void restartEncoder() {
        mediaHelper.start();
    }

    public boolean isAudioOnly() {
        // The hardware encoder preference counts as on when it has never been set.
        return isMuted() && PrefUtil.instance().getBoolean("pref_enable_hardware_encoder_live", true);
    }

    @Override
    public boolean isAudioMuted() {
        return (liveConfig.type == LiveConfig.Type.SINGLE || liveConfig.type == LiveConfig.Type.DOUBLE)
                && ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().enabled;
    }

    @Override
    public boolean isVideoMuted() {
        return ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class).getData().mirrorEnabled;
    }

    @Override
    public boolean isHardwareEncoding() {
        return true;
    }


    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long userId) {
        // The config is requested only for a positive user id.
        if (userId > 0) {
            MobileLiveConfig mobileLiveConfig = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
            mobileLiveConfig.requestConfig();
        }
    }


    @Override
    public void setHardwareEncode(boolean hardwareEncode) {
        linkMicEnabled = hardwareEncode;
    }

    @Override
    public void setDefault(boolean isMute) {
        linkMicMuted = isMute;
    }

    private List<Integer> allowedChannelIds = new ArrayList<>();
    private boolean linkMicEnabled = false;
    private boolean linkMicMuted = false;
    private int audioSourceType = -1;
    private int encodeMode = 0;
    private int bitrateCounter = 0;
    private int hqSoundLevel = -1;
    private int anchorHQSoundState = 0;

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onPQueryAnchorHQSoundRsp(int hqSoundState) {
        this.anchorHQSoundState = hqSoundState;
        // Only state 1 maps to level 7; any other state gives -1. The raw state is kept separately
        // for getVideoLevel.
        if (hqSoundState == 1) {
            hqSoundLevel = 7;
        } else {
            hqSoundLevel = -1;
        }
    }

    @Override
    public void setVideoLevel(int value) {
        hqSoundLevel = value;
    }

    @Override
    public int getVideoLevel() {
        return anchorHQSoundState;
    }

    @Override
    public boolean isConfigured(int vol) {
        return mediaEngine.setVirtualMicVolume(vol);
    }

    @Override
    public void setExtraParams(Map<String, String> params) {
        // Differs from setSdkMetaData only in the first flag, true here.
        mediaEngine.invokeRtmpServer(true, false, params);
    }


    @Override
    public void setSdkMetaData(Map<String, String> params) {
        mediaEngine.invokeRtmpServer(false, false, params);
    }

    @Override
    public void startBroadCast(boolean isClient, long callId, int result, Map<String, String> params) {
        mediaEngine.operateRtmpClient(callId, result, params);
        // The engine is always told first. Result 0 notifies accept only when isClient is false,
        // result 1 notifies refuse, and any other result notifies nothing.
        if (!isClient || result != 0) {
            if (result == 0) {
                notifyClients(IMediaClient.class, "onAcceptRtmpClient");
            } else if (result == 1) {
                notifyClients(IMediaClient.class, "onRefuseRtmpClient");
            }
        }
    }

    @Override
    public void resetConfig() {
        Logger2.info("MediaCore", "setDoubleDeviceLiveLandscape");
        liveConfig.landscape = true;
    }

    @Override
    public void setVideoOrientation(boolean landscape) {
        Logger2.info("MediaCore", "reSetDoubleDeviceLiveLandscape, isLandscape:%b", landscape);
        liveConfig.landscape = landscape;
    }

    @Override
    public void releaseMedia() {
        // The transcoding info is dropped before release. Release needs a current channel info to
        // read topSid and subSid from.
        transcodingInfo = null;
        long uid = LoginUtil.getUid();
        long topSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
        long subSid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
        ICoreManagerBase.getCore(IMobileLiveCore.class).releaseLive(liveConfig, uid, topSid, subSid);
    }

    private void applyPlayTypeMetadata(Map<Long, EncodeParams.ChannelMetaData> metaDatas, boolean isHqSound) {
        // Key 86 is set to 1 only for HQ sound in an across-channel live with lian mai running.
        // Otherwise the same key goes through setMetaDataLong.
        if (isHqSound && liveConfig.isAcross() && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isLianMaiRunning()) {
            setMetaDatasByLong(metaDatas, 86, 1);
        } else {
            setMetaDataLong(metaDatas, 86);
        }
    }

    private void updatePlayTypeMetadata(Map<Byte, Integer> metaData) {
        // Same rule as applyPlayTypeMetadata, but without the HQ sound condition.
        if (liveConfig.isAcross() && ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isLianMaiRunning()) {
            metaData.put((byte) 86, 1);
            Logger2.info("MediaCore", "updatePlayTypeMetadata set " + 86 + ":1");
        } else {
            // The key must be boxed as a Byte: remove(Object) with a plain int would box to an
            // Integer, match no Byte key and remove nothing.
            metaData.remove(Byte.valueOf((byte) 86));
            Logger2.info("MediaCore", "updatePlayTypeMetadata remove " + 86);
        }
    }

    @Override
    public int getEncodePreset() {
        return audioSourceType;
    }

    @Override
    public void setMicVolume(int value) {
        audioSourceType = value;
    }

    @Override
    public int getMicVolume() {
        return bitrateCounter;
    }

    @Override
    public void setSpeakerVolume(int value) {
        bitrateCounter = value;
    }

    @Override
    public int getSpeakerVolume() {
        return encodeMode;
    }

    @Override
    public void setAudioMode(int encodeMode) {
        this.encodeMode = encodeMode;
    }

    class CodeRateChangeNotifier implements Runnable {

        /**
         * Read when run executes, not when posted, so set it before posting.
         */
        YYVideoCodeRateInfo codeRateInfo;

        public void setCodeRateInfo(YYVideoCodeRateInfo codeRateInfo) {
            this.codeRateInfo = codeRateInfo;
        }

        @Override
        public void run() {
            notifyClients(IMediaClient.class, "onVideoCodeRateChange", codeRateInfo);
        }
    }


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
            // Skipped entirely when not in a channel.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() != ChannelState.No_Channel) {
                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                long asid = channelInfo.topASid;
                long topSid = channelInfo.topSid;
                long subSidLocal = channelInfo.subSid;
                Logger2.info("MediaCore", "[MediaCore Response] => [onHasVideo onHasVideoRunnable] appid " + appId + " subsid = " + subSid + " channelInfo.topsid = " + topSid + " channelInfo.subSid = " + subSidLocal + " mHasVideo = " + hasVideo + " channelHasVideo():" + channelHasVideo());
                // Notifies only if the captured subSid matches the current one, or the current
                // subSid is 0. The current asid and topSid are sent along with the captured
                // subSid.
                if (subSid == subSidLocal || subSidLocal == 0) {
                    ICoreManagerBase.notifyAllClients(IMediaClient.class,
                            "onVideoFirstHasVideo", appId, asid, topSid, subSid, channelHasVideo());
                }
            }
        }

    }
}

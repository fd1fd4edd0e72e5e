package com.garvato.core.media;

import android.graphics.Bitmap;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.LiveRecordManager;
import com.garvato.core.media.bratevik.ConstantsProtoWrapper;

import java.util.List;
import java.util.Map;

/**
 * Video and audio of the channel and of the anchor's broadcast: views, streams, camera, encoder
 * and publishing. Callers reach several operations under other names; those are the default
 * methods.
 */
public interface IMediaCore extends IBaseCore {

    Bitmap getLastFrame();

    Bitmap captureVideoFrame(int position);

    ILiveConfig getConfigFor(boolean isLandscape);

    List<IYYVideoView> getVideoViews();

    List<Integer> getLineIdList();

    List<VideoStreamInfo> getStreamInfos();

    LiveStatInfo getLiveStat();

    MobileLiveTranscodingInfo getTranscodingInfo();

    VideoStreamInfo getStreamInfo();

    YYVideoCodeRateInfo getCodeRateInfo();

    boolean addWaterMark(Bitmap waterMark, int left, int top, ConstantsProtoWrapper.WaterMarkOriginWrapper type);

    boolean switchCamera(boolean isFrontCamera);

    boolean hasVideoView(IYYVideoView videoView);

    boolean isHardwareEncoderAvailable();

    boolean isMultiLine();

    boolean getMediaVideoOrientation();

    /** The audience sees this video cut to the portrait screen: the channel's crop is on and its crop rate streams. */
    boolean isVideoCropped();

    /** A landscape broadcast is shown whole, so its crop is passed over. */
    boolean isCropIgnored();

    boolean isFlashOn();

    boolean isHardwareEncoding();

    boolean isFrontCamera();

    /** Whether the beauty filter is on (pref_enable_hardware_encoder_live_beauty_filter, on by default). */
    boolean isBeautySupported();

    boolean isHardwareDecode();

    boolean addAndPlaySoundEffect(String filePath);

    boolean isSoundEffectPlaying();

    int getCurrentLineId();

    /** The live video quality level: the saved one, else the server default. */
    int getLiveVideoQuality();

    int getStreamCount();

    int getVideoAppId();

    int getMasterChannelId();

    int getAppId();

    int getWidth();

    long getVideoId();

    long getLiveTime();

    long getFirstLianmaiUid();

    long getSecondLianmaiUid();

    void addVideoViews(IYYVideoView... view);

    void stopSoundEffects();

    void onResume();

    void onPause();

    void updateSdkLiveConfig();

    void autoStopVideo();

    void releaseResources();

    void removeAllVideoViews();

    void resetAudio();

    /** Shows the channel's video. */
    void startVideo();

    void changeBroadCastRoadId(int roadId);

    ILiveConfig getLiveConfig();

    /** Whether the stream carries video. */
    boolean hasVideo();

    void livingResetMetaData(boolean isLandscape);

    void startLive(String programId, int cameraType);

    void recordMultiMicChannelIds();

    void stopVideoServerRecord();

    void resetVideoState();

    void restartEncoder();

    void restartHardEncoderLive();

    void changeMediaVideoOrientationImmediately(boolean isPortrait);

    void setFlashOn(Boolean on);

    void changeVideoQuality(int qualityIndex);

    void setCaptureSize(int width, int height);

    void setMediaConfig(Map<Integer, Integer> codeRates);

    void setReverbExMode(int reverbMode);

    void openMic(boolean clearMode);

    void startVideoServerRecord(String title);

    void setSoftSolutionForLive(boolean hardwareDecode);

    void enableReverbEx(boolean enable);

    void switchVoice(boolean isSwitch);

    void setLiveVideoEncodeAdjust(int width, int height);

    void setMediaConfig(int key, int value);

    void saveLiveVideoQuality(int qualityIndex);

    void setMediaVideoOrientation(boolean isPortrait);

    void setTranscodingInfo(MobileLiveTranscodingInfo info);

    void stopLive();

    void updateExtraInfo();

    void stopVideo();

    void leave();

    void closeMic();

    MediaState getMediaState();

    LiveConfig getLiveConfig2();

    boolean isMirrored();

    boolean isCameraOpened();

    boolean isConnectorLive();

    void stopRecordSpeechMsg();

    void startAudioPreview();

    void stopAudioPreview();

    void setMirror(boolean isMirror);

    void setVideoOrientation(boolean landscape);

    void setCodeRate(int codeRate);

    void setHardwareDecode(boolean hardwareDecode);

    boolean setLiveType(LiveConfig.Type type);

    default void setPlayUrl(String programId, int playMode) {
        startLive(programId, playMode);
    }

    default void clearVideoViews() {
        removeAllVideoViews();
    }

    default boolean containsVideoView(IYYVideoView videoView) {
        return hasVideoView(videoView);
    }

    default void setVideoViews(IYYVideoView[] views) {
        removeAllVideoViews();
        addVideoViews(views);
    }

    default List<IYYVideoView> getVideoViewList() {
        return getVideoViews();
    }

    default List<VideoStreamInfo> getAllDecodeVideoStreamInfo() {
        return getStreamInfos();
    }

    default List<VideoStreamInfo> getVideoStreamInfoList() {
        return getStreamInfos();
    }

    default List<VideoStreamInfo> getVideoStreams() {
        return getStreamInfos();
    }

    default List<VideoStreamInfo> getVideoStreamList() {
        return getStreamInfos();
    }

    default int getStreamListSize() {
        return getStreamInfos().size();
    }

    default int getStreamSize() {
        return getStreamInfos().size();
    }

    default int getVideoStreamCount() {
        return getStreamInfos().size();
    }

    /** The uid of the second stream, 0 when there is none. */
    default long getSecUid() {
        List<VideoStreamInfo> streams = getStreamInfos();
        return streams.size() > 1 ? streams.get(1).getUid() : 0;
    }

    default ILiveConfig getConfig() {
        return getLiveConfig();
    }

    default int getLiveType() {
        return getLiveConfig2().type.ordinal();
    }

    default void setLiveType(int type) {
        setLiveType(LiveConfig.Type.values()[type]);
    }

    default MobileLiveTranscodingInfo getMicTransInfo() {
        return getTranscodingInfo();
    }

    default void handleTranscodingInfo(MobileLiveTranscodingInfo info) {
        setTranscodingInfo(info);
    }

    default YYVideoCodeRateInfo getYYVideoCodeRateInfo() {
        return getCodeRateInfo();
    }

    default int getVideoState() {
        return getMediaState().ordinal();
    }

    default boolean isVideoStart() {
        return getMediaState() == MediaState.Start_Video;
    }

    default void setMediaEnabled(boolean enabled) {
        if (enabled) {
            startVideo();
        } else {
            stopVideo();
        }
    }

    default void resumeVideoRender() {
        startVideo();
    }

    default void setForeground(boolean foreground) {
        if (foreground) {
            stopAudioPreview();
        } else {
            startAudioPreview();
        }
    }

    default boolean isBusy() {
        return isConnectorLive();
    }

    default void setHardwareDecodeEnabled(boolean enabled) {
        setHardwareDecode(enabled);
    }

    default boolean isHardwareEncoderEnabled() {
        return isHardwareEncoding();
    }

    default boolean isSystemCameraUsed() {
        return isCameraOpened();
    }

    default void resetEncoder() {
        restartEncoder();
    }

    default void setMediaValue(int key, int value) {
        setMediaConfig(key, value);
    }

    default void setMirrorMode(boolean mirror) {
        setMirror(mirror);
    }

    default void setScreenPortrait(boolean portrait) {
        setVideoOrientation(!portrait);
    }

    default void setVideoPortrait(boolean portrait) {
        setVideoOrientation(!portrait);
    }

    default void updateEncodeBitrate(int bitrate, int level) {
        setCodeRate(bitrate);
    }

    default void updateEncodeResolution(int width, int height) {
        setCaptureSize(width, height);
    }

    /** The live is recorded for replay from now on. */
    default void startRecord(String programId) {
        LiveRecordManager.setRecordModeEnabled(true);
    }

    default void stopRecord() {
        LiveRecordManager.setRecordModeEnabled(false);
    }

    default boolean isUsingYYCamera() { return false; }
}

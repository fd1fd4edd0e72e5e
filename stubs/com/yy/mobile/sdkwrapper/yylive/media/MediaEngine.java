// Stand-in for the media SDK's engine: a device and codec engine is not rebuilt; calls succeed, settings are kept, nothing is captured, encoded or played.
package com.yy.mobile.sdkwrapper.yylive.media;

import android.graphics.Bitmap;

import com.yy.mobile.sdkwrapper.yylive.media.ui.PlayerStatusListener;
import com.yy.mobile.sdkwrapper.yylive.media.ui.YYVideoView;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.garvato.core.media.bratevik.ConstantsProtoWrapper;
import com.garvato.core.media.bratevik.MediaCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaEngine {

    public static class Instance {
        private static final MediaEngine instance = new MediaEngine();

        public static MediaEngine getInstance() {
            return instance;
        }

        public static MediaEngine get() {
            return instance;
        }

        public static MediaEngine getEngine() {
            return instance;
        }
    }

    private final List<LiveMsgHandler> msgHandlers = new ArrayList<>();
    private final Map<Integer, Integer> configs = new HashMap<>();
    private final List<YYVideoView> spVideoViews = new ArrayList<>();
    private PlayerStatusListener videoLiveCallback;
    private boolean micOpen;
    private int serviceType;

    public void addMsgHandler(LiveMsgHandler handler) {
        msgHandlers.add(handler);
    }

    /** Hands an engine message to every registered message handler. */
    public void post(Object event) {
        for (LiveMsgHandler handler : msgHandlers) {
            handler.deliver(event);
        }
    }

    public void setConfigs(int appId, Map<Integer, Integer> values) {
        configs.putAll(values);
    }

    public int getConfig(int key) {
        Integer value = configs.get(key);
        return value == null ? 0 : value;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public void setVideoLiveCallback(PlayerStatusListener callback) {
        videoLiveCallback = callback;
    }

    public void openMic() {
        micOpen = true;
    }

    public void closeMic() {
        micOpen = false;
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public void queryMicState() {
    }

    public void switchVoice(boolean on) {
    }

    public void setAudioSceneMode(ConstantsWrapper.AudioSceneMode mode) {
    }

    public void addSpVideoView(YYVideoView view) {
        spVideoViews.add(view);
    }

    public void removeSpVideoView(YYVideoView view) {
        spVideoViews.remove(view);
    }

    public void startVideo(long userGroupId, long streamId) {
    }

    public void stopVideo(long userGroupId, long streamId) {
    }

    public void leave() {
    }

    public void onAppBackground(boolean background) {
    }

    public void SetVeoMode(int mode) {
    }

    public void enableGpuRender(boolean enable) {
    }

    public void enableReverbEx(boolean enable) {
    }

    public void setReverbExMode(int mode) {
    }

    public boolean setVirtualMicVolume(int volume) {
        return true;
    }

    public void changeCodeRate(int codeRate, int appId) {
    }

    public void changeVideoBroadCastGroup(int appId, long channelId) {
    }

    public int getActuallyBitrate() {
        return 0;
    }

    public int getActuallyFps() {
        return 0;
    }

    public boolean isH264EncoderAvailable() {
        return false;
    }

    public String getH264EncoderName() {
        return "";
    }

    public void setExtraMetaData(Map<Byte, Integer> metaData) {
    }

    public void setExtraAnchorBroadcastData(Map<Integer, Integer> values, Map<Integer, String> strings) {
    }

    public void setChannelMetaData(int appId, Map<Long, EncodeParams.ChannelMetaData> metaDatas) {
    }

    public void setForwardChannelMetaData(int appId, long forwardSid, long bottomSid, Map<Long, EncodeParams.ChannelMetaData> metaDatas) {
    }

    public void sidForward(int appId, long sid, long subSid, int lineId, boolean start) {
    }

    public void setCameraTorchMode(int mode) {
    }

    public void switchCamera(int facing) {
    }

    public boolean setVideoWaterMarkWithOrigin(byte[] argb, int width, int height, int left, int top, ConstantsProtoWrapper.WaterMarkOriginWrapper origin) {
        return false;
    }

    public void videoLivePrepareCustom(int width, int height, int frameRate, int bitRate, int preset, ConstantsWrapper.CameraTypeWrapper camera,
                                       ConstantsWrapper.RotationAngleWrapper rotation, int mode) {
    }

    public void videoLiveStart(int appId) {
        if (videoLiveCallback != null) {
            videoLiveCallback.onStart();
        }
    }

    public void videoLiveStop(int appId) {
        if (videoLiveCallback != null) {
            videoLiveCallback.onStop();
        }
    }

    public void videoLiveClose() {
    }

    public void startEncodedVideoLive(int appId, int codecType, int width, int height, int frameRate, int bitRate) {
    }

    /** An encoded frame of an external encoder; the stand-in has no live to send it into. */
    public void pushEncodedVideoData(FrameData frameData) {
    }

    public void stopEncodedVideoLive(int appId) {
    }

    public void startVideoServerRecord(int appId, int type, String title, Map<String, String> extra) {
    }

    public void stopVideoServerRecord(int appId) {
    }

    public void invokeRtmpServer(boolean start, boolean audioOnly, Map<String, String> params) {
    }

    public void operateRtmpClient(long callId, int result, Map<String, String> params) {
    }

    public void setPublishRtmpParam(boolean open, String url, String extra) {
    }

    public void setFlvParam(int appId, long uid, int a, int b, String url, int c, int d) {
    }

    public void startAudioPreview() {
    }

    public void stopAudioPreview() {
    }

    public void startPlayAudio(String url) {
    }

    public void stopPlayAudio() {
    }

    public void startRecorderAudio(String path, RecorderListener listener) {
    }

    public void stopRecorderAudio(String path) {
    }

    public long getRecordedFileTime(String path) {
        return 0;
    }

    public void startPlaySpeechMsg(String speechMsgId, MediaCallbacks.SpeechMsgCallback callback) {
    }

    public void stopPlaySpeechMsg() {
    }

    public void startRecordSpeechMsg(String path, MediaCallbacks.RecordSpeechCallback callback) {
    }

    public void stopRecordSpeechMsg() {
    }
}

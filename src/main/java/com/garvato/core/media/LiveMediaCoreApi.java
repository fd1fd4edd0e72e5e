/*
 * Contract for the anchor side of live media, on top of IMediaCore. It covers choosing a
 * LiveConfig.Type, starting and stopping publishing, orientation switching, camera, mirror and VR
 * controls, sound effect pause and resume, and channel meta data edits. It also covers RTMP server
 * and client operations, code rate levels, and the current channel and app ids. Several methods
 * return or take LiveConfig, the settings holder that implementations fill.
 */
package com.garvato.core.media;

import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams;

import java.util.Map;

public interface LiveMediaCoreApi extends IMediaCore {
    boolean setLiveType(LiveConfig.Type type);

    void startPublish(boolean encode, int encoderWidth, long streamKey, String encoderParams);

    void setPublishRtmpParam(boolean openRtmp, String destUrl);

    void notifyMediaAnchorInfoExt(String anchorInfoExt, boolean isAppend);

    boolean isConnectorLive();

    void stopLive(boolean stopServerRecord);

    /**
     * Returns a LiveConfig for the new orientation. The second flag separately decides whether the
     * transcode config is refreshed.
     */
    LiveConfig switchOrientation(boolean isLandscape, boolean isNeedRefreshTanscodeConfig);

    boolean isDoubleCameraSupported();
    boolean isTinyVideoRecordShown();

    void transSidForward(int appId, long broadCastId, long forwardId, int channelId, boolean linkState);

    void livingResetMetaData(boolean isLandscape);

    void livingDoubleCameraChange(boolean enabled);

    boolean isCameraOpened();

    boolean isMirrored();
    void setMirror(boolean isMirror);

    boolean isVrSensorEnabled();
    void setVrSensorEnabled(boolean enabled);

    float getVrZoom();
    void setVrZoom(float zoom);

    void pauseSoundEffect();

    void resumeSoundEffect();

    /**
     * Long-keyed and Integer-keyed variants carry the same channel meta data; the ByLong and ByInt
     * forms also take a key.
     */
    void setMetaDatasByLong(Map<Long, EncodeParams.ChannelMetaData> metaDatas, int key, int value);

    void setMetaDatasByInt(Map<Integer, EncodeParams.ChannelMetaData> metaDatas, int key, int value);

    /**
     * Removal counterparts of the setters above, with the same Long and Integer keyed map forms.
     */
    void removeMetaDataLong(Map<Long, EncodeParams.ChannelMetaData> metaDatas, int key);

    void removeMetaDataInt(Map<Integer, EncodeParams.ChannelMetaData> metaDatas, int key);

    void setHardwareEncode(boolean isHardwareEncode);

    void setDefault(boolean isDefault);

    void setHqSoundLevel(int hqSoundLevel);

    int getAnchorHQSoundState();

    boolean setVirtualMicVolume(int volume);

    void setDoubleDeviceLiveLandscape();

    void setVideoOrientation(boolean isLandscape);

    void releaseMedia();

    void startRtmpServer(Map<String, String> params);

    void stopRtmpServer(Map<String, String> params);

    /**
     * A single method carries the client flag, a call id and a result code along with string
     * parameters.
     */
    void operateRtmpClient(boolean isClient, long callId, int result, Map<String, String> params);

    LiveConfig getCameraConfig(boolean force);

    /**
     * Changing the level and the stored user-selected level are separate operations with their own
     * getter and setter.
     */
    void changeCodeRateLevel(int level);

    int getUserSelectedLevel();

    void setUserSelectedLevel(int level);

    /**
     * The current channel id and app id each have a plain getter and setter pair.
     */
    int getCurrentChannelId();

    void setCurrentChannelId(int channelId);

    int getCurrentAppId();

    void setCurrentAppId(int appId);

    void setVideoMode(int encoderWidth);

    void startAudioPreview();

    void stopAudioPreview();
}

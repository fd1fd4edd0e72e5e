/*
 * Mutable holder for the anchor's live publish settings: broadcast type, encode size, frame rate
 * and bit rate, camera capture size, codec, meta data maps and beauty options. The constructor
 * calls reset, which zeroes the encode values and sets the type to SINGLE. Callers then fill the
 * values through setVideoConfig, setCameraConfig, setCodecByCode and setBeautyConfig, and other
 * code reads them through the ILiveConfig getters. toVideoParams turns the encode values into the
 * SDK's EncoderConfig. Reset leaves the camera size and frame rate, the enabled and isDefault
 * flags and the sub-stream values unchanged.
 */
package com.garvato.core.media;

import android.text.TextUtils;

import com.yy.mobile.sdkwrapper.video.base.EncoderConfig;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeParams;
import com.yy.mobile.util.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 开播配置
 */
public class LiveConfig implements ILiveConfig {

    /**
     * Every is* predicate below derives from this field.
     */
    public Type type;

    public int videoLevel;
    public int videoWidth;
    public int videoHeight;
    public int videoFrameRate;
    public int videoBitRate; // 单位kbps
    public int subWidth;
    public int subHeight;
    public int subFrameRate;

    /**
     * The camera defaults are portrait (720 wide, 1280 high, 24 fps), and reset does not restore
     * them.
     */
    public int cameraWidth = 720;
    public int cameraHeight = 1280;
    private int cameraFrameRate = 24;
    public int videoEncodePreset = 2;
    /**
     * reset sets this to true. toVideoParams does not read it, because the codec comes only from
     * videoEncoderType.
     */
    public boolean hardwareEncode; // 是否硬编
    // meta 信息
    public Map<Byte, Integer> sdkMetaData = new HashMap();// 存储的是Int
    // 频道 meta 信息
    public Map<Integer, EncodeParams.ChannelMetaData> channelIdToMetaDatas = new HashMap();
    public Map<Integer, Integer> mediaConfigs = new HashMap<>();// 存储的是Int
    public boolean landscape; // 横了还是竖了

    private boolean enabled;
    public boolean isDefault; // 是否是默认配置值

    /**
     * 指定的视频编码器类型
     */
    public VideoCodecType videoEncoderType = VideoCodecType.HARD_CODEC_H264;
    /**
     * 指定的视频编码器参数, 默认为空
     */
    public String encoderParams; // 编码配置参数

    /**是否使用sdk的内置美颜*/
    public boolean useSdkNewBeauty;
    public String beautyParam;


    public String extraParam;


    // 开播类型
    public enum Type {
        // 单推
        SINGLE,
        // 多人视频连麦1.0
        LIANMAI_1st,
        // 多人视频连麦2.0
        LIANMAI_2st,
        // 单视频开播
        DESCANT,
        // 连接器开播
        YYCONNECTOR,
        // 双路摄像头开播
        DOUBLE,
        // 跨屏连麦
        ACROSS,
        //屏幕录制
        SCREEN_CAPTURE,
        //yy直播助手
        YY_ASSIST,
        //外接设备
        OUT_DEVICE,
        /**
         * isMultiType counts AR as multi-type, while isSingleOrAr groups it with SINGLE.
         */
        AR,
    }

    public LiveConfig(){
        // Puts a new config into the same state that a reused config returns to after reset.
        reset();
    }

    /**
     * 指定直播编码的视频参数，视频参数包括（宽，高，帧率，码率)
     *
     * @param width 视频帧宽度
     * @param height 视频帧高度
     * @param frameRate 帧率
     * @param bitrate 码率，单位为kbps
     */
    public void setVideoConfig(int width, int height, int frameRate, int bitrate) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.videoFrameRate = frameRate;
        this.videoBitRate = bitrate;
    }

    public boolean isLianmai() {
        return type == Type.LIANMAI_1st || type == Type.LIANMAI_2st;
    }

    public boolean isLianmai1st() {
        return type == Type.LIANMAI_1st;
    }

    public boolean isLianmai2st() {
        return type == Type.LIANMAI_2st;
    }

    // 跨屏连麦
    public boolean isAcross() {
        return type == Type.ACROSS;
    }

    /**
     * True for every type except SINGLE, including AR, DESCANT and the device types.
     */
    public boolean isMultiType() {
        return type != Type.SINGLE;
    }

    public boolean isAr() {
        return type == Type.AR;
    }

    public boolean isSingleOrAr() {
        return type == Type.SINGLE || type == Type.AR;
    }

    public boolean isDescant() {
        return type == Type.DESCANT;
    }

    public boolean isYyAssist() {
        return type == Type.YY_ASSIST;
    }

    public boolean isOutDevice() {
        return type == Type.OUT_DEVICE;
    }

    public boolean isAssistOrOutDevice() {
        return isYyAssist() || isOutDevice();
    }


    public boolean isYyConnector() {
        return type == Type.YYCONNECTOR;
    }

    public void setCodec(VideoCodecType type, String params) {
        videoEncoderType = type;
        encoderParams = params;
    }


    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    /**
     * Maps codec codes: 201 selects software x264, 220 selects hardware H.265, and any other
     * value, including 0, selects hardware H.264. The params string is stored unchanged in every
     * case.
     */
    public void setCodecByCode(int encoderCode,String encoderParams){
        switch (encoderCode){
            case 201:
                setCodec(VideoCodecType.SOFT_CODEC_X264, encoderParams);
                break;
            case 220:
                setCodec(VideoCodecType.HARD_CODEC_H265, encoderParams);
                break;
            default:
                setCodec(VideoCodecType.HARD_CODEC_H264, encoderParams);
                break;
        }
    }

    public void setBeautyConfig(String beautyConfig){
        // A null or empty config leaves the SDK beauty on. A non-empty config turns it on only
        // when parseChoice finds choice=2.
        useSdkNewBeauty = true;//默认为true
        beautyParam = beautyConfig;

        if(!TextUtils.isEmpty(beautyConfig)){
            useSdkNewBeauty = parseChoice(beautyConfig);
            beautyParam = beautyConfig;
        }

        Logger2.info("LiveConfig","useSdkNewBeauty: "+useSdkNewBeauty);
    }


    /**
     * Splits the config on ':' into items and each item on '='. Items that do not split into
     * exactly two parts are skipped, and the first item keyed exactly "choice" decides the result.
     * For example, "level=3:choice=2" gives true, "choice=1:choice=2" gives false and "level=3"
     * gives false.
     */
    private boolean parseChoice(String beautyConfig){
        if(!TextUtils.isEmpty(beautyConfig)){
            String[]arr = beautyConfig.split(":");
            for (String item:arr){
                String[]arr2 = item.split("=");
                if(arr2.length==2){
                    if("choice".equals(arr2[0])){
                        return "2".equals(arr2[1]);
                    }
                }

            }
        }
        return false;
    }



    /**
     * A freshly reset config fails this check until setVideoConfig gives all four values positive
     * numbers.
     */
    public boolean hasValidVideoParams() {
        return videoWidth > 0 && videoHeight > 0 && videoFrameRate > 0 && videoBitRate > 0;
    }

    /**重置状态 设置为默认*/
    public void reset() {
        // The three maps are cleared in place rather than replaced, so any reference held
        // elsewhere sees them emptied.
        type = Type.SINGLE;
        videoLevel = 0;
        videoWidth = 0;
        videoHeight = 0;
        videoFrameRate = 0;
        videoBitRate = 0;
        videoEncodePreset = 2;
        hardwareEncode = true;
        sdkMetaData.clear();
        channelIdToMetaDatas.clear();
        mediaConfigs.clear();
        landscape = false;
        useSdkNewBeauty = false;
        beautyParam = "";
        videoEncoderType = VideoCodecType.HARD_CODEC_H264;
        encoderParams = "";
    }

    /**
     *
     * @return {@link EncoderConfig}对象
     */
    public EncoderConfig toVideoParams() {
        // videoBitRate is held in kbps, so it is multiplied by 1000 here, and 1500 becomes
        // 1500000. Each call builds a new EncoderConfig.
        EncoderConfig params = new EncoderConfig(
                videoWidth, videoHeight, videoFrameRate, videoBitRate * 1000, videoEncoderType,
                encoderParams);
        return params;
    }

    @Override
    public String toString() {
        return "LiveConfig{" +
                "type=" + type +
                ", videoLevel=" + videoLevel +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoFrameRate=" + videoFrameRate +
                ", videoBitRate=" + videoBitRate +
                ", cameraWidth=" + cameraWidth +
                ", cameraHeight=" + cameraHeight +
                ", cameraFrameRate=" + getPreviewFrameRate() +
                ", videoEncodePreset=" + videoEncodePreset +
                ", isHardwareEncode=" + hardwareEncode +
                ", sdkMetaData=" + sdkMetaData +
                ", channelIdToMetaDatas=" + (channelIdToMetaDatas == null ? "null" : channelIdToMetaDatas.keySet()) +
                ", mediaConfigs=" + mediaConfigs +
                ", isLandscape=" + landscape +
                ", videoEncoderType=" + videoEncoderType +
                ", encoderParams='" + encoderParams + '\'' +
                ", useSdkNewBeauty=" + useSdkNewBeauty +
                ", beautyParam='" + beautyParam + '\'' +
                ", isDefault='" + isDefault + '\'' +
                '}';
    }


    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getCameraWidth() {
        return cameraWidth;
    }

    @Override
    public int getCameraHeight() {
        return cameraHeight;
    }

    @Override
    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    @Override
    public int getVideoBitRate() {
        return videoBitRate;
    }

    @Override
    public int getVideoLevel() {
        return videoLevel;
    }

    @Override
    public boolean isLandscape() {
        return landscape;
    }

    public String getEncodeParam(){
        return  encoderParams;
    }

    @Override
    public boolean isAudioOnly() {
        // Any lianmai type reports audio-only, while only LIANMAI_2st reports low latency.
        return isLianmai();
    }

    @Override
    public boolean isLowLatency() {
        return isLianmai2st();
    }

    @Override
    public VideoCodecType getCodecType() {
        return  videoEncoderType;
    }

    public int getPreviewFrameRate(){
        // Uses the camera rate only when it is positive and not below the encode rate, and the
        // encode rate otherwise. For example, camera 24 with encode 15 gives 24, camera 24 with
        // encode 30 gives 30, and camera 0 gives the encode rate.
        return  cameraFrameRate>0&&cameraFrameRate>=videoFrameRate?cameraFrameRate:videoFrameRate;
    }

    /**
     * 设置摄像头的宽高和帧率
     * @param width
     * @param height
     * @param frameRate
     */
    public void setCameraConfig(int width, int height, int frameRate) {
        this.cameraWidth = width;
        this.cameraHeight = height;
        this.cameraFrameRate = frameRate;
    }

    /**
     * 交换宽高，使之与横竖屏一致，如果本身就是一致的，则不进行处理
     * @param isLandscape
     */
    public void swapCameraSize(boolean isLandscape){
        //如果已经横屏，但是现在宽<高，说明是错误的值，需要交换; 如果处于竖屏的时候，宽>高，说明也是错误的值，需要交换
        if((isLandscape && cameraWidth  < cameraHeight) || (!isLandscape && cameraWidth  > cameraHeight)){
            // Swaps by sum and difference without a temporary variable. For example, landscape
            // with 720x1280 gives width 2000, then height 2000-1280=720, then width 2000-720=1280.
            // An int overflow in the sum still yields the right values because the wrap cancels
            // out. Square sizes are never swapped.
            cameraWidth += cameraHeight;
            cameraHeight = cameraWidth - cameraHeight;
            cameraWidth -= cameraHeight;
        }
    }

    public boolean isCameraConfigValid() {
        // The frame rate check uses getPreviewFrameRate, so a camera rate of 0 still passes when
        // the encode rate is positive.
        return cameraWidth > 0 && cameraHeight > 0 && getPreviewFrameRate() > 0;
    }

    public void setSubVideoParams(int subVideoWidth, int subVideoHeight, int subVideoFrameRate){
        // The sub-stream values are neither cleared by reset nor printed by toString.
        this.subWidth = subVideoWidth;
        this.subHeight = subVideoHeight;
        this.subFrameRate = subVideoFrameRate;
    }

    public String arConfigValue;
    private boolean dualPhoneMode;

    public boolean isDualPhoneMode() {
        return dualPhoneMode;
    }
}

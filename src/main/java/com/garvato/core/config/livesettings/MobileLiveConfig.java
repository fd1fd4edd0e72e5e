/*
 * Holds live-broadcast settings parsed from the CONFIG_NAME config map: resolution and encoder
 * JSON text, feature flags, screen-capture numbers, a game-feature list, a dual-camera flag and a
 * device black-model list. LiveConfigData.parse copies most keys straight into public fields, so a
 * key missing from the map overwrites the field default with null, false or whatever safeParseInt
 * yields. The game list and the dual-camera flag go through helpers that keep the old value on
 * empty input. The black-model list is filled on a TaskScheduler task after parse returns, so it
 * can lag behind the other fields.
 */
package com.garvato.core.config.livesettings;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;
import com.garvato.core.config.LiveBssCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用于封装mobile下发的直播设置配置
 */
public class MobileLiveConfig extends BaseConfig {
    /**
     * One data instance for the config's lifetime; getData and getConfigData return it, and parse
     * updates it in place.
     */
    private LiveConfigData data = new LiveConfigData();

    @Override
    public BssCode.MaxEnum getMaxType() {
        // Goes through getMaxValue, so a subclass that overrides getMaxValue also changes the
        // reported type.
        return getMaxValue();
    }

    @Override
    public Config.Data getConfigData() {
        return getData();
    }

    public BssCode.Max getMaxValue() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getConfigKey() {
        return LiveBssCode.ConfigCodes.CONFIG_NAME;
    }

    public LiveConfigData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MobileLiveConfig{" +
                "mData=" + data +
                '}';
    }


    public class LiveConfigData implements Config.Data {

        /**
         * 分辨率配置
         */
        public String resolution = "{\n" +
                "    \"entEncode\":1,\n" +
                "    \"bframeswitch\": 0,\n" +
                "    \"resolutionModifyInterval\":10,\n" +
                "    \"resolution2\":[\n" +
                "        {\n" +
                "            \"key\":1,\n" +
                "            \"width\":368,\n" +
                "            \"height\":640,\n" +
                "            \"codeRate\":800,\n" +
                "            \"frameRate\":24,\n" +
                "            \"isDefault\":0,\n" +
                "            \"meiyan\":\"\",\n" +
                "            \"encode_id\":200,\n" +
                "            \"param\":\"\",\n" +
                "            \"modifyConfig\":[\n" +
                "                {\n" +
                "                    \"width\":368,\n" +
                "                    \"height\":640,\n" +
                "                    \"minCodeRate\":200,\n" +
                "                    \"maxCodeRate\":800,\n" +
                "                    \"minFrameRate\":15,\n" +
                "                    \"maxFrameRate\":24\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        {\n" +
                "            \"key\":2,\n" +
                "            \"width\":544,\n" +
                "            \"height\":960,\n" +
                "            \"codeRate\":1200,\n" +
                "            \"frameRate\":24,\n" +
                "            \"isDefault\":1,\n" +
                "            \"meiyan\":\"\",\n" +
                "            \"encode_id\":200,\n" +
                "            \"param\":\"\",\n" +
                "            \"modifyConfig\":[\n" +
                "                {\n" +
                "                    \"width\":368,\n" +
                "                    \"height\":640,\n" +
                "                    \"minCodeRate\":200,\n" +
                "                    \"maxCodeRate\":1000,\n" +
                "                    \"minFrameRate\":15,\n" +
                "                    \"maxFrameRate\":24\n" +
                "                },\n" +
                "                {\n" +
                "                    \"width\":544,\n" +
                "                    \"height\":960,\n" +
                "                    \"minCodeRate\":600,\n" +
                "                    \"maxCodeRate\":1200,\n" +
                "                    \"minFrameRate\":15,\n" +
                "                    \"maxFrameRate\":24\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        /**
         * 硬件编码封杀配置
         */
        public String hwEncoder = "{\"blackCodec\":[\"OMX.IMG.TOPAZ.VIDEO.Encoder\"],\"blackModel\":[\"SM-N9006\",\"SM-N900\",\"Moto X Pro\",\"HM 2A\",\"Lenovo A938t\",\"HUAWEI P7-L09\",\"HUAWEI P7-L07\",\"L39u\",\"Lenovo A788t\",\"Coolpad 8720L\",\"Coolpad 8705\",\"vivo X5Pro D\",\"SCL-CL00\",\"GT-I9300\",\"HS-X8T\",\"vivo V3M A\",\"vivo X5L\"]}";

        /**
         * Filled only from the blackModel array of the dynamicSticker key, on a background task;
         * entries are added if not already present and are never removed, so models from earlier
         * parses stay.
         */
        public ArrayList<String> blackModels = new ArrayList<>();

        /**
         * 是否显示反馈
         */
        public boolean isShowFeedback = false;

        // 是否双摄像头
        public boolean isDoubleCamera = false;
        //软编硬编方案
        public boolean isSoftSolutionForLive = true;
        //录屏编码的码率
        public int screenCaptureBitRate = 2000000;
        //录屏编码的帧率
        public int screenCaptureFrameRate = 24;
        /**
         * Both capture values are replaced on every parse by StringUtil.safeParseInt of their key.
         */
        public int captureHardSolutionBlack = 0;
        public int captureBlack = 0;

        /**
         * Raw device_live text; becomes null when the key is missing.
         */
        public String deviceLive = "0";
        //是否双显
        public boolean isAndroidOutDevice = false;

        public boolean isShowTinyVideoRecord = false;

        /**
         * Starts true, but parse sets it false unless the key is exactly "1".
         */
        public boolean transChannelLianmaiState = true;

        // 录屏时开启的游戏相关录制功能
        public List<String> enableGameInfo = new ArrayList<>();

        @Override
        public void parse(Map<String, String> configs, Map<String, String> extendConfigs) {
            // configs must be non-null, since toString and get are called on it directly.
            YLog.info(this, "MobileLiveConfig : " + configs.toString());
            // Assigned unconditionally, so a missing key replaces the built-in resolution and
            // hwEncoder JSON with null.
            resolution = configs.get("resolution");

            hwEncoder = configs.get("hwEncoder");

            // Each flag is true only for the exact string "1"; "true", "01" or a missing key give
            // false, which also overrides the true defaults of isSoftSolutionForLive and
            // transChannelLianmaiState.
            isShowFeedback = "1".equals(configs.get("showFeedback"));

            isSoftSolutionForLive = "1".equals(configs.get("isSoftSolutionForLive"));

            deviceLive = configs.get("device_live");
            isAndroidOutDevice = "1".equals(configs.get("android_out_device"));

            isShowTinyVideoRecord = "1".equals(configs.get("showTinyVideoRecord"));

            transChannelLianmaiState = "1".equals(configs.get("trans_channel_lianmai_state"));

            // The 2000000 and 24 defaults only hold before the first parse; afterwards the fields
            // carry safeParseInt's result even when the key is absent.
            screenCaptureBitRate =  StringUtil.safeParseInt(configs.get("Screen_Capture_BitRate"));

            screenCaptureFrameRate = StringUtil.safeParseInt(configs.get("Screen_Capture_FrameRate"));

            captureHardSolutionBlack = StringUtil.safeParseInt(configs.get("captureHardSolutionBlack"));

            captureBlack = StringUtil.safeParseInt(configs.get("captureBlack"));

            parseGameInfo(configs.get("enableGameInfo"));

            final String dynamicSticker = configs.get("dynamicSticker");
            // The message string is only built when debug logging is on.
            if (!YLog.isLogLevelAboveDebug()) {
                YLog.debug(this, "black model:" + dynamicSticker);
            }
            // 解析放在后台线程执行，json 格式错误时不处理
            if (!StringUtil.isNullOrEmpty(dynamicSticker)) {
                // The anonymous Runnable captures the final dynamicSticker, so the JSON is read on
                // the scheduler's task after parse has returned; a JSONException, e.g. a missing
                // blackModel array, is logged and models already added stay in the list.
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = null;
                        try {
                            // Expects an object like {"blackModel":["a","b"]}; each string not yet
                            // in blackModels is appended, so sending the same list twice adds
                            // nothing.
                            jsonArray = new JSONObject(dynamicSticker).getJSONArray("blackModel");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String modelString = jsonArray.getString(i);
                                if (!blackModels.contains(modelString))
                                    blackModels.add(modelString);
                            }
                        } catch (JSONException e) {
                            YLog.error(this, "parse dynamic sticker json exception : " + e.toString());
                        }
                    }
                }, 0);
            }

            String dualCameraConfig = configs.get("dualCamera");
            parseDualCamera(dualCameraConfig);
        }

        @Override
        public String toString() {
            return "Data{" +
                    "resolution='" + resolution + '\'' +
                    ", hwEncoder='" + hwEncoder + '\'' +
                    ", showFeedback=" + isShowFeedback +
                    ", isSoftSolutionForLive=" + isSoftSolutionForLive +
                    ", transChannelLianmaiState=" + transChannelLianmaiState +
                    "', enableGameInfo=" + enableGameInfo +
                    ", Screen_Capture_BitRate=" + screenCaptureBitRate +
                    ", Screen_Capture_FrameRate=" + screenCaptureFrameRate +
                    ", captureHardSolutionBlack=" + captureHardSolutionBlack +
                    ", captureBlack=" + captureBlack +
                    '}';
        }

        /**
         * Empty or missing config leaves isDoubleCamera unchanged. {"isSupport":1} sets true and
         * {"isSupport":0} sets false; an object without isSupport keeps the old value, and a
         * non-integer isSupport or bad JSON is caught and logged.
         */
        private void parseDualCamera(String config) {
            if (!StringUtils.isEmpty(config)) {
                try {
                    // Only records whether the key was present, for the log line.
                    boolean isHasSupport = false;
                    JSONObject jsonStr = new JSONObject(config);
                    if (jsonStr.has("isSupport")) {
                        isDoubleCamera = jsonStr.getInt("isSupport") == 1;
                        isHasSupport = true;
                    }
                    YLog.info(this, "[MobileLiveConfig] parseDualCamera: hasSupportItem=" + isHasSupport + ", isDoubleCamera=" + isDoubleCamera);
                } catch (JSONException e) {
                   Log.e("MobileLiveConfig","Empty Catch on parseDualCamera", e);
                }
            }
        }

        /**
         * Empty or missing json keeps the previous list. Otherwise the list is cleared before
         * parsing, so bad JSON leaves it empty; ["a","b"] gives [a, b].
         */
        private void parseGameInfo(String json) {
            if (!TextUtils.isEmpty(json)) {
                enableGameInfo.clear();

                try {
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optString yields a string for every index, turning non-string elements
                        // into their text form.
                        enableGameInfo.add(jsonArray.optString(i));
                    }
                } catch (JSONException e) {
                    YLog.logException("MobileLiveConfig", e);
                }
            }
        }
    }
}

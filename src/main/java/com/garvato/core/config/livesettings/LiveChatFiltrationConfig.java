/*
 * Turns the room config map into chat-filter and feature switches held by one FiltrationData
 * instance. The outer class reports BssCode.Max.mobyy and the ROOM_NAME key, and getData and
 * getConfigData both hand out the same data object. FiltrationData.parse reads each known key from
 * the configs map and decodes it as a plain flag or a small JSON object. It writes the result into
 * public fields in place, so holders of the object see new values after each parse. Some keys
 * reset their flag when absent while others leave it untouched, as noted at each step.
 */
package com.garvato.core.config.livesettings;

import android.text.TextUtils;
import android.util.Log;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;
import com.garvato.core.config.LiveBssCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于封装mobile下发的直播间过滤配置
 */
public class LiveChatFiltrationConfig extends BaseConfig {
    /**
     * Created once and never reassigned; parse mutates it rather than replacing it.
     */
    private FiltrationData data = new FiltrationData();

    @Override
    public BssCode.MaxEnum getMaxType() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getConfigKey() {
        return LiveBssCode.ConfigCodes.ROOM_NAME;
    }

    public FiltrationData getData() {
        return data;
    }

    public Config.Data getConfigData() {
        return getData();
    }

    @Override
    public String toString() {
        return "LiveChatFiltrationConfig{ mData=" + data + "}";
    }

    /**
     * Non-static inner class; every value is a public field written by parse.
     */
    public class FiltrationData implements Config.Data {

        //是否要求客户端进行聊天过滤
        public boolean isNeedClientFilter = true;

        // Switches LiveFilterCoreImpl reads that this config sends no value for, so they stay off.
        public boolean publicScreenFilter = false;
        public boolean extraFilter = false;

        public boolean isArLiveBlackList = false;
        public boolean isVrLiveBlackList = false;
        public boolean isVrReplayBlackList = false;
        public boolean isVrReplayVideoDistortionBlackList = false;
        public boolean isOnePieceStockSwitch = false;
        //h265
        public boolean isH265Support = false;

        public void parse(Map<String, String> configs, Map<String, String> extendConfigs) {
            /*
             * 解析下发的过滤房间（sid -> ssid）
             */
            try {
                // Expects a JSON array of objects with sid and ssid, e.g. [{"sid":1,"ssid":2}]
                // maps 1 to 2. The array is built before the map is cleared, so a missing or
                // malformed value ends in the catch and the previous map is kept.
                String sidssidMap = configs.get("lrsChannelList");
                JSONArray array = new JSONArray(sidssidMap);
                mSidSsidMap.clear();
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    // Non-object entries are skipped; optLong gives 0 for an absent sid or ssid,
                    // and a repeated sid keeps the last ssid.
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        mSidSsidMap.put(object.optLong("sid"), object.optLong("ssid"));
                    }
                }
            } catch (Throwable e) {
                YLog.error("LiveChatFiltrationConfig", "[parse] throwable " + e);
            }

            /*
             * 解析是否进行聊天过滤
             */
            YLog.info("moayofenddddd", "configs=" + configs.toString() + "|||-------------------extend="+extendConfigs.toString());
            // Both configs and extendConfigs must be non-null by this point, since the log line
            // above calls toString on each outside any try. Only the exact string "0" turns
            // filtering off; a missing, empty or any other value, e.g. "false", leaves it on.
            String clientChatFilterSwitch = configs.get("clientChatFilterSwitch");
            if (!StringUtil.isNullOrEmpty(clientChatFilterSwitch)) {
                if (clientChatFilterSwitch.equals("0")) {
                    isNeedClientFilter = false;
                } else {
                    isNeedClientFilter = true;
                }
            } else {
                isNeedClientFilter = true;
            }
            /**
             * arlive
             */
            String arLiveBlackList = configs.get("arLiveBlackList");
            // Absent or empty resets the flag to false; {"switch":1} sets true and any other
            // switch number sets false. Bad JSON or a missing switch key throws into the catch,
            // leaving the flag at its earlier value. The next three keys follow the same rule.
            if (arLiveBlackList == null || arLiveBlackList.isEmpty()) {
                isArLiveBlackList = false;
            } else {
                try {
                    JSONObject object = new JSONObject(arLiveBlackList);
                    isArLiveBlackList = object.getInt("switch") == 1;
                } catch (Exception e) {
                e.printStackTrace();
            }
            }

            String vrLiveBlackList = configs.get("vrLiveBlackList");
            if (vrLiveBlackList == null || vrLiveBlackList.isEmpty()) {
                isVrLiveBlackList = false;
            } else {
                try {
                    JSONObject object = new JSONObject(vrLiveBlackList);
                    isVrLiveBlackList = object.getInt("switch") == 1;
                } catch (Exception e) {
                    Log.e("LiveChatFiltrationCfg", "Empty Catch on parse", e);
                }
            }

            String VrReplayBlackList = configs.get("vrReplayBlackList");
            if (VrReplayBlackList == null || VrReplayBlackList.isEmpty()) {
                isVrReplayBlackList = false;
            } else {
                try {
                    JSONObject object = new JSONObject(VrReplayBlackList);
                    isVrReplayBlackList = object.getInt("switch") == 1;
                } catch (Exception e) {
                    YLog.info("LiveChatFiltrationConfig.Data", e.toString());
                    Log.e("LiveChatFiltrationCfg", "Empty Catch on parse", e);
                }
            }

            String VrReplayVideoDistortionBlackList = configs.get("vrReplayVideoDistortionBlackList");
            if (VrReplayVideoDistortionBlackList == null || VrReplayVideoDistortionBlackList.isEmpty()) {
                isVrReplayVideoDistortionBlackList = false;
            } else {
                try {
                    JSONObject object = new JSONObject(VrReplayVideoDistortionBlackList);
                    isVrReplayVideoDistortionBlackList = object.getInt("switch") == 1;
                } catch (Exception e) {
                    YLog.info("LiveChatFiltrationConfig.Data", e.toString());
                    Log.e("LiveChatFiltrationCfg", "Empty Catch on parse", e);
                }
            }
            // Unlike the blacklist keys, an absent or empty value leaves isH265Support as it was;
            // "0" gives false and anything else true.
            String h265Support = configs.get("h265Support");
            if (!StringUtil.isNullOrEmpty(h265Support)) {
                if (h265Support.equals("0")) {
                    isH265Support = false;
                } else {
                    isH265Support = true;
                }
            }

            // Reads stockSwitch from a JSON object; absent, empty or unparsable input leaves the
            // flag unchanged.
            String onePieceConfig = configs.get("onepiece");
            if (!TextUtils.isEmpty(onePieceConfig)) {
                try {
                    JSONObject object = new JSONObject(onePieceConfig);
                    isOnePieceStockSwitch = object.getInt("stockSwitch") == 1;
                } catch (Exception e) {
                    YLog.info("onePieceConfig", e.toString());
                }
            }

            // Logs the resulting flag values after every parse, whichever keys were present.
            YLog.info("LiveChatFiltrationConfig.Data", "isArLiveBlackList:%b, isVrLiveBlackList:%b, isVrReplayBlackList:%b, isVrReplayVideoDistortionBlackList:%b, isH265Support:%b",
                    isArLiveBlackList, isVrLiveBlackList, isVrReplayBlackList, isVrReplayVideoDistortionBlackList, isH265Support);
        }

        //sid ssid map
        public HashMap<Long, Long> mSidSsidMap = new HashMap<>();

        @Override
        public String toString() {
            return "Data{ isNeedClientFilter=" + isNeedClientFilter +
                    " isVrLiveBlackList=" + isVrLiveBlackList +
                    " isVrReplayBlackList=" + isVrReplayBlackList +
                    " isVrReplayVideoDistortionBlackList=" + isVrReplayVideoDistortionBlackList +
                    " isH265Support=" + isH265Support +
                    "}";
        }
    }
}

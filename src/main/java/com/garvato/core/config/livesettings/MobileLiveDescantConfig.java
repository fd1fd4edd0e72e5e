/*
 * Keeps a whitelist of channels, mapping each sid to the ssids listed for it. The map is parsed
 * from the cbaChannelList value under the CBA_NAME key with type LiveBssCode.Max.mobile.
 * isChannelEnabled answers lookups against the map that parse last built.
 */
package com.garvato.core.config.livesettings;

import android.support.v4.util.LongSparseArray;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;
import com.garvato.core.config.LiveBssCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 此类用于封装mobile下发的直播间白名单
 */
public class MobileLiveDescantConfig extends BaseConfig {
    private DescantConfigData data = new DescantConfigData();

    @Override
    public BssCode.MaxEnum getMaxType() {
        return LiveBssCode.Max.mobile;
    }

    @Override
    public String getConfigKey() {
        return LiveBssCode.ConfigCodes.CBA_NAME;
    }

    @Override
    public Config.Data getConfigData() {
        return getData();
    }

    public DescantConfigData getData() {
        return data;
    }

    // ssid 为 0 的配置表示该频道下所有子频道都开启
    public boolean isChannelEnabled(long sid, long ssid) {
        // An unknown sid or an empty list gives false. With sid 7 mapped to [3], ssid 3 is enabled
        // and ssid 4 is not; with [3, 0], every ssid of 7 is.
        boolean isEnabled = false;

        List<Long> channels = data.channelMap.get(sid);
        if (channels != null && channels.size() > 0) {
            isEnabled = (channels.contains(Long.valueOf(ssid)) || channels.contains(Long.valueOf(0)));
        }

        return isEnabled;
    }

    @Override
    public String toString() {
        return "MobileLiveDescantConfig{" +
                "mData=" + data +
                '}';
    }


    public class DescantConfigData implements Config.Data {

        public LongSparseArray<List<Long>> channelMap = new LongSparseArray<>();

        @Override
        public void parse(Map<String, String> configs, Map<String, String> extendConfigs) {
            try {
                String channelList = configs.get("cbaChannelList");
                // Cleared before the JSON is parsed, so a missing or malformed value leaves no
                // channels enabled.
                channelMap.clear();

                JSONArray jsonArray = new JSONArray(channelList);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not an object yields null and throws on optLong, which
                    // the catch logs, keeping only the entries read before it. An absent sid or
                    // ssid becomes 0, and repeated pairs are stored again.
                    JSONObject channel = jsonArray.optJSONObject(i);
                    long sid = channel.optLong("sid");
                    long ssid = channel.optLong("ssid");
                    List<Long> sids = channelMap.get(sid);
                    if (sids == null) {
                        sids = new ArrayList<>();
                        channelMap.put(sid, sids);
                    }
                    sids.add(ssid);
                }

            } catch (Throwable e) {
                YLog.errorWithThrowable(this, "MobileLiveDescantConfig parse error!", e);
            }
        }


        @Override
        public String toString() {
            return "Data{" +
                    "enabledChannelList=" + channelMap +
                    '}';
        }
    }
}

/*
 * Holds the remote config for this feature under the "base" key and reduces it to one boolean. The
 * config framework calls RnSwitchData.parse with the base-config map. getConfigData returns the
 * same RnSwitchData instance, so the parsed flag lives there and is read through getData().open.
 */
package com.garvato.core.paosao;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaoSaoConfig extends BaseConfig {
    private RnSwitchData data = new RnSwitchData();

    @Override
    public BssCode.MaxEnum getMaxType() {
        return getBssMax();
    }

    @Override
    public Config.Data getConfigData() {
        return getData();
    }

    public BssCode.Max getBssMax() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getConfigKey() {
        return "base";
    }

    public static class RnSwitchData implements Config.Data {
        public boolean open;
        @Override
        public void parse(Map<String, String> baseConfig, Map<String, String> abTest) {
            try {
                // A missing "PaoSaoUseRN" entry returns early and leaves open unchanged. Otherwise
                // the value must be a JSON object, and open becomes true only when its "switch"
                // string equals "1". For example, {"switch":"1"} gives true and {"switch":"0"}
                // gives false. Malformed JSON is logged and open keeps its old value.
                String rnSwitchInfo = baseConfig.get("PaoSaoUseRN");
                if (rnSwitchInfo == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(rnSwitchInfo);
                String switchInfo = jsonObject.optString("switch","");
                open = switchInfo.equals("1");
            } catch (JSONException e) {
                Logger2.error("PaoSaoRNConfig","json parse error =" + e, new Object[0]);
            }
        }

        @Override
        public String toString() {
            return "{open='" + open + "\'}";
        }
    }

    public RnSwitchData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RedPacketConfig{" + "BssCode.Max=" + getBssMax() + ",BssCode.min=" + getConfigKey() + ",mData=" + data + "}";
    }

}

/*
 * Config section under the key "base" for the mobyy max type. Its data object extracts a color
 * table URL from a JSON string stored under "color_table". getConfigData hands the framework the
 * single ColorTableData instance, and parse fills it in place.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.util.Map;

import org.json.JSONObject;

public class ColorTableConfig extends BaseConfig {

    /**
     * One instance lives for the whole config; each parse overwrites its field.
     */
    private ColorTableData colorTableData = new ColorTableData();


    @Override
    public BssCode.MaxEnum getMaxType() {
        return getBssMax();
    }

    public BssCode.Max getBssMax() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getConfigKey() {
        return "base";
    }

    @Override
    public Config.Data getConfigData() {
        return getColorTableData();
    }

    public ColorTableData getColorTableData() {
        return colorTableData;
    }

    /**
     * Inner class, so each instance is tied to its enclosing ColorTableConfig.
     */
    public class ColorTableData implements Config.Data {
        public String colorTableUrl;

        @Override
        public void parse(Map<String, String> data, Map<String, String> extendInfo) {
            String colorTableStr = data.get("color_table");
            // For example, a value of {"url":"x"} sets colorTableUrl to x. A missing or empty
            // value resets it to "".
            if (colorTableStr != null && !colorTableStr.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(colorTableStr);
                    this.colorTableUrl = jsonObject.getString("url");
                } catch (Throwable throwable) {
                    Logger2.error("ColorTableConfig", throwable);
                }
            } else {
                this.colorTableUrl = "";
            }
        }

        @Override
        public String toString() {
            return "Data{" +
                    "mColorTableUrl = " + colorTableUrl +
                    "}";
        }
    }
}

/*
 * Holds the screen-capture parameters for live broadcasting as a config registered under the key
 * "liveconfig" with the mobyy max type. The outer class supplies identity to BaseConfig. One inner
 * data object keeps bit rate, frame rate and two black flags, and parse replaces them as a group
 * whenever it receives a complete numeric map.
 */
package com.garvato.core.capture;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;
import com.garvato.core.config.cache.CacheController;

import java.util.Map;

public class CaptureParameterConfig extends BaseConfig {

    /**
     * The single data object handed out by both getData and getConfigData, so values written by
     * parse are seen through either accessor.
     */
    private CaptureParameterData mData = new CaptureParameterData();

    /**
     * Delegates to getBssMax, so both methods report mobyy.
     */
    public BssCode.MaxEnum getMaxType() {
        return getBssMax();
    }

    public Config.Data getConfigData() {
        return getData();
    }

    public BssCode.Max getBssMax() {
        return BssCode.Max.mobyy;
    }

    public String getConfigKey() {
        return "liveconfig";
    }

    public CacheController getCacheController() {
        // No CacheController is supplied; callers receive null.
        return null;
    }

    public CaptureParameterData getData() {
        return mData;
    }

    /**
     * 录屏参数配置
     */
    public class CaptureParameterData implements Config.Data {

        /**
         * These defaults apply until parse first succeeds: bit rate 2000000, 24 frames, both
         * black flags 0.
         */
        public int screenBitRate = 2000000;
        public int screenFrameRate = 24;
        public int hardSolutionBlack = 0;
        public int black = 0;

        public void parse(Map<String, String> newMap, Map<String, String> oldMap) {
            YLog.info(this, "CaptureParameterConfig : " + newMap.toString());
            // A missing or non-numeric value is logged, and all four fields keep their old values.
            try {
                // A missing key gives null, and Integer.valueOf then throws NumberFormatException,
                // so the catch below covers that case too.
                int newBitRate = Integer.valueOf(newMap.get("Screen_Capture_BitRate"));
                int newFrameRate = Integer.valueOf(newMap.get("Screen_Capture_FrameRate"));
                int newHardSolutionBlack = Integer.valueOf(newMap.get("captureHardSolutionBlack"));
                int newBlack = Integer.valueOf(newMap.get("captureBlack"));
                // Fields are written only after all four parses pass; with Screen_Capture_BitRate
                // "1500000" but captureBlack "x", the fields stay 2000000, 24, 0, 0.
                screenBitRate = newBitRate;
                screenFrameRate = newFrameRate;
                hardSolutionBlack = newHardSolutionBlack;
                black = newBlack;
            } catch (NumberFormatException e) {
                YLog.info(this, "CaptureParameterConfig parse failed: " + e);
            }
        }

        @Override
        public String toString() {
            // Labels use the map keys that parse reads rather than the field names.
            return "Data{" +
                    "Screen_Capture_BitRate='" + screenBitRate + "'" +
                    "Screen_Capture_FrameRate='" + screenFrameRate + "'" +
                    "captureHardSolutionBlack='" + hardSolutionBlack + "'" +
                    "captureBlack='" + black + "'" +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "CaptureParameterConfig{" +
                "mData=" + mData +
                '}';
    }
}

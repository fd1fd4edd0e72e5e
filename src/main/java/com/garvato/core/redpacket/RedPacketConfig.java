/*
 * Supplies the red-packet on/off switch as a config entry with key "redpacket" in the
 * BssCode.Max.entlive group. getMaxType and getConfigData delegate to getMax and getRedPacketData,
 * so the group and the data object are each defined in only one place.
 */
package com.garvato.core.redpacket;

import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.util.Map;

/**
 * <p> 红包开关配置<p>
 */
public class RedPacketConfig extends BaseConfig {

    /**
     * One instance for the config's lifetime. getConfigData and getRedPacketData both return it, and
     * parse updates it in place.
     */
    private RedPacketConfigData data = new RedPacketConfigData();

    @Override
    public BssCode.MaxEnum getMaxType() {
        return getMax();
    }

    @Override
    public Config.Data getConfigData() {
        return getRedPacketData();
    }

    public BssCode.Max getMax() {
        return BssCode.Max.entlive;
    }

    @Override
    public String getConfigKey() {
        return "redpacket";
    }

    public RedPacketConfigData getRedPacketData() {
        return data;
    }

    @Override
    public String toString() {
        return "RedPacketConfig{" +
                "BssCode.Max=" + getMax() +
                ",BssCode.min=" + getConfigKey() +
                ",mData=" + data +
                '}';
    }

    public static class RedPacketConfigData implements Config.Data {

        public boolean closed;

        @Override
        public void parse(Map<String, String> stpl, Map<String, String> matrl) {
            // closed is true only when "close" is exactly "1"; a missing key or any other value
            // gives false, and matrl is not read.
            closed = "1".equals(stpl.get("close"));
        }

        @Override
        public String toString() {
            return "{" +
                    "close='" + closed + '\'' +
                    '}';
        }
    }
}

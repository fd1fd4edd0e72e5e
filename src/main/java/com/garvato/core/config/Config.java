package com.garvato.core.config;

import java.util.Map;

/**
 * A server config: where it is kept (Max group and key) and the data parsed from it.
 */
public interface Config {

    /** The parsed values; parse gets the config's values and its extra values. */
    interface Data {
        void parse(Map<String, String> configs, Map<String, String> extendConfigs);
    }

    BssCode.MaxEnum getMaxType();

    String getConfigKey();

    Data getConfigData();
}

package com.garvato.core;

/**
 * Base URLs of the data server (see EnvUriSetting for the setting behind them).
 */
public class UrlSettings {
    public static final String DATA_BASE_URL = "http://" + EnvUriSetting.getUriSetting().getDataDomain();
    public static final String PLUGINS_URL = DATA_BASE_URL + "/plugins/config";
}

package com.garvato.core;

/**
 * Server addresses of the live cores.
 */
public class LivingCoreConstant {

    /** Every host type is served by the data server of the setting (EnvUriSetting). */
    public static String getServerBaseUrl(int hostType) {
        return UrlSettings.DATA_BASE_URL;
    }
}

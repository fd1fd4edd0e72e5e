// Stand-in for the host app's home-page API.
package com.yy.mobile.ylink.bridge.coreapi;

import com.garvato.core.UrlSettings;

import java.util.Collections;
import java.util.Map;

/**
 * This host's home page lists no business names and keeps no channel list to swipe through; all its servers
 * are the data server of the setting (EnvUriSetting).
 */
public class HomeApi extends BaseApi {

    public Map<String, String> getBizMap() {
        return Collections.emptyMap();
    }

    public String getHostById(int hostType) {
        return UrlSettings.DATA_BASE_URL;
    }

    public void setSlipParam() {
    }
}

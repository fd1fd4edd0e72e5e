// Stand-in for the host live API library's plug-in load listener.
package com.garvato.liveapi.plugincenter.event;

import com.garvato.liveapi.plugincenter.PluginItem;

/**
 * Told how loading a plug-in ended.
 */
public interface LoadPluginListener {

    enum Result {
        SUCCEED,
        HAD_STARTED,
        OTHER_PLUGIN_HAD_START,
        NOT_IN_CONFIG,
        NOT_IN_PLUGIN_CENTER,
        GET_PLUGIN_INFO_FAILED,
        SMALL_CONFIG_UPDATE_FAIL,
        SMALL_SETUP_FAILED,
        TIME_OUT,
        CLOSED,
        UNKNOWN_FAILED
    }

    void onResult(PluginItem item, Result result);
}

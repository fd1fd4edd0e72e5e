package com.yy.live.plugin2;

import android.app.Activity;

import com.garvato.liveapi.plugincenter.PluginCenterApi;
import com.garvato.liveapi.plugincenter.PluginItem;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;
import com.yy.android.small.plugin.PluginManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;

import io.reactivex.Observable;

/**
 * Loads the host's plug-ins by their android id through the plug-in centre.
 */
public class PluginLoader2 {

    public PluginLoader2(Activity activity) {
    }

    public boolean isPluginLoaded(String pluginKey) {
        return PluginManager.INSTANCE.isPluginActive(pluginKey);
    }

    /**
     * The results of the load; none when the plug-in centre is missing.
     */
    public Observable<LoadPluginListener.Result> loadPlugin(String pluginKey) {
        PluginCenterApi api = CoreApiManager.getInstance().getApi(PluginCenterApi.class);
        if (api == null) {
            return Observable.empty();
        }
        PluginItem item = new PluginItem();
        item.androidId = pluginKey;
        return api.loadPluginRx(item, true);
    }

    public void releasePlugin(String pluginKey) {
        PluginCenterApi api = CoreApiManager.getInstance().getApi(PluginCenterApi.class);
        if (api != null) {
            api.closePluginByAndroidId(pluginKey);
        }
    }
}

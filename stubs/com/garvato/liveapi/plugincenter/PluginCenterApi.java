// Stand-in for the host live API library's PluginCenterApi.
package com.garvato.liveapi.plugincenter;

import android.view.View;
import android.widget.RelativeLayout;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;
import io.reactivex.Observable;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Plug-in views, messages and loading offered to the host's plug-ins.
 */
public abstract class PluginCenterApi extends BaseApi {

    public abstract boolean hasOwRights();

    public abstract void addPluginView(String androidId, int width, View view, PluginViewParams params);

    public abstract void removePluginView(String androidId);

    public abstract void closePluginByAndroidId(String aid);

    public abstract void closePluginByPluginId(long apluginId);

    public abstract void pluginInitFinish();

    public abstract void sendPublicMessage(PluginPublicMessage m);

    public abstract void sendChannelMessage(ChannelMessage message);

    public abstract void addDanmuLayout(String androidId, RelativeLayout.LayoutParams layout);

    public abstract void updateDanmuLayout(String androidId, RelativeLayout.LayoutParams layout);

    public abstract void saveConfig(String key, Object value);

    public abstract String getLoginToken();

    public abstract boolean isFiltrationEnabled();

    public abstract void loadPluginByAndroidId(String androidId, boolean showDefaultLoading, LoadPluginListener listener);

    public abstract Observable<LoadPluginListener.Result> loadPluginRx(PluginItem plugin, boolean showDefaultLoading);

    public abstract void loadPlugin(PluginItem plugin, boolean showDefaultLoading, LoadPluginListener listener);

    public abstract void addExPlugin(ClickablePluginInfo clickablePluginInfo);

    public abstract void removeExPlugin(ClickablePluginInfo clickablePluginInfo);

    /** Tells the running plug-ins of a live event (101: a competition act's switch was consumed). */
    public abstract void notifyEvent(long event);
}

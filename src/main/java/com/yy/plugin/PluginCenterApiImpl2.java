/*
 * Implements PluginCenterApi by routing each call to the app's core services. Most calls are
 * broadcast by method name to IPluginCenterClient implementations through
 * ICoreManagerBase.notifyClients. Others go straight to a core fetched with getCore, such as
 * PluginCenterCore, ChannelDanMuManager or PluginConfigCore, or are posted on the default
 * EventBus. Plugin loading always works on a copy of the given PluginItem: the listener is
 * attached to the copy, and the copy is broadcast as "loadPlugin". loadPluginRx turns that
 * listener callback into an Observable of results.
 */
package com.yy.plugin;

import android.view.View;
import android.widget.RelativeLayout;

import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.login.LoginSdk;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.LiveChatFiltrationConfig;
import com.garvato.core.danmu.ChannelDanMuManager;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginCenterApi;
import com.garvato.liveapi.plugincenter.PluginItem;
import com.garvato.liveapi.plugincenter.PluginPublicMessage;
import com.garvato.liveapi.plugincenter.PluginViewParams;
import com.garvato.liveapi.plugincenter.event.LoadPluginListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.subjects.PublishSubject;

public class PluginCenterApiImpl2 extends PluginCenterApi {
    private static final String TAG = "PluginCenterApiImpl";
    /**
     * Returns false when PluginCenterCore has no current plugin info, otherwise that plugin's
     * owRights flag.
     */
    @Override
    public boolean hasOwRights() {
        PluginCenterCore pluginCenterCore = ICoreManagerBase.getCore(PluginCenterCore.class);
        PluginInfo plugin =  pluginCenterCore.getPluginInfo();
        return plugin !=null ? plugin.owRights: false;
    }

    @Override
    public void addPluginView(String androidId, int width, View view, PluginViewParams params) {
        // Fire-and-forget: the view and params are passed to whichever IPluginCenterClient
        // implementations handle "addPluginView", and nothing is returned.
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "addPluginView", androidId, width, view, params);
    }

    @Override
    public void removePluginView(String androidId) {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "removePluginView", androidId);
    }

    @Override
    public void closePluginByAndroidId(String aid) {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "closePluginByAndroidId", aid);
    }

    @Override
    public void closePluginByPluginId(long apluginId) {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "closePluginByPluginId", apluginId);
    }

    @Override
    public void pluginInitFinish() {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "pluginInitFinish");
    }

    /**
     * Public and channel messages are posted as plain objects on the default EventBus, so any
     * subscriber for that type receives them.
     */
    @Override
    public void sendPublicMessage(PluginPublicMessage m) {
        EventBus.getDefault().post(m);
    }

    @Override
    public void sendChannelMessage(ChannelMessage message) {
        EventBus.getDefault().post(message);
    }

    @Override
    public void addDanmuLayout(String androidId, RelativeLayout.LayoutParams layout) {
        ChannelDanMuManager chatCore = ICoreManagerBase.getCore(ChannelDanMuManager.class);
        chatCore.setChatLayoutParams(androidId, layout);
    }

    /**
     * Same call as addDanmuLayout: setChatLayoutParams both sets and replaces the layout for an
     * androidId.
     */
    @Override
    public void updateDanmuLayout(String androidId, RelativeLayout.LayoutParams layout) {
        ChannelDanMuManager chatCore = ICoreManagerBase.getCore(ChannelDanMuManager.class);
        chatCore.setChatLayoutParams(androidId, layout);
    }

    @Override
    public void saveConfig(String key, Object value) {
        ICoreManagerBase.getCore(PluginConfigCore.class).saveValue(key, value);
    }

    @Override
    public String getLoginToken() {
        return LoginSdk.Companion.getInstance().getToken("5060");
    }

    /**
     * A missing config core, config or data object shows up as a NullPointerException and is
     * reported as filtering disabled.
     */
    @Override
    public boolean isFiltrationEnabled() {
        try {
            IConfigCore configCore = ICoreManagerBase.getCore(IConfigCore.class);
            LiveChatFiltrationConfig config = configCore.getConfig(LiveChatFiltrationConfig.class);
            return config.getData().isNeedClientFilter;
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Debuggable builds fail fast with an AssertionError. Release builds wrap the bare androidId
     * in a new PluginItem and take the normal loadPlugin path.
     */
    @Override
    public void loadPluginByAndroidId(String androidId, boolean showDefaultLoading, LoadPluginListener listener) {
        if (AppConfig.getInstance().isDebuggable()) {
            throw new AssertionError("never use this, use #loadPlugin(SinglePluginInfo , boolean, LoadPluginListener ) instead");
        }
        PluginItem pluginItem = new PluginItem();
        pluginItem.androidId = androidId;
        loadPlugin(pluginItem, showDefaultLoading, listener);
    }

    /**
     * A null plugin gives an Observable that completes at once without emitting.
     */
    @Override
    public Observable<LoadPluginListener.Result> loadPluginRx(final PluginItem plugin, boolean showDefaultLoading) {
        Logger2.info(TAG, "loadPlugin plugin = %s, showDefaultLoading = %s", plugin, showDefaultLoading);
        if (plugin == null) {
            return Observable.empty();
        }
        // The copy is what carries the listener, so the caller's PluginItem is never given this
        // listener.
        final PluginItem pluginCopy = new PluginItem(plugin, true);
        final PublishSubject<LoadPluginListener.Result> subject = PublishSubject.create();
        // Every result is emitted; only a non-SUCCEED result completes the stream. For example,
        // SUCCEED followed by a failure emits two items and then completes, while SUCCEED alone
        // leaves the stream open until it is disposed.
        final LoadPluginListener listener = new LoadPluginListener() {
            @Override
            public void onResult(PluginItem item, Result result) {
                subject.onNext(result);
                if (result != Result.SUCCEED) {
                    subject.onComplete();
                }
            }
        };
        // Disposing the subscription detaches the listener from the copy, so later results no
        // longer reach the subject.
        Observable<LoadPluginListener.Result> observable = subject.doOnDispose(new Action() {
            @Override
            public void run() {
                pluginCopy.removeListener(listener);
            }
        });
        // Dispatch happens before the caller can subscribe. A PublishSubject keeps no history, so
        // a result delivered during this call is not seen by a later subscriber.
        dispatchLoadPlugin(pluginCopy, showDefaultLoading, listener);
        // Results are delivered on the Android main thread, whatever thread the listener was
        // called on.
        return observable.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A null plugin is logged and ignored, and the listener is never called.
     */
    @Override
    public void loadPlugin(PluginItem plugin, boolean showDefaultLoading, LoadPluginListener listener) {
        Logger2.info(TAG, "loadPlugin plugin = %s, showDefaultLoading = %s, listener = %s", plugin, showDefaultLoading, listener);
        if (plugin != null) {
            PluginItem pluginCopy = new PluginItem(plugin, true);
            dispatchLoadPlugin(pluginCopy, showDefaultLoading, listener);
        }
    }

    /**
     * The listener is optional; the second argument of the "loadPlugin" broadcast is always null
     * here.
     */
    private void dispatchLoadPlugin(PluginItem plugin, boolean showDefaultLoading, LoadPluginListener listener) {
        if (plugin != null) {
            if (listener != null) plugin.addListener(listener);
            ICoreManagerBase.notifyClients(IPluginCenterClient.class, "loadPlugin",
                    plugin, null, showDefaultLoading);
        }
    }

    @Override
    public void addExPlugin(ClickablePluginInfo clickablePluginInfo) {
        Logger2.info(TAG, " addExPlugin %s", clickablePluginInfo);
        if (clickablePluginInfo != null) {
            // Pinning and unpinning both use a copy built with the true flag rather than the
            // caller's object, so removal depends on PluginCenterCore matching the copy it gets.
            ClickablePluginInfo info2 = new ClickablePluginInfo(clickablePluginInfo, true);
            PluginCenterCore pluginCenterCore = ICoreManagerBase.getCore(PluginCenterCore.class);
            pluginCenterCore.addPinnedPlugin(info2);
        }
    }

    @Override
    public void removeExPlugin(ClickablePluginInfo clickablePluginInfo) {
        Logger2.info(TAG, " removeExPlugin %s", clickablePluginInfo);
        if (clickablePluginInfo != null) {
            ClickablePluginInfo info2 = new ClickablePluginInfo(clickablePluginInfo, true);
            PluginCenterCore pluginCenterCore = ICoreManagerBase.getCore(PluginCenterCore.class);
            pluginCenterCore.removePinnedPlugin(info2);
        }
    }

    @Override
    public void notifyEvent(long event) {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "notifyEvent", event);
    }
}

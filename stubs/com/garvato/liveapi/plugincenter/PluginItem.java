// Stand-in for the host live API library's plug-in entry of the plug-in center.
package com.garvato.liveapi.plugincenter;

import android.os.Bundle;

import com.garvato.liveapi.plugincenter.event.LoadPluginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A plug-in of the channel's plug-in center, and the listeners waiting for it to load.
 */
public class PluginItem {
    public long pluginId;
    public String pluginName;
    public String icon;
    public boolean showIcon;
    public long mutexGroupId;
    public boolean living;
    public boolean isNew;
    public String packageId;
    public String packageVersion;
    public String androidId;
    /** The plug-in's kind, as the server names it. */
    public String type;
    /** What the next start hands the plug-in: whether the user asked for it, the payload and message types of the
     * server's open notice, and the caller's extras. */
    public boolean positive;
    public String payload;
    public HashMap<String, String> msgType;
    public Bundle extend;

    private final List<LoadPluginListener> listeners = new ArrayList<LoadPluginListener>();

    public PluginItem() {
    }

    /**
     * A copy of the entry; the listeners are copied too when copyListeners is set.
     */
    public PluginItem(PluginItem other, boolean copyListeners) {
        pluginId = other.pluginId;
        pluginName = other.pluginName;
        icon = other.icon;
        showIcon = other.showIcon;
        mutexGroupId = other.mutexGroupId;
        living = other.living;
        isNew = other.isNew;
        packageId = other.packageId;
        packageVersion = other.packageVersion;
        androidId = other.androidId;
        type = other.type;
        positive = other.positive;
        payload = other.payload;
        msgType = other.msgType;
        extend = other.extend;
        if (copyListeners) {
            listeners.addAll(other.listeners);
        }
    }

    public synchronized void addListener(LoadPluginListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LoadPluginListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener how loading the plug-in ended.
     */
    public void notifyResult(PluginItem item, LoadPluginListener.Result result) {
        List<LoadPluginListener> copy;
        synchronized (this) {
            copy = new ArrayList<LoadPluginListener>(listeners);
        }
        for (LoadPluginListener listener : copy) {
            listener.onResult(item, result);
        }
    }
}

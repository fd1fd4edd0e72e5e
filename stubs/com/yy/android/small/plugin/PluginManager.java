// Stand-in for the host plug-in framework's plug-in manager.
package com.yy.android.small.plugin;

import com.yy.android.small.pluginbase.IPluginManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the cores shared between the host and its plug-ins, and knows which plug-ins run. The host marks a plug-in
 * active when it starts it; this stand-in host holds no plug-in besides the one it loads.
 */
public enum PluginManager implements IPluginManager {
    INSTANCE;

    private final Map<Class<?>, Object> cores = new ConcurrentHashMap<Class<?>, Object>();
    private final Set<String> activePlugins = new HashSet<String>();

    @Override
    public Object query(Class<?> coreInterface) {
        return cores.get(coreInterface);
    }

    @Override
    public void register(Class<?> coreInterface, Object core) {
        cores.put(coreInterface, core);
    }

    @Override
    public void unregister(Class<?> coreInterface) {
        cores.remove(coreInterface);
    }

    public synchronized boolean isPluginActive(String pluginId) {
        return activePlugins.contains(pluginId);
    }

    /** Called by the host when it starts or stops a plug-in. */
    public synchronized void setPluginActive(String pluginId, boolean active) {
        if (active) {
            activePlugins.add(pluginId);
        } else {
            activePlugins.remove(pluginId);
        }
    }
}

// Stand-in for the host plug-in framework's core exchange interface.
package com.yy.android.small.pluginbase;

/**
 * Cores the host and its plug-ins share, by interface.
 */
public interface IPluginManager {
    Object query(Class<?> coreInterface);

    void register(Class<?> coreInterface, Object core);

    void unregister(Class<?> coreInterface);
}

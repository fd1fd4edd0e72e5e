// Stand-in for the host live API library's plug-in mutex load result event.
package com.garvato.liveapi.plugincenter.event;

import com.garvato.liveapi.plugincenter.PluginItem;

/**
 * Loading a plug-in failed because another one runs: the running one and the one asked for.
 */
public class PluginCenterMutexEventArgv {
    public final PluginItem activatedPlugin;
    public final PluginItem pendingPlugin;

    public PluginCenterMutexEventArgv(PluginItem activatedPlugin, PluginItem pendingPlugin) {
        this.activatedPlugin = activatedPlugin;
        this.pendingPlugin = pendingPlugin;
    }
}

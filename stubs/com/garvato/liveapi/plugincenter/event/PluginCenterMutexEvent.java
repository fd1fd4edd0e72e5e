// Stand-in for the host live API library's plug-in mutex event.
package com.garvato.liveapi.plugincenter.event;

import com.garvato.liveapi.plugincenter.PluginItem;

/**
 * A plug-in was asked to start while another of its mutex group runs.
 */
public class PluginCenterMutexEvent {
    private final PluginItem activatedPlugin;
    private final PluginItem pendingPlugin;

    public PluginCenterMutexEvent(PluginItem activatedPlugin, PluginItem pendingPlugin) {
        this.activatedPlugin = activatedPlugin;
        this.pendingPlugin = pendingPlugin;
    }

    public PluginItem getActivatedPlugin() {
        return activatedPlugin;
    }

    public PluginItem getPendingPlugin() {
        return pendingPlugin;
    }
}

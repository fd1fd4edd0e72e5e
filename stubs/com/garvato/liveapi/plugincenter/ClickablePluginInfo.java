// Stand-in for the host live API library's pinned plug-in entry.
package com.garvato.liveapi.plugincenter;

/**
 * An entry the host pins into the plug-in center; pluginKey names it and sortIndex places it.
 */
public class ClickablePluginInfo extends PluginItem {
    public String pluginKey;
    public int sortIndex;

    public ClickablePluginInfo() {
    }

    public ClickablePluginInfo(ClickablePluginInfo other, boolean copyListeners) {
        super(other, copyListeners);
        pluginKey = other.pluginKey;
        sortIndex = other.sortIndex;
    }
}

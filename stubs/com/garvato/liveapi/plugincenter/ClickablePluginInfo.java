// Stand-in for the host live API library's pinned plug-in entry.
package com.garvato.liveapi.plugincenter;

import android.view.View;

/**
 * An entry the host pins into the plug-in center; pluginKey names it, sortIndex places it, iconResId shows it and
 * clickListener runs when it is tapped.
 */
public class ClickablePluginInfo extends PluginItem {
    public String pluginKey;
    public int sortIndex;
    public int iconResId;
    public View.OnClickListener clickListener;

    public ClickablePluginInfo() {
    }

    public ClickablePluginInfo(ClickablePluginInfo other, boolean copyListeners) {
        super(other, copyListeners);
        pluginKey = other.pluginKey;
        sortIndex = other.sortIndex;
        iconResId = other.iconResId;
        if (copyListeners) {
            clickListener = other.clickListener;
        }
    }
}

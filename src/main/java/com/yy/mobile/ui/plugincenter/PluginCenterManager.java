package com.yy.mobile.ui.plugincenter;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginCenterCore;

/**
 * What the room activities do to the plugin center as a whole: a new room starts without the last room's plugins,
 * a template switch closes the open plugin center and forgets the plugin that was running.
 */
public class PluginCenterManager {

    private static final PluginCenterManager INSTANCE = new PluginCenterManager();

    public static PluginCenterManager getInstance() {
        return INSTANCE;
    }

    /** A room activity starts: the plugin list and running plugin of an earlier room are dropped. */
    public void init() {
        PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
        if (core != null) {
            core.clearPluginInfo();
            core.setCurrentActivatedPlugin(null);
        }
    }

    /** Closes the plugin center wherever it is open (PluginCenterComponent dismisses itself). */
    public void hidePluginCenter() {
        ICoreManagerBase.notifyClients(IPluginCenterClient.class, "hidePluginCenter");
    }

    /** A template switch: the plugin center closes and no plugin stays marked as running. */
    public void reset() {
        hidePluginCenter();
        PluginCenterCore core = ICoreManagerBase.getCore(PluginCenterCore.class);
        if (core != null) {
            core.setCurrentActivatedPlugin(null);
        }
    }
}

// Stand-in for the host live API library's plug-in load result.
package com.garvato.liveapi.plugincenter;

/**
 * The plug-in a load result is about.
 */
public class PluginInfoResult extends PluginItem {

    public PluginInfoResult(PluginItem item) {
        super(item, true);
    }
}

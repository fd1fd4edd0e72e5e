// Stand-in for the host plug-in framework's entry-point interface.
package com.yy.android.small.pluginbase;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * What the host calls on a plug-in: initialize once, mainEntry for each command, terminate at the end.
 */
public interface IPluginEntryPoint {
    void initialize(IPluginManager pluginManager);

    void mainEntry(Intent intent, Activity activity, ViewGroup viewGroup);

    void terminate(IPluginManager pluginManager);

    IPluginManager pluginManager();
}

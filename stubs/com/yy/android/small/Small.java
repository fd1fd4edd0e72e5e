// Stand-in for the host's plug-in framework (Small).
package com.yy.android.small;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.yy.android.small.plugin.PluginManager;
import com.yy.android.small.pluginbase.IPluginEntryPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plug-ins the host has installed, by id, and the actions started through it. An action goes to the
 * mainEntry of every installed plug-in (each one keeps the actions it knows) and is kept for the host to read.
 */
public class Small {
    public enum SetupResult {
        PluginSetupSuccess, PluginSetupFail
    }

    public interface OnSetupListener {
        void onSetup(SetupResult result);
    }

    public interface OnUpdatePluginListener {
        void onFinish(boolean result);
    }

    private static final Map<String, IPluginEntryPoint> plugins = new ConcurrentHashMap<String, IPluginEntryPoint>();
    private static final List<Intent> startedActions = new CopyOnWriteArrayList<Intent>();

    /** Host side: a plug-in the host has installed. */
    public static void install(String pluginId, IPluginEntryPoint entryPoint) {
        plugins.put(pluginId, entryPoint);
    }

    /** Host side: the actions started so far, oldest first. */
    public static List<Intent> getStartedActions() {
        return new ArrayList<Intent>(startedActions);
    }

    public static boolean isPluginShouldRun(String pluginId) {
        return plugins.containsKey(pluginId);
    }

    /** Loads an installed plug-in; fails for one the host does not have. */
    public static void setUp(String pluginId, OnSetupListener listener) {
        IPluginEntryPoint entryPoint = plugins.get(pluginId);
        if (entryPoint != null) {
            entryPoint.initialize(PluginManager.INSTANCE);
            PluginManager.INSTANCE.setPluginActive(pluginId, true);
        }
        listener.onSetup(entryPoint != null ? SetupResult.PluginSetupSuccess : SetupResult.PluginSetupFail);
    }

    /** The host's list of plug-ins is the installed one, so it is always up to date. */
    public static void updatePlugins(int type, OnUpdatePluginListener listener) {
        listener.onFinish(true);
    }

    public static void startAction(Intent intent, Context context) {
        startAction(intent, context, null);
    }

    public static void startAction(Intent intent, Context context, ViewGroup container) {
        startedActions.add(intent);
        Activity activity = context instanceof Activity ? (Activity) context : null;
        for (IPluginEntryPoint entryPoint : plugins.values()) {
            entryPoint.mainEntry(intent, activity, container);
        }
    }
}

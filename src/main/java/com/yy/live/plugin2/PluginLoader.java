/*
 * Contract for loading a plugin: bind an Activity, start the load and observe its result as a
 * stream, then exit.
 */
package com.yy.live.plugin2;

import android.app.Activity;

import com.garvato.liveapi.plugincenter.event.LoadPluginListener;

import io.reactivex.Observable;

public interface PluginLoader {
    void bindActivity(Activity activity);

    boolean isPluginLoaded();

    Observable<LoadPluginListener.Result> loadPlugin();

    void onExit();
}

/*
 * Puts two plugin-center views into a live-room module host and forwards lifecycle events to them.
 * attachHost builds a PluginCenterHost in container 2 and a PluginCenterContainer in container 0.
 * onShow resumes both, onHide pauses both, and onDestroy releases both before the base teardown;
 * orientation changes reach only the container. The null checks cover callbacks that arrive before
 * attachHost has created the views.
 */
package com.yy.live.module.plugincentermodule;

import android.widget.RelativeLayout;

import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.mobile.ui.plugincenter.PluginCenterContainer;
import com.yy.mobile.ui.plugincenter.PluginCenterHost;

/**
 * 插件相关处理类
 */
public class PluginCenterModule extends ELBasicModule {
    private PluginCenterContainer pluginCenterEntry;
    private PluginCenterHost pluginCenterBanner;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        pluginCenterBanner = new PluginCenterHost();
        // Container 2 is cast to RelativeLayout, so a host returning another ViewGroup type there
        // throws ClassCastException.
        pluginCenterBanner.init(activity, (RelativeLayout) host.getContainer(2));
        pluginCenterEntry = new PluginCenterContainer();
        pluginCenterEntry.attach(activity, (RelativeLayout) host.getContainer(0));
    }


    @Override
    public void onShow() {
        super.onShow();
        if (pluginCenterEntry != null) {
            pluginCenterEntry.onResume();
        }
        if (pluginCenterBanner != null) {
            pluginCenterBanner.onHostResume();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (pluginCenterEntry != null) {
            pluginCenterEntry.onPause();
        }
        if (pluginCenterBanner != null) {
            pluginCenterBanner.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        if (pluginCenterEntry != null) {
            pluginCenterEntry.detach();
        }
        if (pluginCenterBanner != null) {
            pluginCenterBanner.destroy();
        }
        super.onDestroy();
    }

    /**
     * The banner gets no orientation callback; only the entry container is told about landscape
     * changes.
     */
    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (pluginCenterEntry != null) {
            // The landscape flag is passed on as the orientation change.
            pluginCenterEntry.onOrientationChange(isLandscape);
        }
    }
}

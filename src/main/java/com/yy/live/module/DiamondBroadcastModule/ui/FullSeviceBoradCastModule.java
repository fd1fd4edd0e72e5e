/*
 * Hosts a DiamondBroadcastViewController in the host's first view group and passes lifecycle
 * events on to it. attachHost creates it once, orientation changes reach it, onHide releases its
 * views and onDestroy destroys it, each step skipped while it is null.
 */
package com.yy.live.module.DiamondBroadcastModule.ui;

import android.view.ViewGroup;

import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.ui.fullservicebroadcast.DiamondBroadcastViewController;
import com.yy.mobile.util.pref.PrefUtil;

public class FullSeviceBoradCastModule extends ELBasicModule {
    /**
     * Null until the first attachHost; every callback below checks it.
     */
    DiamondBroadcastViewController broadcastView;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        ViewGroup container = host.getViewGroup(0);
        PrefUtil.getInstance().put("openShow", " ");
        // A repeated attachHost keeps the existing controller instead of building a second one
        // over the same container.
        if (broadcastView == null) {
            broadcastView = new DiamondBroadcastViewController(activity, container);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (broadcastView != null) {
            broadcastView.onOrientationChange(isLandscape);
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        if (broadcastView != null) {
            // Only the views are released here; the controller stays, so a later orientation
            // change still reaches it.
            broadcastView.releaseViews();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastView != null) {
            broadcastView.destroy();
        }
    }
}

/*
 * Hosts a PaoSaoController in the live-room module. The first attachHost creates the controller
 * and gives it the activity, the host's fragment manager and container 0. Later orientation and
 * destroy callbacks are forwarded to it.
 */
package com.yy.live.module.paosao;

import android.view.ViewGroup;

import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;

public class PaoSaoModule extends ELBasicModule {
    private PaoSaoController controller;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        ViewGroup container = host.getContainerView(0);
        if (controller == null) {
            controller = new PaoSaoController();
            controller.attachActivity(activity);
            controller.initView(host.getFragmentManager(), container);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        // The controller is only set by attachHost, so this callback must come after it.
        controller.onVisibilityChanged(isLandscape);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
        }
    }

}

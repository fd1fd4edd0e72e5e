/*
 * Wraps an OnLineBusinessAccess view in the live-room module lifecycle. The first attachHost
 * builds the view inside the host's first container. Later show, hide, orientation and destroy
 * callbacks are forwarded to it, each only once the view exists.
 */
package com.yy.live.module.onlinebusiness;

import android.widget.RelativeLayout;

import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.mobile.ui.onlinebusiness.OnLineBusinessAccess;

public class OLBusinessModule extends ELBasicModule {
    private OnLineBusinessAccess onlineBusinessView;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // The null check stops a repeated attachHost from building a second view. The cast expects
        // container 0 to be a RelativeLayout and throws ClassCastException otherwise.
        if(onlineBusinessView == null) {
            RelativeLayout layout = (RelativeLayout) host.getContainerView(0);
            onlineBusinessView = new OnLineBusinessAccess(activity, layout, true, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onlineBusinessView != null) {
            onlineBusinessView.onHostDestroy();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (onlineBusinessView != null) {
            onlineBusinessView.setLandscape(isLandscape);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if (onlineBusinessView != null) {
            onlineBusinessView.onHostPause();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        if (onlineBusinessView != null) {
            onlineBusinessView.onHostResume();
        }
    }
}

/*
 * Hosts an ActWebViewController inside a full-size RelativeLayout added to the host's first view
 * group, and forwards orientation, show, hide and destroy events to it. attachHost has to run
 * first, because it builds the container and then the controller that is initialised with it.
 * setComponentVisibility forwards a visibility change only when its parentHash matches the host
 * activity's hash code.
 */
package com.yy.live.module.webactivity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yy.live.basic.ELAbsBehaviorComponent;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.ui.webview.ActWebViewController;
import com.yy.mobile.util.log.Logger2;

public class WebActivityModule extends ELAbsBehaviorComponent {
    private BasicModuleHost host;
    private Activity hostActivity;
    private RelativeLayout container;



    /**
     * Stays null until attachHost runs, which the null checks in the lifecycle callbacks allow
     * for.
     */
    private ActWebViewController webPresenter;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName){
        super.attachHost(host, moduleName);
        this.host = host;
        // Kept so that setComponentVisibility can compare incoming hashes with this activity.
        hostActivity =host.getFragment().getActivity();
        // The container is built before the controller because the controller is initialised with
        // it.
        initContainer();
        initPresenter();
    }

    private void initContainer() {
        // The view group at index 0 of the host receives the container, which is sized to match
        // its parent.
        ViewGroup smallContainer = moduleHost.getViewGroup(0);
        container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        smallContainer.addView(container, containerLayoutParams);

    }

    private void initPresenter() {
        webPresenter = new ActWebViewController();
        webPresenter.init(activity, container);
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        webPresenter.updateOrientation(isLandscape);
    }

    @Override
    public void onShow() {
        super.onShow();
        if(webPresenter != null){
            webPresenter.onConfigChanged();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        if(webPresenter != null){
            webPresenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webPresenter != null){
            webPresenter.destroy();
        }
    }

    @Override
    public void setComponentVisibility(int parentHash, int visibility) {
        Logger2.info("WebActivityModule", "[setComponentVisibility] context=" + parentHash + ", visibility=" + visibility,
            new Object[0]);
        // A hash of zero, or a hash from any other activity, is ignored, so only events aimed at
        // this host's activity change the web component's visibility.
        if (webPresenter != null && hostActivity != null && parentHash != 0 && hostActivity.hashCode() == parentHash) {
            webPresenter.setComponentVisibility(visibility);
        }
    }
}

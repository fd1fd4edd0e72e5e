/*
 * Hosts the in-channel promotion web view as a template component. onCreateView inflates the
 * container layout, builds an ActWebViewController and announces readiness to IWebViewClient
 * listeners. Later lifecycle and orientation callbacks are passed to the controller, each behind a
 * null check because it exists only after the view is created.
 */
package com.yy.mobile.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.webview.IWebViewClient;

/**
 * 子频道里的promotion活动webview逻辑层
 */

public class ActWebViewComponent extends Component {

    private RelativeLayout rootLayout;

    private ActWebViewController webViewController;

    public static ActWebViewComponent newInstance() {
        return new ActWebViewComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.layout_act_webiew_component, null);
        initController();
        // Sent after initController, so listeners receive true only once the layout and controller
        // exist.
        ICoreManagerBase.notifyClients(IWebViewClient.class, "hadActWebViewComponentReady", true);
        return rootLayout;
    }

    private void initController() {
        webViewController = new ActWebViewController();
        // The controller is always created, but init with the layout runs only when a context
        // exists and checkActivityValid passes.
        if (getContext() != null && checkActivityValid()) {
            webViewController.init(getContext(), rootLayout);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webViewController != null) {
            webViewController.onConfigChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webViewController != null) {
            webViewController.onResume();
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        if (webViewController != null) {
            webViewController.updateOrientation(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webViewController != null) {
            webViewController.destroy();
        }
    }
}

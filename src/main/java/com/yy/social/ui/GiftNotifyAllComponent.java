/*
 * Hosts a full-screen diamond broadcast layer. Each created view gets a fresh
 * DiamondBroadcastViewController bound to that view's root. The controller is told to release its
 * views when the component pauses, and it is destroyed when the component is destroyed.
 */
package com.yy.social.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.fullservicebroadcast.DiamondBroadcastViewController;

public class GiftNotifyAllComponent extends Component {

    private View notifyView;

    public static GiftNotifyAllComponent createInstance(){
        return new GiftNotifyAllComponent();
    }

    /**
     * Package-private and null until the first onCreateView, so each later lifecycle callback
     * checks it before use; it outlives a paused view until onDestroy or the next onCreateView
     * replaces it.
     */
    DiamondBroadcastViewController presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        notifyView = inflater.inflate(R.layout.fragment_gift_notify_all_view, container, false);
        // The controller is bound to the current root view. A controller built over an earlier
        // root view is destroyed and replaced.
        if(presenter != null) {
            presenter.destroy();
        }
        // The cast requires the inflated layout's root to be a ViewGroup; otherwise view creation
        // fails with a ClassCastException.
        presenter = new DiamondBroadcastViewController(getActivity(), (ViewGroup) notifyView);
        return notifyView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(presenter != null) {
            // Only the controller's views are released here; the controller object stays in place
            // and is destroyed in onDestroy or on the next onCreateView.
            presenter.releaseViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.destroy();
        }
    }
}

/*
 * Hosts the basketball view for guests and viewers. onCreateView inflates a container layout and
 * builds a BasketballController with argument 0. It gives the controller the activity and the
 * basketball_container view, then registers it with the plugin render API through
 * setGuestBasketballController. Pause, resume and hidden-state changes are forwarded to the
 * controller. On destroy the API's reference is cleared first, and then the controller is
 * destroyed.
 */
package com.yy.mobile.ui.happybasketball;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.api.PluginRenderApiImpl;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;

/**
 * 嘉宾端及观众加载篮球的界面
 */
public class GuestHappyBasketballComponent extends Component {

    private static final String TAG = "HappyBasketballComponent";
    private BasketballController basketballController;
    private View rootView;

    public static GuestHappyBasketballComponent newGuestInstance() {
        return new GuestHappyBasketballComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "basketball onCreateView");
        rootView = inflater.inflate(R.layout.fragment_basketball_container_layout, container, false);

        // The host component passes 1 here. The meaning of the argument is defined by
        // BasketballController.
        basketballController = new BasketballController(0);
        basketballController.attachActivity(getActivity());
        // The cast requires basketball_container to be a RelativeLayout in the inflated layout,
        // otherwise a ClassCastException is thrown.
        basketballController.init(getActivity(), (RelativeLayout) rootView.findViewById(R.id.basketball_container), savedInstanceState);
        // The API registered under BasketballApi must be a PluginRenderApiImpl for this cast to
        // succeed. If none is registered, the controller still works but is never published to the
        // API.
        PluginRenderApiImpl sPluginRenderApi = (PluginRenderApiImpl) CoreApiManager.getInstance().getApi(BasketballApi.class);
        if (sPluginRenderApi != null) {
            sPluginRenderApi.setGuestBasketballController(basketballController);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The controller is only created in onCreateView, so every forwarding method checks for
        // null.
        if (basketballController != null) {
            basketballController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (basketballController != null) {
            basketballController.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The API's hold on the controller is dropped before the controller is destroyed. The
        // false argument is the guest counterpart of the host component's true.
        PluginRenderApiImpl sPluginRenderApi = (PluginRenderApiImpl)CoreApiManager.getInstance().getApi(BasketballApi.class);
        if (sPluginRenderApi != null) {
            sPluginRenderApi.clearBasketballController(false);
        }

        if (basketballController != null) {
            basketballController.onDestroy();
        }
    }

    @Override
    public void onComponentHiddenChanged(boolean hidden) {
        super.onComponentHiddenChanged(hidden);
        if (basketballController != null) {
            basketballController.onHiddenChanged(hidden);
        }
    }
}

/*
 * Hosts the noble entrance effect. onCreateView inflates a layout, keeps the saved state, and
 * calls setupAnimation to bind a NobleLightController to the fl_noble_effect container. Visibility
 * changes are passed on to the controller and onDestroy destroys it. Pause and resume do nothing
 * beyond the base class.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.noble.NobleLightController;

/**
 * 移动端直播间的贵族进场动画布局
 */

public class MobileLiveNobleJoinAnimation extends Component {
    NobleLightController nobleEffectController;
    RelativeLayout nobleEffectLayout;
    View rootView;
    /**
     * Kept from onCreateView so that a later setupAnimation call can initialise a new controller
     * with the same saved state.
     */
    Bundle savedBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        savedBundle = savedInstanceState;
        rootView = inflater.inflate(R.layout.fragment_noble_effect_mobile_live, container, false);
        nobleEffectLayout = (RelativeLayout) rootView.findViewById(R.id.fl_noble_effect);
        setupAnimation();
        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (nobleEffectController != null) {
            nobleEffectController.dispatchVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nobleEffectController != null) {
            nobleEffectController.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Destroys any existing controller before making a new one, so repeated calls leave a single
     * live controller. getContext() is cast to Activity, so the host context must be an Activity.
     * Because nobleEffectLayout and savedBundle are set in onCreateView, this method has to be
     * called after it.
     */
    public void setupAnimation(){
        if (nobleEffectController != null) {
            nobleEffectController.destroy();
        }
        nobleEffectController = new NobleLightController();
        nobleEffectController.attach((Activity) getContext());
        nobleEffectController.init(savedBundle,nobleEffectLayout );
    }
}

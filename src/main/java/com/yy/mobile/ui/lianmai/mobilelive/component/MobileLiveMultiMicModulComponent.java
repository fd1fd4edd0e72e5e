/*
 * Hosts the decorations of the anchor's multi-mic screen: a diamond broadcast area, the rich-top
 * view, noble seats and activity medals. Each helper is created in onCreateView and released in
 * onPause or onDestroy. The rich-top view also gets the contribution list whenever the audience
 * core reports success.
 */
package com.yy.mobile.ui.lianmai.mobilelive.component;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.actMedal.ActMedalModule;
import com.yy.live.module.treasure.TreasureModule;
import com.yy.mobile.ui.actmedal.ActMedalController;
import com.yy.mobile.ui.audience.uicore.IMicAudienceClient;
import com.yy.mobile.ui.audience.uicore.MicAudienceUiCore;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.fullservicebroadcast.DiamondBroadcastViewController;
import com.yy.mobile.ui.nobleSeat.NobleSeatController;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.richtop.RichTopAccess;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

/**
 * Effect: 多人连麦主播端装饰组件
 */

public class MobileLiveMultiMicModulComponent extends Component {
    private View rootView;

    private RichTopAccess richTopAccess;

    private NobleSeatController nobleSeatView;

    private ActMedalController actMedalHelper;

    private DiamondBroadcastViewController broadcastView;

    private ActMedalModule actMedalModule;

    private TreasureModule treasureModule;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.component_multi_mic_modul, container, false);
        broadcastView = new DiamondBroadcastViewController(getContext(), (RelativeLayout) rootView.findViewById(R.id.fl_broad_cast_view));
        // richTopAccess is built only once per instance and set to null in onDestroy, so a
        // recreated view reuses it until the component is destroyed.
        if (richTopAccess == null) {
            richTopAccess = new RichTopAccess(RichTopAccess.EnvType.MULTI_MIC_OPEN_LIVE);
            richTopAccess.attachActivity(getActivity());

            richTopAccess.createView(savedInstanceState, null);
        }
        // If the audience UI is already showing, the handler runs now, so the contribution list is
        // attached without waiting for the next event.
        if (CoreFactory.getCore(MicAudienceUiCore.class).isShowing()) {
            onOnlineAudienceSuccessedNotify();
        }

        nobleSeatView = new NobleSeatController();
        nobleSeatView.init(getActivity(), getFragmentManager());

        actMedalHelper = new ActMedalController();
        actMedalHelper.start(getActivity());

        return rootView;
    }

    @CoreEvent(coreClientClass = IMicAudienceClient.class)
    public void onOnlineAudienceSuccessedNotify() {
        // Nothing is shown while the rich-top view has no root view.
        View richTopView = richTopAccess.getRootView();
        if (richTopView != null) {
            ICoreManagerBase.getCore(AuthVManager.class).showContributionList(richTopView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause only releases the broadcast views; the controller itself is destroyed in
        // onDestroy.
        if (broadcastView != null) {
            broadcastView.releaseViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastView != null) {
            broadcastView.destroy();
        }
        if (nobleSeatView != null) {
            nobleSeatView.onDispose();
        }
        if (actMedalHelper != null) {
            actMedalHelper.stop();
        }
        if (richTopAccess != null) {
            richTopAccess.destroy();
            richTopAccess = null;
        }
    }


}

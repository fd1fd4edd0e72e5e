/*
 * Hosts the basketball view when the user is the anchor. It uses the same inflate, controller and
 * lifecycle wiring as the guest component, but builds the controller with 1, registers it with
 * setHostBasketballController and clears it with true. It also handles two core events. When the
 * mobile-live client reports that basketball has stopped, any cross-channel lianmai is cancelled
 * with CO_LIVE_ENDED. Before a cross-channel stream is established in happy-basketball mode, it
 * updates the MobileLiveBehavior2 state, forces the front camera and turns the lianmai switch off.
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
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;

/**
 * 作为主播时加载篮球的界面
 */
public class HostHappyBasketballComponent extends Component {

    private static final String TAG = "HappyBasketballComponent";
    private BasketballController basketballController;
    private View rootView;

    public static HostHappyBasketballComponent newInstance() {
        return new HostHappyBasketballComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "basketball onCreateView");
        rootView = inflater.inflate(R.layout.fragment_basketball_container_layout, container, false);

        // The guest component passes 0 for the same parameter.
        basketballController = new BasketballController(1);
        basketballController.attachActivity(getActivity());
        basketballController.init(getActivity(), (RelativeLayout) rootView.findViewById(R.id.basketball_container), savedInstanceState);
        // The API must be a PluginRenderApiImpl for this cast to succeed. If it is null, the
        // controller is never published.
        PluginRenderApiImpl pluginRenderApi = (PluginRenderApiImpl) CoreApiManager.getInstance().getApi(BasketballApi.class);
        if (pluginRenderApi != null) {
            pluginRenderApi.setHostBasketballController(basketballController);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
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

        PluginRenderApiImpl pluginRenderApi = (PluginRenderApiImpl)CoreApiManager.getInstance().getApi(BasketballApi.class);
        if (pluginRenderApi != null) {
            // True here pairs with the host registration, while the guest component passes false.
            pluginRenderApi.clearBasketballController(true);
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

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onBasketballStateChanged(boolean start) {
        Logger2.info(TAG, "onBasketballStateChanged start = %b", start);
        // A start notification is only logged. Only a stop leads to the cancellation.
        if (!start) {
            Logger2.info(TAG, "onBasketballStateChanged ITransChannelLianMaiCore cancel");
            // The core returned by getCore is used without a null check.
            ICoreManagerBase.getCore(ITransChannelLianMaiCore.class)
                    .cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType.CO_LIVE_ENDED);
        }
    }

    @CoreEvent(clientClass = ILianMaiClient.class)
    public void onEstablishTransChannelStreamBefore() {
        // The mode is queried from ITransChannelLianMaiCore on each event, so streams set up
        // outside happy-basketball mode are left untouched.
        if (isHappyBasketball()) {
            Logger2.info(TAG, "onEstablishTransChannelStreamBefore isHappyBasketball");
            // The null check covers templates that lack this behavior; the behavior is then
            // fetched a second time for the call.
            if (getTemplate().getBehavior(MobileLiveBehavior2.class) != null) {
                MobileLiveBehavior2 behavior = getTemplate().getBehavior(MobileLiveBehavior2.class);
                behavior.updateState(false, false);
            }
            // switch to the front camera
            if (!YYCamera.getInstance().isCameraFront2()) {
                PrefUtil.getDefault().putBoolean(MobileLiveConstant.KEY_IS_CAMERA_FRONT, true);
                getActivity().getIntent().putExtra("is_camera_front", true);
                ICoreManagerBase.getMediaCore().switchCamera(true);
                ICoreManagerBase.getMediaCore().setMirrorMode(false);
            }
            // The lianmai core must be a LianMaiCoreExt for disableLianMai to be called. After
            // that, the switch itself is set to off. Both steps are skipped when the switch is
            // already off.
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiSwitchOn()) {
                Logger2.info(TAG, "isHappyBasketball changeLianMaiSwitch false");
                ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).disableLianMai();
                ICoreManagerBase.getCore(ILianMaiCore.class).changeLianMaiSwitch(false);
            }
        }
    }

    private boolean isHappyBasketball() {
        // The core is used without a null check.
        ITransChannelLianMaiCore core =
                ICoreManagerBase.getCore(ITransChannelLianMaiCore.class);
        return core.isHappyBasketballMode();
    }
}

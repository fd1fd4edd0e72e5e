/*
 * Hosts a common-tip view: attachHost builds the tip controller inside the host's container 0,
 * then replays whatever tip the tip core currently holds by sending it to ICommonTipClient
 * listeners. onDestroy and onVisibilityChanged only forward to that controller.
 */
package com.yy.live.module.commontip;

import android.view.ViewGroup;

import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.mobile.ui.commontip.CommonTipViewController;
import com.yy.mobile.ui.commontip.core.ICommonTipClient;
import com.yy.mobile.ui.commontip.core.CommonTipInfo;
import com.yy.mobile.ui.commontip.core.ICommonTipCore;
import com.garvato.core.ICoreManagerBase;

public class CommonTipModule extends ELBasicModule {

    private CommonTipViewController commonTip;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        ViewGroup topContainer = host.getContainer(0);

        commonTip = new CommonTipViewController(activity);
        commonTip.attach(activity);
        commonTip.initView(null, topContainer);

        // recover tip status
        CommonTipInfo commonTipInfo = ICoreManagerBase.getCore(ICommonTipCore.class).getCurrentInfo();
        // With no current tip in the core, nothing is replayed.
        if (commonTipInfo != null) {
            sendToCore(ICommonTipClient.class, "onCommonTipBroadcast", commonTipInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commonTip stays null until attachHost has run, so both callbacks check it before
        // forwarding.
        if (commonTip != null) {
            commonTip.destroy();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (commonTip != null) {
            commonTip.dispatchVisibilityChanged(isLandscape);
        }
    }
}

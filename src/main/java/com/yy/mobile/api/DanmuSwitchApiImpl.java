/*
 * Forwards the danmu on/off switch to the registered danmu view clients through the core manager's
 * notify call.
 */
package com.yy.mobile.api;

import com.yy.mobile.liveapi.danmu.DanmuSwitchApi;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.garvato.core.ICoreManagerBase;

public class DanmuSwitchApiImpl extends DanmuSwitchApi {
    @Override
    public void switchDanmu(boolean bg) {
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", bg);
    }
}

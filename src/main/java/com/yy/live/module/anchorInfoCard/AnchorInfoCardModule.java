/*
 * Opens the anchor information card as a landscape popup when an IAnchorInfoCardClient show event
 * arrives. attachHost stores the host's first view group, and the visibility and destroy callbacks
 * add nothing beyond the base class.
 */
package com.yy.live.module.anchorInfoCard;

import android.view.ViewGroup;

import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardClient;
import com.garvato.core.CoreEvent;

public class AnchorInfoCardModule extends ELBasicModule {

    private ViewGroup anchorContainer;
    private boolean cardVisible;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        anchorContainer = host.getViewGroup(0);
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @CoreEvent(clientClass = IAnchorInfoCardClient.class)
    public void onShowCard(long topsid, boolean hideMsg, String nick) {
        // All three checks must hold because show needs a live fragment manager; if any fails the
        // event is dropped with no feedback.
        if (component != null && isActivityAlive() && component.getFragmentManager() != null) {
            // The popup is shown under a fixed tag, so the fragment manager can look it up by that
            // name.
            AnchorInfoCardPopupComponent.newInstanceLandscape(topsid,hideMsg,nick).show(component.getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
        }
    }
}

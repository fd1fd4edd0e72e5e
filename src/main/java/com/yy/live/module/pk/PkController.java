package com.yy.live.module.pk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.utils.AbstractViewController;

/**
 * The PK layer of a room's gift stream: its container shows while an anchor PK runs (PkStateCore)
 * and the room is visible, and is hidden otherwise.
 */
public class PkController extends AbstractViewController {

    private RelativeLayout container;
    private boolean visible = true;

    /** @param roomType the kind of room the layer is in (1: mobile live); every room shows it alike. */
    public PkController(int roomType) {
    }

    public void init(Activity activity, RelativeLayout container, Bundle savedInstanceState) {
        this.container = container;
        updateLayer();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        this.visible = visible;
        updateLayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        ICoreManagerBase.addClient(this);
        updateLayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        ICoreManagerBase.removeClient(this);
    }

    /** A PK's start and end (PkStateCore.startPk, endPk) reach the clients as these two events. */
    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        updateLayer();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void toUnTransChannelLianMaiMode() {
        updateLayer();
    }

    private void updateLayer() {
        if (container == null) {
            return;
        }
        PkStateCore pkState = ICoreManagerBase.getCore(PkStateCore.class);
        boolean inPk = pkState != null && pkState.isPkInProgress();
        container.setVisibility(visible && inPk ? View.VISIBLE : View.GONE);
    }
}

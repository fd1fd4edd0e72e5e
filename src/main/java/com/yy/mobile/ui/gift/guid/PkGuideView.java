package com.yy.mobile.ui.gift.guid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.ui.utils.AbstractViewController;

/**
 * The tip over the gift icon that points the user to the PK first charge gift. It hides itself
 * after a few seconds.
 */
public class PkGuideView extends AbstractViewController {

    public PkGuideView() {
        autoHide = true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return GuideTips.create(getContext(), "首充PK礼物，为主播助力");
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        GuideTips.place(rootView, isLandscape);
    }

    /** Ends the guide; destroy() calls back here once the guide is marked destroyed. */
    @Override
    public void onDestroy() {
        if (!isDestroyed()) {
            destroy();
        }
    }
}

package com.yy.mobile.ui.mic;

import android.view.LayoutInflater;
import android.view.View;


/**
 * The channel's online users as the base panel shows them: no header, the default adapter.
 */
public class OnlineComponent extends AbstractOnLineComponent {

    public static OnlineComponent newInstance() {
        return new OnlineComponent();
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public OnlineInfoAdapter getAdapter() {
        return null;
    }
}

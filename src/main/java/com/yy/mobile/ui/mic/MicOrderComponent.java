package com.yy.mobile.ui.mic;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The channel's mic queue as the base panel shows it: no header, the default adapter.
 */
public class MicOrderComponent extends AbstractMicOrderComponent {

    public static MicOrderComponent newInstance() {
        return new MicOrderComponent();
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public MicOrderAdapter getAdapter() {
        return null;
    }
}

package com.yy.mobile.ui.mic.uicore;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.mobile.ui.mic.OnlineInfoAdapter;

/**
 * Same shape as MicPanelView, but its adapter is an OnlineInfoAdapter.
 */
public interface MicPanelLayout {
    View createView(LayoutInflater layoutInflater);

    void release();

    OnlineInfoAdapter getAdapter();
}

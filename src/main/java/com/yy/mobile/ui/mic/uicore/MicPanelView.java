/*
 * Contract for a mic panel: builds its view from an inflater, can be released, and exposes a
 * MicOrderAdapter.
 */
package com.yy.mobile.ui.mic.uicore;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.mobile.ui.mic.MicOrderAdapter;

public interface MicPanelView {
    View createView(LayoutInflater layoutInflater);

    void release();

    MicOrderAdapter getAdapter();
}

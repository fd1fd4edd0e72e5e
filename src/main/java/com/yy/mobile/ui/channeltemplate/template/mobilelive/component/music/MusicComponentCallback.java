/*
 * Declares what a music popup host provides: search start and reset hooks, its PopupComponent, and
 * a header view built from a LayoutInflater.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.view.LayoutInflater;
import android.view.View;

import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;

public interface MusicComponentCallback {
    void startSearch();
    void onSearchReset();
    PopupComponent getPopupComponent();
    View createHeaderView(LayoutInflater layoutInflater);
}

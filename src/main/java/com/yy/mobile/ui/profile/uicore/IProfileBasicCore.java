package com.yy.mobile.ui.profile.uicore;

import com.garvato.core.IBaseCore;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public interface IProfileBasicCore extends IBaseCore {
    void setOnSetAuthVListener(IProfileBasicCore.OnSetAuthVListener listener);

    void updateAuthVIcon(long uid, ImageView view);

    void setPersonalRedDotVisible(boolean isVisible);

    boolean isExpandBusinessShown();

    ViewGroup getExpandBusinessLayout();

    void clearExpandBusinessLayout();

    void setPriorityToInsertFragmentContent(boolean priority);

    boolean isPriorityToInsertFragmentContent();

    void addFragmentContent(int tabId, Class<? extends Fragment> fragmentClass, ISetArguments argumentSetter, View view, boolean defaultSelected);

    void hidePersonalPageComponent(View componentContainer);

    /** Told to show the authentication badge of a user in an image view. */
    interface OnSetAuthVListener {
        void onAuthVChanged(long uid, ImageView imgView);
    }
}

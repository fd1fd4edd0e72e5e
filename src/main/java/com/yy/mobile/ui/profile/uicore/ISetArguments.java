package com.yy.mobile.ui.profile.uicore;

import android.support.v4.app.Fragment;

/**
 * Gives a tab's fragment its arguments when the personal page builds it.
 */
public interface ISetArguments {
    void setArguments(Fragment fragment);
}

package com.garvato.core.mic.uicore;

import android.support.v4.app.Fragment;

/**
 * A component that shows the channel's online list in a page of the mic panel.
 */
public interface OnlineProvider {
    Fragment getOnlineFragment();
}

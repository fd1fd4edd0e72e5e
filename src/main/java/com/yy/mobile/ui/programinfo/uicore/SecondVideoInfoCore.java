package com.yy.mobile.ui.programinfo.uicore;

import android.widget.RelativeLayout;

import com.garvato.core.AbstractBaseCore;

/**
 * Where the second video's info bar goes, when the room has measured it; null until then.
 */
public class SecondVideoInfoCore extends AbstractBaseCore {

    private RelativeLayout.LayoutParams layoutParams;
    private boolean landscape;

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public boolean isLandscape() {
        return landscape;
    }
}

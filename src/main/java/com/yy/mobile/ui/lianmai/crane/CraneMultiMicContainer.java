/*
 * Reuses the multi-mic container with its own layout resource and makes the first-enter tip,
 * preview video placement, click handling and per-index layout reset do nothing.
 */
package com.yy.mobile.ui.lianmai.crane;

import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.behavior.IComponentLoadBehavior;
import com.yy.mobile.ui.lianmai.mobilelive.MobileLiveMultiMicContainer;

/**
 * crane 麦上连麦 Container
 */
public class CraneMultiMicContainer extends MobileLiveMultiMicContainer implements IComponentLoadBehavior {
    private static final String TAG = "CraneMultiMicContainer";

    @Override
    protected int getLayoutResId() {
        return R.layout.crane_multi_mic_container;
    }

    @Override
    protected void showFirstEnterTip() {
    }

    @Override
    protected void applyPreviewVideoLayout(int uid, int index, int l, int t, int width, int height) {

    }

    /**
     * Clicks on any view using this listener have no effect.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void resetVideoLayoutByMode(int index) {

    }

}

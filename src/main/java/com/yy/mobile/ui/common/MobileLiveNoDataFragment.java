package com.yy.mobile.ui.common;

/**
 * The status page of a replay list with nothing in it.
 */
public class MobileLiveNoDataFragment extends AbsStatusFragment {

    @Override
    protected CharSequence getDefaultTip() {
        return "暂无回放";
    }
}

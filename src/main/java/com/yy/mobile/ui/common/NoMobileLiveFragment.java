package com.yy.mobile.ui.common;

/**
 * The status page of a list with no live shows.
 */
public class NoMobileLiveFragment extends AbsStatusFragment {

    public static NoMobileLiveFragment newInstance() {
        return new NoMobileLiveFragment();
    }

    @Override
    protected CharSequence getDefaultTip() {
        return "暂无直播";
    }
}

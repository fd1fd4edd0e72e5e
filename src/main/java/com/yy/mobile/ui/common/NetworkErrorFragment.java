package com.yy.mobile.ui.common;

/**
 * The status page shown without a network; a click loads again.
 */
public class NetworkErrorFragment extends AbsStatusFragment {

    public static NetworkErrorFragment newInstance() {
        return new NetworkErrorFragment();
    }

    @Override
    protected CharSequence getDefaultTip() {
        return "网络不给力，点击重试";
    }
}

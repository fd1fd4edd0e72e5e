package com.yy.mobile.ui.common;

/**
 * The status page of a load that found nothing.
 */
public class NoDataFragment extends AbsStatusFragment {

    public static NoDataFragment newInstance() {
        return new NoDataFragment();
    }

    public static NoDataFragment newInstanceWithTip(int tip, String text) {
        NoDataFragment fragment = new NoDataFragment();
        fragment.setArguments(arguments(tip, 0, text));
        return fragment;
    }

    @Override
    protected CharSequence getDefaultTip() {
        return "暂无数据";
    }
}

package com.yy.mobile.ui.common;

/**
 * The status page of a failed load; a click loads again.
 */
public class ReloadFragment extends AbsStatusFragment {

    public static ReloadFragment newInstance(int tip, int icon) {
        ReloadFragment fragment = new ReloadFragment();
        fragment.setArguments(arguments(tip, icon, null));
        return fragment;
    }

    @Override
    protected CharSequence getDefaultTip() {
        return "加载失败，点击重试";
    }
}

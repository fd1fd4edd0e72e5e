package com.yy.mobile.ui.common;

/**
 * The loading status page.
 */
public class LoadingFragment extends AbsStatusFragment {

    public static LoadingFragment newInstance(int tip, int icon) {
        LoadingFragment fragment = new LoadingFragment();
        fragment.setArguments(arguments(tip, icon, null));
        return fragment;
    }

    @Override
    protected CharSequence getDefaultTip() {
        return "加载中…";
    }

    @Override
    protected boolean showsProgress() {
        return true;
    }
}

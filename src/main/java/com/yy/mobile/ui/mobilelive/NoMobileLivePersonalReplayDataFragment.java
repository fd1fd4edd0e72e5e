package com.yy.mobile.ui.mobilelive;

import com.yy.mobile.ui.common.AbsStatusFragment;

/**
 * The status page of a user's replay list that holds no replay.
 */
public class NoMobileLivePersonalReplayDataFragment extends AbsStatusFragment {

    private static final String ARG_CURRENT_USER = "is_current_user";

    public static NoMobileLivePersonalReplayDataFragment newInstance(long uid, boolean isCurrentUser) {
        NoMobileLivePersonalReplayDataFragment fragment = new NoMobileLivePersonalReplayDataFragment();
        fragment.setArguments(arguments(0, 0, null));
        fragment.getArguments().putBoolean(ARG_CURRENT_USER, isCurrentUser);
        return fragment;
    }

    @Override
    protected CharSequence getDefaultTip() {
        return getArguments() != null && getArguments().getBoolean(ARG_CURRENT_USER) ? "你还没有回放" : "暂无回放";
    }
}

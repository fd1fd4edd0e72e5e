package com.yy.mobile.ui.basicfunction.livenotice.uicore;

import android.support.v4.app.DialogFragment;

/** What a room finds of its live-push list: the popup to show. */
public interface ILiveNoticeBehavior {
    DialogFragment getComponent();
}

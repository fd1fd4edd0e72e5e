package com.yy.mobile.ui.startask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The knight-task effects the host shows over its pages (LivePluginCore.createTaskManager): started with the page's
 * view, driven by its life and by the host's tab changes.
 */
public interface AbsTaskManager {
    void initTaskEffect(Context context, RelativeLayout viewGroup, View view);

    void onPause();

    void onResume();

    void onDestroy();

    void onTagChanged(String tag);
}

package com.yy.mobile.ui.common;

import android.view.View;

/**
 * A status page (loading, reload, no data) whose click asks its host to load again.
 */
public interface IStatusFragment {

    void setLoadListener(View.OnClickListener listener);
}

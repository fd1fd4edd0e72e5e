package com.yy.mobile.ui.basicfunction.report;

import android.app.Activity;

import com.garvato.core.ICoreManagerBase;

/**
 * A helper of a room screen (report, share) bound to its activity. It receives core events from
 * construction until detach.
 */
public abstract class BaseModule {

    private Activity activity;

    public BaseModule(Activity activity) {
        this.activity = activity;
        ICoreManagerBase.addClient(this);
    }

    public Activity getActivity() {
        return activity;
    }

    protected boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void detach() {
        ICoreManagerBase.removeClient(this);
        activity = null;
    }
}

/*
 * Supplies the concrete live-push component built on AbstractBasicLivePushComponent, which owns
 * the view setup. It adds the list adapter, an empty refresh step and itself as the dialog
 * fragment required by ILiveNoticeBehavior.
 */
package com.yy.mobile.ui.basefunction;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.ui.basicfunction.livenotice.AbstractBasicLivePushComponent;
import com.yy.mobile.ui.basicfunction.livenotice.LivePushAdapter;
import com.yy.mobile.ui.basicfunction.livenotice.uicore.ILiveNoticeBehavior;

public  class        BasicLivePushComponent extends AbstractBasicLivePushComponent implements ILiveNoticeBehavior {

    public static BasicLivePushComponent newInstance() {
        return new BasicLivePushComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Has no body, so a refresh request leaves the list as it is.
     */
    @Override
    public void refreshList() {
    }

    @Override
    public LivePushAdapter createAdapter() {
        // Uses the child fragment manager so any fragments the adapter creates are nested under
        // this component.
        return new LivePushAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public DialogFragment getComponent() {
        // Returns this instance as the dialog fragment behind the notice behavior.
        return this;
    }

}

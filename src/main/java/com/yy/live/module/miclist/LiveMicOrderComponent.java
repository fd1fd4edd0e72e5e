/*
 * Mic order component that is itself a fragment, leaving view building and lifecycle work to
 * AbstractMicOrderComponent. It supplies only the adapter and itself as the fragment to show.
 */
package com.yy.live.module.miclist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.ui.mic.AbstractMicOrderComponent;
import com.yy.mobile.ui.mic.MicOrderAdapter;
import com.garvato.core.mic.uicore.IMicOrderClient;

/**
 * Mic order panel used as a fragment; its adapter comes from getAdapter.
 */
public class LiveMicOrderComponent extends AbstractMicOrderComponent implements IMicOrderClient {
    public final static String TAG = LiveMicOrderComponent.class.getSimpleName();

    public static LiveMicOrderComponent newInstance() {
        return new LiveMicOrderComponent();
    }

    public LiveMicOrderComponent() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void release() {

    }

    @Override
    public MicOrderAdapter getAdapter() {
        // Each call builds a new MicListAdapter from this fragment's child fragment manager and
        // its activity, so callers get a distinct instance every time.
        return new MicListAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public Fragment getMicOrderFragment() {
        // The component is its own fragment, so the base class can place it directly.
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

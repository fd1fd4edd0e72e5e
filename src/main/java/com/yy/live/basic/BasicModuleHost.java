package com.yy.live.basic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;

/**
 * What a live module is given by the component hosting it: that fragment, its saved state and
 * the container views, by slot, that the module puts its views into.
 */
public class BasicModuleHost {

    private Fragment fragment;
    private Bundle savedState;
    private SparseArrayCompat<ViewGroup> containers = new SparseArrayCompat<>();

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Fragment getHostFragment() {
        return fragment;
    }

    /**
     * The hosting fragment when it is a component, else null.
     */
    public Component getComponent() {
        return fragment instanceof Component ? (Component) fragment : null;
    }

    public void setSavedState(Bundle savedState) {
        this.savedState = savedState;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public void setContainers(SparseArrayCompat<ViewGroup> containers) {
        this.containers = containers;
    }

    /**
     * @return null when the host has no container in the slot.
     */
    public ViewGroup getContainer(int slot) {
        return containers.get(slot);
    }

    public ViewGroup getContainerView(int slot) {
        return getContainer(slot);
    }

    public ViewGroup getViewGroup(int slot) {
        return getContainer(slot);
    }

    /**
     * The view of the hosting fragment.
     */
    public View getHostView() {
        return fragment == null ? null : fragment.getView();
    }

    public Context getHostContext() {
        return fragment == null ? null : fragment.getActivity();
    }

    public FragmentManager getFragmentManager() {
        return fragment == null ? null : fragment.getChildFragmentManager();
    }

    public Bundle getArguments() {
        return fragment == null ? null : fragment.getArguments();
    }
}

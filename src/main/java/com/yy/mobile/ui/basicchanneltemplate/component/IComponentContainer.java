package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import java.util.List;

/**
 * A component holding other components, keyed by the id of the container view each goes into.
 */
public interface IComponentContainer {

    default void registerComponents(SparseArray<IComponent> components) {
    }

    default boolean shouldRecreateFragments() {
        return false;
    }

    default void attachComponents(FragmentManager fragmentManager, SparseArray<IComponent> components) {
    }

    default List<IComponent> getIncludeComponents() {
        return null;
    }
}

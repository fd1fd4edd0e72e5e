/*
 * Contract for a keyed group of components that can be read and combined with another such group
 * by int key, each result returned as a sparse array.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.componentset;

import android.util.SparseArray;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

public interface ComponentSet {
    SparseArray<IComponent> getComponents();

    SparseArray<IComponent> union(ComponentSet componentSet);

    SparseArray<IComponent> intersect(ComponentSet componentSet);

    SparseArray<IComponent> subtract(ComponentSet componentSet);

    SparseArray<IComponent> removeFrom(ComponentSet componentSet);
}

/*
 * Holds one int-keyed sparse array of components, built once by the subclass, and combines it with
 * another ComponentSet by key. union, intersect and subtract each build a new array, while
 * removeFrom edits the other set's array in place and returns it.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.componentset;

import android.util.SparseArray;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

public abstract class AbstractComponentSet implements ComponentSet {
    protected SparseArray<IComponent> components;

    /**
     * createComponents runs inside this constructor, so a subclass's own field initializers have
     * not yet run when it is called.
     */
    public AbstractComponentSet() {
        components = createComponents();
    }

    @Override
    public SparseArray<IComponent> getComponents() {
        return components;
    }

    /**
     * Starts from a copy of this set and puts every entry of the other, so on a shared key the
     * other set's component wins; if the other array is null, the result is just the copy.
     */
    @Override
    public SparseArray<IComponent> union(ComponentSet componentSet) {
        SparseArray<IComponent> hillComponents = componentSet.getComponents();
        SparseArray<IComponent> result = components.clone();
        if (hillComponents != null) {
            for (int i = 0; i < hillComponents.size(); i++) {
                IComponent component = hillComponents.valueAt(i);
                result.put(hillComponents.keyAt(i), component);
            }
        }

        return result;
    }

    /**
     * Keeps keys present in both, with this set's component for each; e.g. this {1:a, 2:b} and
     * other {2:c, 3:d} give {2:b}.
     */
    @Override
    public SparseArray<IComponent> intersect(ComponentSet componentSet) {
        SparseArray<IComponent> hillComponents = componentSet.getComponents();
        SparseArray<IComponent> result = new SparseArray<>();
        if (hillComponents != null) {
            for (int i = 0; i < hillComponents.size(); i++) {
                IComponent component = components.get(hillComponents.keyAt(i));
                if (component != null) {
                    result.put(hillComponents.keyAt(i), component);
                }
            }
        }
        return result;
    }

    @Override
    public SparseArray<IComponent> subtract(ComponentSet componentSet) {
        SparseArray<IComponent> hillComponents = componentSet.getComponents();
        SparseArray<IComponent> result = components.clone();
        if (hillComponents != null) {
            for (int i = 0; i < hillComponents.size(); i++) {
                result.remove(hillComponents.keyAt(i));
            }
        }

        return result;
    }

    /**
     * Unlike subtract, deletes this set's keys from the other set's own array and returns that
     * same array, or null if it had none.
     */
    @Override
    public SparseArray<IComponent> removeFrom(ComponentSet componentSet) {
        SparseArray<IComponent> hillComponents = componentSet.getComponents();
        if (hillComponents != null) {
            for (int i = 0; i < components.size(); i++) {
                hillComponents.remove(components.keyAt(i));
            }
        }

        return hillComponents;
    }


    abstract
    SparseArray<IComponent> createComponents();
}

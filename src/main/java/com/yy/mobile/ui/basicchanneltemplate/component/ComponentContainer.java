package com.yy.mobile.ui.basicchanneltemplate.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import com.yy.mobile.ui.basicchanneltemplate.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the components of a template, each keyed by the id of the container view inside this
 * fragment's view that it goes into, and commits them once that view exists. It is the component
 * manager its components find each other through.
 */
public class ComponentContainer extends Component implements IComponentContainer {

    private SparseArray<IComponent> components = new SparseArray<>();
    private boolean viewCreated;

    public boolean isOverlay() {
        return false;
    }

    public void setComponents(SparseArray<? extends IComponent> components) {
        this.components = new SparseArray<>();
        for (int i = 0; i < components.size(); i++) {
            this.components.put(components.keyAt(i), components.valueAt(i));
        }
    }

    /**
     * Binds this container and its components to the template.
     */
    public void init(Template template) {
        setTemplate(template);
        for (int i = 0; i < components.size(); i++) {
            bind(components.valueAt(i));
        }
    }

    private void bind(IComponent component) {
        component.setTemplate(getTemplate());
        if (component instanceof Component) {
            ((Component) component).setComponentManager(this);
        } else if (component instanceof PopupComponent) {
            ((PopupComponent) component).setComponentManager(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        attachComponents(getChildFragmentManager(), components);
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void attachComponents(FragmentManager fm, SparseArray<IComponent> components) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < components.size(); i++) {
            commit(ft, components.keyAt(i), components.valueAt(i));
        }
        ft.commitAllowingStateLoss();
    }

    private void commit(FragmentTransaction ft, int containerId, IComponent component) {
        Fragment fragment = component.getFragment();
        if (fragment == null) {
            return;
        }
        if (component.isInitHidden()) {
            // Only a resource id (non-zero top byte) names a view; other ids hold no view.
            if ((containerId >>> 24) != 0) {
                ft.detach(fragment).add(containerId, fragment, component.getClass().getSimpleName());
            }
        } else {
            ft.replace(containerId, fragment, component.getClass().getSimpleName());
        }
    }

    public List<IComponent> getComponents() {
        List<IComponent> list = new ArrayList<>();
        for (int i = 0; i < components.size(); i++) {
            list.add(components.valueAt(i));
        }
        return list;
    }

    /**
     * The first component that is an instance of the class, or null.
     */
    public <T> T getComponent(Class<T> clazz) {
        for (int i = 0; i < components.size(); i++) {
            if (clazz.isInstance(components.valueAt(i))) {
                return clazz.cast(components.valueAt(i));
            }
        }
        return null;
    }

    public <T> T findComponent(Class<T> clazz) {
        return getComponent(clazz);
    }

    /**
     * The first component offering the behavior interface, or null.
     */
    public <T> T getBehavior(Class<T> behavior) {
        return getComponent(behavior);
    }

    /**
     * Puts the components into their containers, replacing what each container held.
     */
    public void addComponents(SparseArray<? extends IComponent> added) {
        FragmentTransaction ft = viewCreated ? getChildFragmentManager().beginTransaction() : null;
        for (int i = 0; i < added.size(); i++) {
            IComponent component = added.valueAt(i);
            components.put(added.keyAt(i), component);
            bind(component);
            if (ft != null) {
                commit(ft, added.keyAt(i), component);
            }
        }
        if (ft != null) {
            ft.commitAllowingStateLoss();
        }
    }

    public void updateComponents(SparseArray<? extends IComponent> updated) {
        addComponents(updated);
    }

    public void removeComponent(int containerId) {
        IComponent component = components.get(containerId);
        components.remove(containerId);
        if (component != null && component.getFragment() != null && component.getFragment().isAdded()) {
            getChildFragmentManager().beginTransaction().remove(component.getFragment()).commitAllowingStateLoss();
        }
    }

    public void onFullScreenChanged(boolean isFullScreen) {
    }
}

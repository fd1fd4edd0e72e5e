package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentRoot;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.List;
import java.util.Map;

/**
 * A template root whose components are known by name: each name stands for the view id of the container the
 * component goes into (getComponentIdMap), so components can be added, removed, replaced and shown by name.
 */
public abstract class ChannelTemplateBase implements ComponentRoot {

    /** The component that asked for the next refresh. */
    private String source;

    public abstract ComponentContainer getComponentContainer();

    public abstract Map<String, Integer> getComponentIdMap();

    public ComponentContainer getComponentManager() {
        return getComponentContainer();
    }

    public List<IComponent> getComponentList() {
        return getComponentContainer().getComponents();
    }

    public int getComponentId(String name) {
        return getComponentIdMap().get(name);
    }

    public void addComponent(String name, IComponent component) {
        SparseArray<IComponent> added = new SparseArray<>();
        added.put(getComponentId(name), component);
        getComponentContainer().addComponents(added);
    }

    public void removeComponent(String name) {
        Integer containerId = getComponentIdMap().get(name);
        if (containerId != null) {
            getComponentContainer().removeComponent(containerId);
        }
    }

    /** Puts the component under the name into another container; the name then stands for that container. */
    public void replaceComponent(String name, IComponent component, int containerId) {
        removeComponent(name);
        getComponentIdMap().put(name, containerId);
        addComponent(name, component);
    }

    /** The component placed in the name's container, or null. */
    public IComponent getComponent(String name) {
        Integer containerId = getComponentIdMap().get(name);
        if (containerId != null) {
            for (IComponent component : getComponentList()) {
                Fragment fragment = component.getFragment();
                if (fragment != null && fragment.isAdded() && fragment.getId() == containerId) {
                    return component;
                }
            }
        }
        return null;
    }

    public void setComponentVisible(String name, boolean visible) {
        IComponent component = getComponent(name);
        if (component instanceof Component) {
            if (visible) {
                ((Component) component).show();
            } else {
                ((Component) component).hideSelf();
            }
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public Fragment getFragment() {
        return getComponentContainer();
    }

    @Override
    public List<IComponent> getComponents() {
        return getComponentList();
    }
}

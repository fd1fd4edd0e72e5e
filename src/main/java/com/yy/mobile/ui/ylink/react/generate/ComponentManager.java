/*
 * Resolves components through a ComponentRegistry and memoizes two lookups: the wrapper for each
 * component class, and the component class list for each business model class. get asks getWrapper
 * for the class's wrapper and has it build an instance, with Bundle args or with null.
 * getComponents and getWrapper read their cache first and fall back to the registry on a miss. A
 * null from the registry becomes a RuntimeException and is never cached. register and
 * getBusinessClass pass straight through to the registry.
 */
package com.yy.mobile.ui.ylink.react.generate;

import android.content.Context;
import android.os.Bundle;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentManager {
    public Context context;
    private final ComponentRegistry registry;
    private final ConcurrentHashMap<Class<? extends IComponent>, ComponentWrapper> wrapperCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Class<? extends BusinessModel>, List<Class<? extends IComponent>>> componentListCache = new ConcurrentHashMap<>();

    public ComponentManager(Context context, ComponentRegistry registry) {
        this.context = context;
        this.registry = registry;
    }

    public <T extends IComponent> T get(final Class<T> componentClass) {
        return this.getWrapper(componentClass).createComponent(null);
    }

    public <T extends IComponent> T get(final Class<T> componentClass, final Bundle args) {
        return this.getWrapper(componentClass).createComponent(args);
    }

    public List<Class<? extends IComponent>> getComponents(Class<? extends BusinessModel> businessModel) {
        List<Class<? extends IComponent>> c = componentListCache.get(businessModel);
        if (c == null) {
            c = loadComponents(businessModel);

            if (c == null) {
                throw new RuntimeException("Component is not used properly, type:" + businessModel);
            }

            // The cached list is the registry's own list object. Components added later through
            // register for this business therefore show up here without clearing the cache.
            componentListCache.put(businessModel, c);
        }
        return c;
    }

    public <T extends IComponent> ComponentWrapper<T> getWrapper(final Class<T> componentClass) {
        ComponentWrapper<T> wrapper = wrapperCache.get(componentClass);

        if (wrapper == null) {
            wrapper = createWrapper(componentClass);
            if (wrapper == null) {
                throw new RuntimeException("Component is not used properly, type:" + componentClass.getSimpleName());
            }
            // From here on this exact wrapper is returned for the class, even if register later
            // stores a different wrapper in the registry. A wrapper that the registry builds by
            // reflection is therefore made once per manager, not once per call.
            wrapperCache.put(componentClass, wrapper);
        }

        return wrapper;
    }

    public void register(String from, Class<? extends IComponent> componentClass, int type) {
        registry.registerComponent(from, componentClass, type);
    }

    public Class<? extends BusinessModel> getBusinessClass(String businessName) {
        return registry.getBusinessClass(businessName);
    }

    private <T extends IComponent> ComponentWrapper<T> createWrapper(final Class<T> componentClass) {
        return registry.createWrapper(componentClass);
    }

    private List<Class<? extends IComponent>> getComponentsByName(String name) {
        return registry.getComponentsByName(name);
    }

    private List<Class<? extends IComponent>> loadComponents(final Class<? extends BusinessModel> businessModel) {
        return registry.getComponents(businessModel);
    }
}

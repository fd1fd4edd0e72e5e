/*
 * Holds the lookup tables that subclasses fill in initComponents: business name to business model
 * class, business class to its component classes, and component class to either a wrapper class or
 * a ready wrapper instance. createWrapper checks the wrapper class table before the instance
 * table. registerComponent adds a component at runtime by extending a business's list and storing
 * or updating a ComponentWrapperImpl.
 */
package com.yy.mobile.ui.ylink.react.generate;

import com.duowan.mobile.entlive.annotation.BussniessId;
import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ComponentRegistry {
    protected Map<String, Class<? extends BusinessModel>> nameToBusinessClass = new HashMap<>();
    protected Map<Class<? extends BusinessModel>, List<Class<? extends IComponent>>> businessToComponentClasses = new HashMap<>();
    protected Map<Class<? extends IComponent>, Class<? extends ComponentWrapper>> componentToWrapperClass = new HashMap<>();
    protected Map<Class<? extends IComponent>, ComponentWrapper> componentToWrapper = new HashMap<>();

    public ComponentRegistry() {
        // initComponents runs inside this base constructor, after these maps exist but before any
        // subclass field initializers. A subclass cannot rely on its own fields there.
        initComponents();
    }

    protected abstract void initComponents();

    public final <T extends IComponent> ComponentWrapper<T> createWrapper(final Class<T> componentClass) {
        final Class<? extends ComponentWrapper> wrapperClass = componentToWrapperClass.get(componentClass);
        ComponentWrapper wrapper = null;
        try {
            if (wrapperClass != null) {
                // A registered wrapper class wins, and each call makes a fresh instance through
                // its no-arg constructor. The fallback returns the same stored instance every
                // time. Any exception is swallowed, and the return in finally then yields null, as
                // it also does when neither table knows the class.
                wrapper = wrapperClass.newInstance();
            } else {
                wrapper = componentToWrapper.get(componentClass);
            }
        } catch (Exception e) {
        } finally {
            return wrapper;
        }
    }

    public Set<Class<? extends IComponent>> getComponentClasses() {
        // Covers only classes that have a wrapper class. Components added through
        // registerComponent go into componentToWrapper and are not in this set.
        return componentToWrapperClass.keySet();
    }

    public List<Class<? extends IComponent>> getComponentsByName(String name) {
        Class<? extends BusinessModel> clz = nameToBusinessClass.get(name);
        return businessToComponentClasses.get(clz);
    }

    public void registerComponent(String from, Class<? extends IComponent> componentClass, int type) {
        List<Class<? extends IComponent>> cs = getComponentsByName(from);

        // An unknown name, or a business without a list, leaves cs null and throws
        // NullPointerException here. A class already in the list is skipped entirely, so its
        // wrapper is neither created nor updated.
        if (!cs.contains(componentClass)) {
            cs.add(componentClass);
            ComponentWrapper componentWrapper = componentToWrapper.get(componentClass);
            if (componentWrapper instanceof ComponentWrapperImpl) {
                ((ComponentWrapperImpl)componentWrapper).updateBusiness(nameToBusinessClass.get(from), type);
            } else {
                ComponentWrapperImpl wrapper = new ComponentWrapperImpl(componentClass, nameToBusinessClass.get(from) , type);
                componentToWrapper.put(componentClass, wrapper);
            }
        }

    }

    public Class<? extends BusinessModel> getBusinessClass(String businessName) {
        return nameToBusinessClass.get(businessName);
    }

    public List<Class<? extends IComponent>> getComponents(Class<? extends BusinessModel> businessModel) {
        return businessToComponentClasses.get(businessModel);
    }

    public String getBusinessId(Class<? extends BusinessModel> businessModel) {
        // Throws NullPointerException if the class lacks the BussniessId annotation, because
        // getAnnotation then returns null.
        return businessModel.getAnnotation(BussniessId.class).businessId();
    }
}

/*
 * Gives static access to one shared ComponentManager for looking up wrappers, creating components
 * and listing the component classes of a config. init must run first: every method except release
 * and getWrapper throws UnsupportedOperationException until it does, and each of them passes its
 * call to the manager.
 */
package com.yy.mobile.ui.ylink.react.generate;

import android.content.Context;
import android.os.Bundle;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.List;

/**
 * 类似一个管理类似的工厂，来管理组建
 */
public class ComponentFactory {
    /**
     * Replaced by each init call and cleared only by release.
     */
    private static ComponentManager registry = null;

    /**
     * 初始化
     */
    public static void init(Context context, ComponentRegistry reg) {
        registry = new ComponentManager(context, reg);
    }

    public static void release(Context context) {
        // Release clears the manager only for the context that created it, so an older owner
        // cannot clear a newer manager.
        if (registry != null && context == registry.context) {
            registry = null;
        }
    }

    public static <T extends IComponent> ComponentWrapper<T> getWrapper(Class<T> tClazz) {
        // A class with no registered wrapper causes a RuntimeException that names the class.
        ComponentWrapper<T> wrapper = registry.getWrapper(tClazz);
        if (wrapper == null) {
            throw new RuntimeException("Component wrapper of class:" + tClazz.getSimpleName() + " missing.");
        }
        return wrapper;
    }

    public static <T extends IComponent> T createComponent(Class<T> tClazz, Bundle params) {
        if (registry == null) {
            throw new UnsupportedOperationException("call Components.init().");
        }
        return registry.get(tClazz, params);
    }

    /**
     * 获取对应组件
     *
     * @param tClazz 组件类
     * @return 组件
     */
    public static <T extends IComponent> T getComponent(Class<T> tClazz) {
        if (registry == null) {
            throw new UnsupportedOperationException("call Components.init().");
        }
        return registry.get(tClazz);
    }

    public static List<Class<? extends IComponent>> getComponentClasses(Class<? extends BusinessModel> configClass) {
        if (registry == null) {
            throw new UnsupportedOperationException("call Components.init().");
        }
        return registry.getComponents(configClass);
    }

    public static Class<? extends BusinessModel> getConfigClass(String configName) {
        if (registry == null) {
            throw new UnsupportedOperationException("call Components.init().");
        }
        return registry.getBusinessClass(configName);
    }

    /**
     * Adds a component class to a config at the given layer in the shared manager.
     */
    public static void registerComponent(String config, Class<? extends IComponent> clazz, int layer) {
        if (registry == null) {
            throw new UnsupportedOperationException("call Components.init().");
        }
        registry.register(config, clazz, layer);
    }
}

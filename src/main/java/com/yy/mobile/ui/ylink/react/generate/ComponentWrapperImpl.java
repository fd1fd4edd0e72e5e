package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a component class added to a room kind at run time: it is built by its no-argument
 * constructor and goes into the container view id it was added with, in the last layer.
 */
public class ComponentWrapperImpl<T extends IComponent> implements ComponentWrapper<T> {

    static final int LAYER = 500;

    private final Class<T> componentClass;
    private final Map<Class<? extends BusinessModel>, Integer> resIds = new HashMap<>();

    public ComponentWrapperImpl(Class<T> componentClass, Class<? extends BusinessModel> business, int resId) {
        this.componentClass = componentClass;
        updateBusiness(business, resId);
    }

    public void updateBusiness(Class<? extends BusinessModel> business, int resId) {
        resIds.put(business, resId);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public int getLayer(Class<? extends BusinessModel> clz) {
        return LAYER;
    }

    @Override
    public int getResId(Class<? extends BusinessModel> clz) {
        Integer resId = resIds.get(clz);
        return resId == null ? -1 : resId;
    }

    @Override
    public Bundle getArguments(Class<? extends BusinessModel> clz) {
        return null;
    }

    @Override
    public T createComponent(Bundle params) {
        try {
            T component = componentClass.newInstance();
            if (params != null && component instanceof Fragment) {
                ((Fragment) component).setArguments(params);
            }
            return component;
        } catch (Exception e) {
            throw new RuntimeException("Component " + componentClass.getSimpleName() + " can't be created.", e);
        }
    }

    @Override
    public T newComponent() {
        return createComponent(null);
    }
}

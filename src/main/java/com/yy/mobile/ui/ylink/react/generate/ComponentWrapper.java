/*
 * Describes how the factory builds one component class, with the layer, container id and arguments
 * chosen per config class.
 */
package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;

import com.duowan.mobile.entlive.domain.BusinessModel;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

/**
 * 组件的包装器，子类中实现{@link #createComponent(Bundle)}用来创建与组件相关的组件对象.
 */
public interface ComponentWrapper<T extends IComponent> {

    /**
     * 是否缓存.
     */
    boolean isCacheable();

    /**
     * The layer that AbstractComponentContainer uses to group components for loading.
     */
    int getLayer(Class<? extends BusinessModel> clz);

    int getResId(Class<? extends BusinessModel> clz);

    Bundle getArguments(Class<? extends BusinessModel> clz);

    /**
     * 获取子类，具体实例
     *
     * @param params 参数
     */
    T createComponent(Bundle params);

    /**
     * 创建一个新的组件.
     */
    T newComponent();
}

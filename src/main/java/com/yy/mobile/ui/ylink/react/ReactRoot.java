package com.yy.mobile.ui.ylink.react;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * 响应顶层接口.
 */
public interface ReactRoot extends Comparable {
    /**
     * 获取当前响应顶层绑定的持有者.
     */
    ReactRootHolder getHolder();

    /**
     * 设置当前响应顶层的绑定持有者.
     */
    void setHolder(ReactRootHolder holder);

    /**
     * 获取Fragment.
     */
    Fragment getFragment();

    /**
     * 获取当前Root绑定的组件列表.
     */
    List<ReactComponent> getComponents();

    /**
     * 根据组件类型在当前Root绑定的组件列表中查找指定的组件
     */
    <T extends ReactComponent> T findComponent(final Class<T> clazz);
}

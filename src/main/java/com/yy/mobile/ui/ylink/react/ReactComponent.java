package com.yy.mobile.ui.ylink.react;

import android.support.v4.app.Fragment;

import com.yy.mobile.ui.basicchanneltemplate.component.ComponentDimension;

/**
 * 响应组件接口.
 */
public interface ReactComponent {
    /**
     * 设置标记
     */
    void setTag(Object attachData);

    /**
     * 获取绑定的标记
     */
    Object getTag();

    /**
     * 获取当前组件绑定的Fragment.
     */
    Fragment getFragment();

    /**
     * 当前组件是否可用.
     */
    boolean isEnabled();

    /**
     * 设置是否可用.
     */
    void setEnabled(boolean enable);

    /**
     * 设置是否准备好.
     */
    void setReady(boolean ready);

    /**
     * 展示组件
     */
    void onShow();

    /**
     * 隐藏组件
     */
    void onHide();

    /**
     * 获取当前组件的尺寸
     */
    ComponentDimension getDimension();

    /**
     * 返回当前组件的状态是否已创建.
     */
    boolean isComponentCreated();

    /**
     * 设置当前组件的状态是否已创建.
     */
    void setComponentCreated(boolean componentCreated);

}

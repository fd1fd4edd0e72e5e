package com.yy.mobile.ui.basicchanneltemplate.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

/**
 * A container told by each of its components once it has loaded.
 */
public interface IComponentLoadBehavior {

    void onComponentLoad(IComponent component);
}

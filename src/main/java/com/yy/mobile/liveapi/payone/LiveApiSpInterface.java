package com.yy.mobile.liveapi.payone;

import android.util.SparseArray;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * The host's pay-one component, which the host puts into CoreApiManager when it has one.
 */
public abstract class LiveApiSpInterface extends BaseApi {

    public abstract Class<? extends IComponent> getPayOneComponentClass();

    public abstract void addPayComponent(SparseArray<IComponent> components, int componentId, int index);
}

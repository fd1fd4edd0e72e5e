package com.yy.mobile.ui.basicchanneltemplate.registry;

import android.util.SparseArray;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;

/**
 * Hands components from outside the room to the room on screen, each into its container id.
 */
public class TemplateComponentRegistry {

    public static void register(SparseArray<IComponent> components) {
        for (int i = 0; i < components.size(); i++) {
            ICoreManagerBase.notifyClients(ILiveComponentClient.class, "onAddArComponent", components.keyAt(i), components.valueAt(i));
        }
    }
}

/*
 * Registers OnlineComponent for three channel key classes only (ChannelKey08, 04 and 03), each
 * with priority 500 and container number 6, and builds a new component with the caller's Bundle on
 * each createComponent call.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mic.OnlineComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class OnlineMicProvider extends ComponentProviderBase {
    @Override
    public IComponent createComponent(Bundle bundle) {
        // Delegates to the typed factory, so every call yields a separate OnlineComponent.
        return createOnlineComponent(bundle);
    }

    public OnlineMicProvider() {
        super(400);
        componentRequests = new HashMap<>();
        // Both locals apply to all three entries. For example, ChannelKey04 maps to
        // ComponentRequest(500, 6), the highest priority value set in any provider shown here.
        int microPriority = 500;
        int microContainerId = 6;
        componentRequests.put(ChannelKey08.class, new ComponentRequest(microPriority, microContainerId));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(microPriority, microContainerId));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(microPriority, microContainerId));
    }

    /**
     * Attaches the Bundle through setArguments before returning the new component.
     */
    public final OnlineComponent createOnlineComponent(Bundle bundle) {
        OnlineComponent onlineComponent = new OnlineComponent();
        onlineComponent.setArguments(bundle);
        return onlineComponent;
    }
}

/*
 * Maps eight channel key classes (every key except ChannelKey06) to one ComponentRequest built
 * from a shared priority and container number. A new PrivateChatComponent carrying the caller's
 * Bundle is built on each createComponent call.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey01;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class PrivateChatProvider extends ComponentProviderBase {
    /**
     * Widens the factory's PrivateChatComponent to IComponent. Nothing is cached between calls.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createPrivateChatComponent(bundle);
    }

    public PrivateChatProvider() {
        super(400);

        // This runs after super(400) and replaces the field's earlier value. Because the keys are
        // Class objects, each of the eight classes ends up with exactly one request.
        componentRequests = new HashMap<>();
        // Every entry receives ComponentRequest(300, 1). For example, the ChannelKey01 entry is
        // identical to the ChannelKey02 entry, so editing these locals changes all eight.
        int privateChatPriority = 300;
        int privateChatContainerId = 1;
        componentRequests.put(ChannelKey08.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        // ChannelKey01 appears here and in BasicLivePushProvider, but in none of the other
        // providers in this package.
        componentRequests.put(ChannelKey01.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(privateChatPriority, privateChatContainerId));
    }

    /**
     * Final factory that stores the Bundle on the new component through setArguments and then
     * returns it.
     */
    public final PrivateChatComponent createPrivateChatComponent(Bundle bundle) {
        PrivateChatComponent privateChatComponent = new PrivateChatComponent();
        privateChatComponent.setArguments(bundle);
        return privateChatComponent;
    }
}

/*
 * Builds BasicLivePushComponent instances and declares where they go. The constructor fills the
 * inherited componentRequests table once, mapping every channel key class from ChannelKey01 to
 * ChannelKey09 to one ComponentRequest. createComponent then only delegates to the typed factory,
 * which gives the caller's Bundle to a new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basefunction.BasicLivePushComponent;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey01;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey06;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class BasicLivePushProvider extends ComponentProviderBase {
    /**
     * Returns the factory's result as an IComponent. Each call creates a new instance, so callers
     * never share a component.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createBasicLivePushComponent(bundle);
    }

    public BasicLivePushProvider() {
        super(400);
        // This assignment runs after super(400), so the new map replaces whatever the inherited
        // field held once the base constructor finished.
        componentRequests = new HashMap<>();
        // All nine entries share these two locals. For example, ChannelKey06 maps to
        // ComponentRequest(400, 4), so editing either value changes every key at once.
        int mediaPushPriority = 400;
        int mediaPushContainerId = 4;
        // The map is keyed by Class objects, so each key class holds at most one request. A second
        // put for the same class would overwrite the first, and the order of these puts does not
        // affect lookups.
        componentRequests.put(ChannelKey06.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey08.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey01.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(mediaPushPriority, mediaPushContainerId));
    }

    /**
     * The method is final, so a subclass can change how components are created only by overriding
     * createComponent. The Bundle is attached through setArguments before the component is
     * returned.
     */
    public final BasicLivePushComponent createBasicLivePushComponent(Bundle bundle) {
        BasicLivePushComponent basicLivePushComponent = new BasicLivePushComponent();
        basicLivePushComponent.setArguments(bundle);
        return basicLivePushComponent;
    }
}

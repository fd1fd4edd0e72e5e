/*
 * Builds OnlineAudienceComponent instances and maps seven channel key classes (every key except
 * ChannelKey01 and ChannelKey06) to priority 200 in the basic_live_online_audience_component
 * container. The constructor fills the table once, and createComponent hands the Bundle to the
 * typed factory.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.audience.OnlineAudienceComponent;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class OnlineAudienceProvider extends ComponentProviderBase {
    /**
     * Returns the typed factory's result widened to IComponent. Each call produces a new instance.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createOnlineAudienceComponent(bundle);
    }

    public OnlineAudienceProvider() {
        super(400);
        // Replaces the inherited componentRequests after super(400). Any earlier contents of the
        // field are dropped rather than merged.
        componentRequests = new HashMap<>();
        // Every entry uses priority 200, between the 100 of the program and function providers and
        // the 300 of the chat providers in this package.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(200, R.id.basic_live_online_audience_component));
    }

    /**
     * Creates the component, passes it the caller's Bundle with setArguments, and returns it. The
     * method is final, so subclasses cannot change this step.
     */
    public final OnlineAudienceComponent createOnlineAudienceComponent(Bundle bundle) {
        OnlineAudienceComponent onlineAudienceComponent = new OnlineAudienceComponent();
        onlineAudienceComponent.setArguments(bundle);
        return onlineAudienceComponent;
    }
}

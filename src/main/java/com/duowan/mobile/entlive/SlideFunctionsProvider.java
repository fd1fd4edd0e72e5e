/*
 * Registers SlideFunctionsComponent for six channel key classes (ChannelKey08, 04, 09, 07, 03 and
 * 02) with priority 100 in the basic_live_function_component container. Each createComponent call
 * builds a new component through the typed factory, which attaches the caller's Bundle.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicfunction.SlideFunctionsComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class SlideFunctionsProvider extends ComponentProviderBase {
    /**
     * Widens the concrete SlideFunctionsComponent to IComponent. A new component is built every
     * time.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createSlideFunctionsComponent(bundle);
    }

    public SlideFunctionsProvider() {
        super(400);
        // Assigned after super(400), so this table replaces the field's earlier value. Unlike the
        // program providers, it includes ChannelKey09 and leaves out ChannelKey05.
        componentRequests = new HashMap<>();
        // All six entries share priority 100 and one container identifier. Since the keys are
        // Class objects, a repeated key would keep only its last request.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(100, R.id.basic_live_function_component));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(100, R.id.basic_live_function_component));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(100, R.id.basic_live_function_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(100, R.id.basic_live_function_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(100, R.id.basic_live_function_component));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(100, R.id.basic_live_function_component));
    }

    /**
     * Creates the component, attaches the Bundle through setArguments, and returns it to
     * createComponent.
     */
    public final SlideFunctionsComponent createSlideFunctionsComponent(Bundle bundle) {
        SlideFunctionsComponent slideFunctionsComponent = new SlideFunctionsComponent();
        slideFunctionsComponent.setArguments(bundle);
        return slideFunctionsComponent;
    }

}

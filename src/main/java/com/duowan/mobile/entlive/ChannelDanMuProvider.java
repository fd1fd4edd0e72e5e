/*
 * Maps five channel key classes (ChannelKey08, 05, 09, 07 and 03) to a request with priority 300
 * and the basic_live_chat_component container. Each createComponent call returns a new
 * BaseChannelDanMuComponent carrying the caller's Bundle.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicgunview.BaseChannelDanMuComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class ChannelDanMuProvider extends ComponentProviderBase {
    /**
     * Delegates to the typed factory, so the result is always a newly built
     * BaseChannelDanMuComponent.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createDanMuComponent(bundle);
    }

    public ChannelDanMuProvider() {
        super(400);
        // Because this assignment follows super(400), it replaces the inherited field's earlier
        // value. Keys not listed here, such as ChannelKey01, get no entry.
        componentRequests = new HashMap<>();
        // The priority 300 used in every entry is separate from the 400 passed to the superclass
        // constructor. All five entries have identical arguments.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(300, R.id.basic_live_chat_component));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(300, R.id.basic_live_chat_component));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(300, R.id.basic_live_chat_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(300, R.id.basic_live_chat_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(300, R.id.basic_live_chat_component));
    }

    /**
     * Passes the Bundle unchanged through setArguments, then returns the component to
     * createComponent.
     */
    public final BaseChannelDanMuComponent createDanMuComponent(Bundle bundle) {
        BaseChannelDanMuComponent channelDanmuComponent = new BaseChannelDanMuComponent();
        channelDanmuComponent.setArguments(bundle);
        return channelDanmuComponent;
    }
}

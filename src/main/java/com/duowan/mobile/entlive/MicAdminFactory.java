/*
 * Makes MicAdminComponent instances and records the ComponentRequest that goes with this provider
 * for four channel key classes: 08, 04, 03 and 02. Every entry pairs 200 with the view id
 * R.id.basic_live_host_mic_component. The constructor passes 400 to ComponentProviderBase before
 * filling the inherited requestMap. createComponent hands off to the typed factory method, which
 * gives the caller's Bundle to the new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mic.MicAdminComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class MicAdminFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createMicAdminComponent(bundle);
    }

    public MicAdminFactory() {
        super(400);
        // The map is rebuilt from empty, so ChannelKey05, ChannelKey07 and ChannelKey09 get no
        // entry from this provider, unlike in LiveNoticeFactory.
        requestMap = new HashMap<>();
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_host_mic_component
                )
        );
        requestMap.put(
                ChannelKey04.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_host_mic_component
                )
        );
        requestMap.put(
                ChannelKey03.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_host_mic_component
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_host_mic_component
                )
        );
    }

    /**
     * Sets the Bundle as arguments before the component leaves this method; final, so subclasses
     * keep this construction.
     */
    public final MicAdminComponent createMicAdminComponent(Bundle bundle) {
        MicAdminComponent mComponent = new MicAdminComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

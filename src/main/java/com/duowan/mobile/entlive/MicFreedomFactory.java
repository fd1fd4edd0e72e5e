/*
 * Makes MicFreedomComponent instances and records the ComponentRequest that goes with this
 * provider for five channel key classes. Every entry pairs 200 with the view id
 * R.id.basic_live_free_mic_component. The key set is MicAdminFactory's four keys plus
 * ChannelKey05, and both providers use 200 as the first value. The constructor passes 400 to
 * ComponentProviderBase and then refills the inherited requestMap. createComponent hands off to
 * the typed factory method.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mic.MicFreedomComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class MicFreedomFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createMicFreedomComponent(bundle);
    }

    public MicFreedomFactory() {
        super(400);
        // A new HashMap replaces the inherited requestMap's contents, so only the five keys put
        // below resolve to a request here.
        requestMap = new HashMap<>();
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_free_mic_component
                )
        );
        // ChannelKey05 is the one key here that MicAdminFactory does not register.
        requestMap.put(
                ChannelKey05.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_free_mic_component
                )
        );
        requestMap.put(
                ChannelKey04.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_free_mic_component
                )
        );
        requestMap.put(
                ChannelKey03.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_free_mic_component
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        200,
                        R.id.basic_live_free_mic_component
                )
        );
    }

    /**
     * Gives the caller's Bundle to a new MicFreedomComponent through setArguments and returns it
     * under its concrete type. Final, so subclasses cannot change this.
     */
    public final MicFreedomComponent createMicFreedomComponent(Bundle bundle) {
        MicFreedomComponent mComponent = new MicFreedomComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

/*
 * Makes MicOrderComponent instances and records the ComponentRequest that goes with this provider
 * for four channel key classes: 08, 05, 04 and 03. Every entry is 500 with 5 as the second value.
 * The constructor passes 400 to ComponentProviderBase and then refills the inherited requestMap.
 * createComponent hands off to the typed factory method, which gives the caller's Bundle to the
 * new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mic.MicOrderComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class MicOrderFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createMicOrderComponent(bundle);
    }

    public MicOrderFactory() {
        super(400);
        // Unlike LiveMicOrderFactory, this set has no ChannelKey02, ChannelKey07 or ChannelKey09
        // entry, and ChannelKey08 takes 500 here instead of 400.
        requestMap = new HashMap<>();
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
        requestMap.put(
                ChannelKey05.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
        requestMap.put(
                ChannelKey04.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
        requestMap.put(
                ChannelKey03.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
    }

    /**
     * Sets the Bundle as arguments before returning the component; final, so this construction
     * cannot be overridden.
     */
    public final MicOrderComponent createMicOrderComponent(Bundle bundle) {
        MicOrderComponent mComponent = new MicOrderComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

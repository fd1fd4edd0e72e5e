/*
 * Makes LiveMicOrderComponent instances and records, per channel key class, the ComponentRequest
 * that goes with this provider. The constructor passes 400 to ComponentProviderBase and fills the
 * inherited requestMap. createComponent hands off to the typed factory method, which gives the
 * caller's Bundle to the new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.live.module.miclist.LiveMicOrderComponent;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LiveMicOrderFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createLiveMicOrderComponent(bundle);
    }

    public LiveMicOrderFactory() {
        super(400);
        // A new HashMap replaces whatever requestMap held after the superclass constructor, so
        // this provider has exactly the four entries below; a second put with the same key class
        // would overwrite the first.
        requestMap = new HashMap<>();
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        400,
                        5
                )
        );
        // ChannelKey09 and ChannelKey07 take 500 as the first request value, while ChannelKey08
        // and ChannelKey02 take 400; all four share 5 as the second.
        requestMap.put(
                ChannelKey09.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
        requestMap.put(
                ChannelKey07.class,
                new ComponentRequest(
                        500,
                        5
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        400,
                        5
                )
        );
    }

    /**
     * Final, so subclasses cannot change how the component is built; callers that need the
     * concrete type can call this instead of createComponent.
     */
    public final LiveMicOrderComponent createLiveMicOrderComponent(Bundle bundle) {
        LiveMicOrderComponent mComponent = new LiveMicOrderComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

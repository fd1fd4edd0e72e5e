/*
 * Makes LiveOnlineComponent instances and records the ComponentRequest that goes with this
 * provider for four channel key classes. The key set and first values match LiveMicOrderFactory;
 * only the second value differs, 6 here instead of 5. createComponent hands off to the typed
 * factory method, which gives the caller's Bundle to the new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.live.module.miclist.LiveOnlineComponent;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LiveOnlineFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createLiveOnlineComponent(bundle);
    }

    public LiveOnlineFactory() {
        super(400);
        // A fresh map replaces the inherited requestMap's contents, leaving only the four keys
        // below.
        requestMap = new HashMap<>();
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        400,
                        6
                )
        );
        // ChannelKey09 and ChannelKey07 take 500, while ChannelKey08 and ChannelKey02 take 400.
        requestMap.put(
                ChannelKey09.class,
                new ComponentRequest(
                        500,
                        6
                )
        );
        requestMap.put(
                ChannelKey07.class,
                new ComponentRequest(
                        500,
                        6
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        400,
                        6
                )
        );
    }

    /**
     * Final and typed, so callers can get a LiveOnlineComponent without a cast.
     */
    public final LiveOnlineComponent createLiveOnlineComponent(Bundle bundle) {
        LiveOnlineComponent mComponent = new LiveOnlineComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

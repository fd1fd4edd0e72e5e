/*
 * Makes MicOnlineViewPagerComponent instances and records the ComponentRequest that goes with this
 * provider for the same seven channel key classes that LiveNoticeFactory registers. Every entry is
 * 300 with 0 as the second value, whereas the notice, admin and freedom providers pass a generated
 * view id there. The constructor passes 400 to ComponentProviderBase before filling the inherited
 * requestMap. createComponent hands off to the typed factory method, which gives the caller's
 * Bundle to the new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.mic.MicOnlineViewPagerComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class MicOnlineViewPagerFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createMicOnlineViewPagerComponent(bundle);
    }

    public MicOnlineViewPagerFactory() {
        super(400);
        // The map is rebuilt from empty and each of the seven key classes is put once, so no entry
        // overwrites another.
        requestMap = new HashMap<>();
        // The second argument is the literal 0, not an R.id value; keep it as is unless
        // ComponentRequest's handling of it is known.
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey05.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey04.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey09.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey07.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey03.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        300,
                        0
                )
        );
    }

    /**
     * Final and typed, so callers get the concrete MicOnlineViewPagerComponent with its arguments
     * already set.
     */
    public final MicOnlineViewPagerComponent createMicOnlineViewPagerComponent(Bundle bundle) {
        MicOnlineViewPagerComponent mComponent = new MicOnlineViewPagerComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

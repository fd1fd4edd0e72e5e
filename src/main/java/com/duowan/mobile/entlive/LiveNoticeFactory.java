/*
 * Makes LiveNoticeComponent instances and records the ComponentRequest that goes with this
 * provider for seven channel key classes. The constructor passes 400 to ComponentProviderBase and
 * then refills the inherited requestMap. Unlike the mic-order and online providers, every entry
 * here is the same pair: 300 and the generated view id R.id.basic_live_notice_component.
 * createComponent hands off to the typed factory method, which gives the caller's Bundle to the
 * new component before returning it.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basefunction.LiveNoticeComponent;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.channelkeys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LiveNoticeFactory extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        return createLiveNoticeComponent(bundle);
    }

    public LiveNoticeFactory() {
        super(400);
        // The map is rebuilt from empty, so key classes not put below, such as ChannelKey06 or
        // ChannelKey01, have no entry for this provider. Each key class is distinct, so no put
        // overwrites another.
        requestMap = new HashMap<>();
        // Each entry is a new ComponentRequest object with identical values. Changing the notice
        // placement for one channel key means editing only that entry.
        requestMap.put(
                ChannelKey08.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey05.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey04.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey09.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey07.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey03.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
        requestMap.put(
                ChannelKey02.class,
                new ComponentRequest(
                        300,
                        R.id.basic_live_notice_component
                )
        );
    }

    /**
     * Sets the Bundle as the component's arguments before returning it, so the caller gets a
     * component that already has its arguments.
     */
    public final LiveNoticeComponent createLiveNoticeComponent(Bundle bundle) {
        LiveNoticeComponent mComponent = new LiveNoticeComponent();
        mComponent.setArguments(bundle);
        return mComponent;
    }

}

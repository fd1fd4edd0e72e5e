/*
 * Builds ProgramInfoFragment instances and registers them for six channel key classes
 * (ChannelKey08, 05, 04, 07, 03 and 02) with priority 100 in the basic_live_program_component
 * container. createComponent passes the Bundle to the typed factory and returns its result.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.programinfo.ProgramInfoFragment;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class ProgramInfoProvider extends ComponentProviderBase {

    /**
     * Returns a new ProgramInfoFragment as an IComponent. Each call goes through the factory, so
     * no instance is reused.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createProgramInfoFragment(bundle);
    }

    public ProgramInfoProvider() {
        super(400);
        // Replaces the inherited map after super(400). Keys left out, such as ChannelKey09, get no
        // request from this provider.
        componentRequests = new HashMap<>();
        // The six entries match OfficialProgramProvider's keys and priority and differ only in the
        // container identifier.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(100, R.id.basic_live_program_component));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(100, R.id.basic_live_program_component));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(100, R.id.basic_live_program_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(100, R.id.basic_live_program_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(100, R.id.basic_live_program_component));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(100, R.id.basic_live_program_component));
    }

    /**
     * Calls setArguments with the given Bundle on the new fragment before returning it.
     */
    public final ProgramInfoFragment createProgramInfoFragment(Bundle bundle) {
        ProgramInfoFragment programInfoFragment = new ProgramInfoFragment();
        programInfoFragment.setArguments(bundle);
        return programInfoFragment;
    }
}

/*
 * Registers OfficialProgramInfoComponent for six channel key classes (ChannelKey08, 05, 04, 07, 03
 * and 02) with priority 100 in the basic_live_official_program_component container. Each
 * createComponent call builds a new component and attaches the caller's Bundle.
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
import com.yy.mobile.ui.programinfo.OfficialProgramInfoComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class OfficialProgramProvider extends ComponentProviderBase {
    /**
     * Delegates to the final typed factory, returning a new OfficialProgramInfoComponent as an
     * IComponent on every call.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createOfficialProgramInfoComponent(bundle);
    }

    public OfficialProgramProvider() {
        super(400);
        // Assigned after super(400), so this table replaces the inherited field's earlier value.
        // ChannelKey01, 06 and 09 get no entry here.
        componentRequests = new HashMap<>();
        // ProgramInfoProvider lists the same six keys with the same priority 100 but uses the
        // basic_live_program_component container instead of this one.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(100, R.id.basic_live_official_program_component));
    }

    /**
     * Calls setArguments with the caller's Bundle before returning the component, so the component
     * holds that Bundle from the moment it is returned.
     */
    public final OfficialProgramInfoComponent createOfficialProgramInfoComponent(Bundle bundle) {
        OfficialProgramInfoComponent officialProgramInfoComponent = new OfficialProgramInfoComponent();
        officialProgramInfoComponent.setArguments(bundle);
        return officialProgramInfoComponent;
    }
}

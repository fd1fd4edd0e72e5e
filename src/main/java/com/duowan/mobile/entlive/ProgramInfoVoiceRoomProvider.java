package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.programinfo.ProgramInfoVoiceRoomFragment;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the program info of the voice room, in the program slot like ProgramInfoProvider's.
 */
public class ProgramInfoVoiceRoomProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        ProgramInfoVoiceRoomFragment component = new ProgramInfoVoiceRoomFragment();
        component.setArguments(bundle);
        return component;
    }

    public ProgramInfoVoiceRoomProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(100, R.id.basic_live_program_component));
    }
}

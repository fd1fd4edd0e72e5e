package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveSoundEffectComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the sound effect popup of the voice room; 12 is its id in ComponentIdMapper.
 */
public class MobileLiveSoundEffectProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveSoundEffectComponent component = new MobileLiveSoundEffectComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveSoundEffectProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(500, 12));
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the music popup of the voice room; 10 is its id in ComponentIdMapper.
 */
public class MobileLiveMusicProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveMusicComponent component = new MobileLiveMusicComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveMusicProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(500, 10));
    }
}

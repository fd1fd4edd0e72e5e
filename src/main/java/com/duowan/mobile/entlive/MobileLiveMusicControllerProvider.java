package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicControllerComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the music controller of the voice room, in its slot of ComponentIdMapper.
 */
public class MobileLiveMusicControllerProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveMusicControllerComponent component = new MobileLiveMusicControllerComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveMusicControllerProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(500, R.id.basic_music_controller_component));
    }
}

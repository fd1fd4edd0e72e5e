package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveLocalMusicPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the local music popup of the voice room; 11 is the id ComponentIdMapper leaves free among the music popups.
 */
public class MobileLiveLocalMusicPopupProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveLocalMusicPopupComponent component = new MobileLiveLocalMusicPopupComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveLocalMusicPopupProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(500, 11));
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveReverbPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the reverb popup of the voice room; 9 is its id in ComponentIdMapper.
 */
public class MobileLiveReverbPopupProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveReverbPopupComponent component = new MobileLiveReverbPopupComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveReverbPopupProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(VoiceRoomTemplate.class, new ComponentRequest(500, 9));
    }
}

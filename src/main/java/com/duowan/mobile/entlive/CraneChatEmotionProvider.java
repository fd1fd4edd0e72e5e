package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.crane.CraneChatEmotionComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the chat input of the crane room, in the slot of ChatEmotionProvider's.
 */
public class CraneChatEmotionProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        CraneChatEmotionComponent component = new CraneChatEmotionComponent();
        component.setArguments(bundle);
        return component;
    }

    public CraneChatEmotionProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(CraneTemplate.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
    }
}

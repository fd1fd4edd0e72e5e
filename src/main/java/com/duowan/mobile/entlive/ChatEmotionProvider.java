/*
 * Lists seven channel key classes (every key except ChannelKey01 and ChannelKey06) for a request
 * with priority 300 in the basic_live_chat_emotion_component container. createComponent hands the
 * caller's Bundle to a new ChatEmotionComponent through the typed factory.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey02;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey03;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey04;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey05;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey07;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey08;
import com.yy.mobile.ui.basicchanneltemplate.keys.ChannelKey09;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.chatemotion.ChatEmotionComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class ChatEmotionProvider extends ComponentProviderBase{

    /**
     * Widens the concrete ChatEmotionComponent to IComponent. No instance is cached, so each call
     * builds a separate component.
     */
    @Override
    public IComponent createComponent(Bundle bundle) {
        return createChatEmotionComponent(bundle);
    }

    public ChatEmotionProvider() {
        super(400);
        // The fresh HashMap replaces any value the field held after super(400). Because the keys
        // are Class objects, listing the same key class twice would keep only the later request.
        componentRequests = new HashMap<>();
        // The priority and container are repeated literally on each line, so a change must be
        // applied to all seven puts to keep the entries consistent.
        componentRequests.put(ChannelKey08.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey05.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey04.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey09.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey07.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey03.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
        componentRequests.put(ChannelKey02.class, new ComponentRequest(300, R.id.basic_live_chat_emotion_component));
    }

    /**
     * Final factory that creates the component and attaches the Bundle with setArguments before
     * any caller sees it.
     */
    public final ChatEmotionComponent createChatEmotionComponent(Bundle bundle) {
        ChatEmotionComponent chatEmotionComponent = new ChatEmotionComponent();
        chatEmotionComponent.setArguments(bundle);
        return chatEmotionComponent;
    }
}

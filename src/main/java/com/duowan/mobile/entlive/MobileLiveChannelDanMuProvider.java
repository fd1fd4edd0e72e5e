package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobilelive.ui.template.MobileLiveChannelDanMuComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the bullet comments of the mobile-live audience room, in the chat slot like ChannelDanMuProvider's.
 */
public class MobileLiveChannelDanMuProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveChannelDanMuComponent component = new MobileLiveChannelDanMuComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveChannelDanMuProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(MobileLiveTemplate.class, new ComponentRequest(300, R.id.basic_live_chat_component));
    }
}

/*
 * Places LiveChannelDanMuComponent in TreasureHuntTemplate and EntertainmentTemplate and creates
 * it on demand. The constructor fills componentRequests with one request per template.
 * createComponent defers to the typed factory, which sets the caller's Bundle on a new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.live.module.giftdanmu.LiveChannelDanMuComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LiveChannelDanMuProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle arguments) {
        return createLiveChannelDanMuComponent(arguments);
    }

	public LiveChannelDanMuProvider(){
		super(400);
		componentRequests = new HashMap<>();
		// Both requests use 400 and the chat view id. These two keys match the two registry lists
		// that include LiveChannelDanMuComponent, and no other template key is present.
		componentRequests.put(TreasureHuntTemplate.class,new ComponentRequest(400, R.id.basic_live_chat_component));
		componentRequests.put(EntertainmentTemplate.class,new ComponentRequest(400, R.id.basic_live_chat_component));
	}
    public final LiveChannelDanMuComponent createLiveChannelDanMuComponent(Bundle args) {
        LiveChannelDanMuComponent component = new LiveChannelDanMuComponent();
        component.setArguments(args);
        return component;
    }
}

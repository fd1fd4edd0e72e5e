/*
 * Declares where LiveComponent is placed in three templates and builds a new one per request. The
 * constructor replaces componentRequests with a map from template class to request.
 * createComponent passes the Bundle through the final factory method, which attaches it to a new
 * component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LiveProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle arguments) {
        return createLiveComponent(arguments);
    }

	public LiveProvider(){
		super(400);
		componentRequests = new HashMap<>();
		// All three entries share 400 and one view id. They match the TreasureHunt, OnePiece and
		// Entertainment lists in the registry, which are the lists that include LiveComponent.
		componentRequests.put(TreasureHuntTemplate.class,new ComponentRequest(400, R.id.basic_live_bussiness_component));
		componentRequests.put(OnePieceTemplate.class,new ComponentRequest(400, R.id.basic_live_bussiness_component));
		componentRequests.put(EntertainmentTemplate.class,new ComponentRequest(400, R.id.basic_live_bussiness_component));
	}
    public final LiveComponent createLiveComponent(Bundle args) {
        LiveComponent component = new LiveComponent();
        component.setArguments(args);
        return component;
    }
}

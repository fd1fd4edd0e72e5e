/*
 * Maps three channel templates to placement requests for LikeLampComponent, and builds a new one
 * carrying the caller's Bundle each time createComponent is called. Those three are exactly the
 * templates whose registry lists include LikeLampComponent.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.likelamp.LikeLampComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class LikeLampProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle arguments) {
        return createLikeLampComponent(arguments);
    }

	public LikeLampProvider(){
		super(400);
		componentRequests = new HashMap<>();
		componentRequests.put(TreasureHuntTemplate.class,new ComponentRequest(400, R.id.basic_live_like_component));
		// MobileLiveTemplate is the only entry with 500; the other two use 400.
		componentRequests.put(MobileLiveTemplate.class,new ComponentRequest(500, R.id.basic_live_like_component));
		// Only the EntertainmentTemplate request passes a third value.
		// EntertainmentTemplate.getExtraArgs() is evaluated once, when this provider is
		// constructed, and not on each lookup.
		componentRequests.put(EntertainmentTemplate.class,new ComponentRequest(400, R.id.basic_live_like_component,EntertainmentTemplate.getExtraArgs()));
	}
    public final LikeLampComponent createLikeLampComponent(Bundle args) {
        LikeLampComponent component = new LikeLampComponent();
        component.setArguments(args);
        return component;
    }
}

/*
 * Registers DescantEntranceComponent for six channel templates and builds a new instance of it on
 * request. The constructor fills the inherited componentRequests map, keyed by template class.
 * createComponent passes the caller's Bundle to the typed factory method, which attaches the
 * Bundle to a new component.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.GeneralTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.SocialTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicfunction.DescantEntranceComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class DescantEntranceProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle arguments) {
        return createDescantEntranceComponent(arguments);
    }

	public DescantEntranceProvider(){
		super(400);
		// The new HashMap replaces whatever componentRequests held after the base constructor ran,
		// so only the six entries below exist. A lookup for any other template class gets null
		// from this map.
		componentRequests = new HashMap<>();
		// All six requests carry the same 100 and the same view id. These keys are exactly the
		// templates whose lists in TemplateComponentRegistry include DescantEntranceComponent, so
		// adding a template means editing both places.
		componentRequests.put(TreasureHuntTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
		componentRequests.put(OnePieceTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
		componentRequests.put(MobileLiveTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
		componentRequests.put(SocialTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
		componentRequests.put(GeneralTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
		componentRequests.put(EntertainmentTemplate.class,new ComponentRequest(100, R.id.basic_live_descant));
	}
    /**
     * Every call returns a distinct new component and nothing is cached, so two calls with the
     * same Bundle still give two separate instances.
     */
    public final DescantEntranceComponent createDescantEntranceComponent(Bundle args) {
        DescantEntranceComponent component = new DescantEntranceComponent();
        component.setArguments(args);
        return component;
    }
}

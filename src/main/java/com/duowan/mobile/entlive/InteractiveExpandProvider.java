/*
 * Declares which six channel templates host InteractiveExpandComponent and creates one per
 * request. The constructor replaces the inherited componentRequests map with one that maps each
 * template class to its request. createComponent forwards its Bundle to the final factory method
 * below, which makes a new component and attaches the Bundle.
 */
package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.GeneralTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.SocialTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.TreasureHuntTemplate;
import com.yy.mobile.ui.basicchanneltemplate.template.VoiceRoomTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.profile.InteractiveExpandComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

public class InteractiveExpandProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle arguments) {
        return createInteractiveExpandComponent(arguments);
    }

	public InteractiveExpandProvider(){
		super(400);
		// Only these six template keys exist in the new map. OnePieceTemplate is not among them,
		// and its list in TemplateComponentRegistry has OnePieceInteractiveExpandComponent in this
		// place.
		componentRequests = new HashMap<>();
		// Every entry uses 200 and the same view id. The keys match exactly the templates whose
		// registry lists include InteractiveExpandComponent, and VoiceRoomTemplate is one of them.
		componentRequests.put(TreasureHuntTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
		componentRequests.put(MobileLiveTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
		componentRequests.put(VoiceRoomTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
		componentRequests.put(SocialTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
		componentRequests.put(GeneralTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
		componentRequests.put(EntertainmentTemplate.class,new ComponentRequest(200, R.id.basic_live_seft_defind_component));
	}
    /**
     * Returns a new instance on every call; no component is reused between calls.
     */
    public final InteractiveExpandComponent createInteractiveExpandComponent(Bundle args) {
        InteractiveExpandComponent component = new InteractiveExpandComponent();
        component.setArguments(args);
        return component;
    }
}

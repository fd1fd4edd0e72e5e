package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.happybasketball.GuestHappyBasketballComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.EntertainmentTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the basketball game of the entertainment room's audience.
 */
public class GuestHappyBasketballProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        GuestHappyBasketballComponent component = new GuestHappyBasketballComponent();
        component.setArguments(bundle);
        return component;
    }

    public GuestHappyBasketballProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(EntertainmentTemplate.class, new ComponentRequest(400, R.id.happy_basketball_container));
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.onepiece.OnePieceInteractiveExpandComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the interactive bar of the one-piece room, in the slot of InteractiveExpandProvider's.
 */
public class OnePieceInteractiveExpandProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        OnePieceInteractiveExpandComponent component = new OnePieceInteractiveExpandComponent();
        component.setArguments(bundle);
        return component;
    }

    public OnePieceInteractiveExpandProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(OnePieceTemplate.class, new ComponentRequest(200, R.id.basic_live_seft_defind_component));
    }
}

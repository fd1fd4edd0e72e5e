package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.onepiece.OnePieceSlideFounctionsComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the slide functions of the one-piece room, in the function slot like SlideFunctionsProvider's.
 */
public class OnePieceSlideFunctionsProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        OnePieceSlideFounctionsComponent component = new OnePieceSlideFounctionsComponent();
        component.setArguments(bundle);
        return component;
    }

    public OnePieceSlideFunctionsProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(OnePieceTemplate.class, new ComponentRequest(100, R.id.basic_live_function_component));
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.lianmai.crane.CraneSlideFunctionsComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the slide functions of the crane room, in the function slot like SlideFunctionsProvider's.
 */
public class CraneSlideFunctionsProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        CraneSlideFunctionsComponent component = new CraneSlideFunctionsComponent();
        component.setArguments(bundle);
        return component;
    }

    public CraneSlideFunctionsProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(CraneTemplate.class, new ComponentRequest(100, R.id.basic_live_function_component));
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.crane.CranePlaceHolderComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.CraneTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the crane plug-in's place in the business slot.
 */
public class CranePlaceHolderProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        CranePlaceHolderComponent component = new CranePlaceHolderComponent();
        component.setArguments(bundle);
        return component;
    }

    public CranePlaceHolderProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(CraneTemplate.class, new ComponentRequest(400, R.id.basic_live_bussiness_component));
    }
}

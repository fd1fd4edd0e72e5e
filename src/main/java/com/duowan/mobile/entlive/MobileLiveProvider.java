package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobilelive.ui.template.MobileLiveComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.MobileLiveTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the mobile-live part of its audience room, in the business slot like LiveProvider's.
 */
public class MobileLiveProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveComponent component = new MobileLiveComponent();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(MobileLiveTemplate.class, new ComponentRequest(400, R.id.basic_live_bussiness_component));
    }
}

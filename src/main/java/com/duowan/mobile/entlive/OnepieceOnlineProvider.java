package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.onepiece.OnepieceOnlineComponent;
import com.yy.mobile.ui.basicchanneltemplate.template.OnePieceTemplate;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;
import com.yy.mobile.ui.ylink.react.generate.ComponentRequest;

import java.util.HashMap;

/**
 * Supplies the online list of the one-piece room, with the values of OnlineMicProvider.
 */
public class OnepieceOnlineProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        OnepieceOnlineComponent component = new OnepieceOnlineComponent();
        component.setArguments(bundle);
        return component;
    }

    public OnepieceOnlineProvider() {
        super(400);
        componentRequests = new HashMap<>();
        componentRequests.put(OnePieceTemplate.class, new ComponentRequest(500, 6));
    }
}

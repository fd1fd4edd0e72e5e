package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.happybasketball.HappyBasketballDanMuComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;

/**
 * Supplies the basketball game's bullet comments; no room kind of the registry lists it.
 */
public class HappyBasketballDanMuProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        HappyBasketballDanMuComponent component = new HappyBasketballDanMuComponent();
        component.setArguments(bundle);
        return component;
    }

    public HappyBasketballDanMuProvider() {
        super(400);
    }
}

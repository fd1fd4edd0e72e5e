package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.lianmai.crane.CraneDanMuComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;

/**
 * Supplies the crane room's bullet comments; no room kind of the registry lists it.
 */
public class CraneDanMuProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        CraneDanMuComponent component = new CraneDanMuComponent();
        component.setArguments(bundle);
        return component;
    }

    public CraneDanMuProvider() {
        super(400);
    }
}

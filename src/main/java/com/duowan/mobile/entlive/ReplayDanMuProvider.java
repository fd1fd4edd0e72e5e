package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.mobilelive.danmumvp.ReplayDanMuComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;

/**
 * Supplies the replay's bullet comments; no room kind of the registry lists it.
 */
public class ReplayDanMuProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        ReplayDanMuComponent component = new ReplayDanMuComponent();
        component.setArguments(bundle);
        return component;
    }

    public ReplayDanMuProvider() {
        super(400);
    }
}

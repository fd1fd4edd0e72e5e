package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.lianmai.mobilelive.MultiMicOnlineAudienceComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;

/**
 * Supplies the multi-mic room's online audience; no room kind of the registry lists it.
 */
public class MultiMicOnlineAudienceProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MultiMicOnlineAudienceComponent component = new MultiMicOnlineAudienceComponent();
        component.setArguments(bundle);
        return component;
    }

    public MultiMicOnlineAudienceProvider() {
        super(400);
    }
}

package com.duowan.mobile.entlive;

import android.os.Bundle;

import com.yy.mobile.ui.lianmai.mobilelive.component.MobileLiveMultiMicProgramInfoFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.ylink.react.generate.ComponentProviderBase;

/**
 * Supplies the program info of the multi-mic room; no room kind of the registry lists it.
 */
public class MobileLiveMultiMicProgramInfoProvider extends ComponentProviderBase {

    @Override
    public IComponent createComponent(Bundle bundle) {
        MobileLiveMultiMicProgramInfoFragment component = new MobileLiveMultiMicProgramInfoFragment();
        component.setArguments(bundle);
        return component;
    }

    public MobileLiveMultiMicProgramInfoProvider() {
        super(400);
    }
}

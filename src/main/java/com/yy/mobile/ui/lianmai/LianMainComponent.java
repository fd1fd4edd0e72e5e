package com.yy.mobile.ui.lianmai;

import android.os.Bundle;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;

/**
 * The audience's application to join the anchor's video: added without a view, it applies when it is created.
 */
public class LianMainComponent extends Component {

    public static LianMainComponent newInstance() {
        return new LianMainComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ICoreManagerBase.getCore(ILianMaiCore.class).applyLianMai(LoginUtil.getUid());
        }
    }
}

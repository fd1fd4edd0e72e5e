// Stand-in for the host's web page title bar interface.
package com.yy.mobile.ylink.bridge.coreapi;

import android.view.View;

public interface IWebViewTitleFragmentInterface {
    void setTitleText(String title);

    void setBackBtnEnableState(boolean enabled);

    void setBackListener(View.OnClickListener listener);
}

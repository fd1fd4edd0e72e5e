// Stand-in for the host's web page fragment interface.
package com.yy.mobile.ylink.bridge.coreapi;

import android.view.View;
import android.webkit.WebView;

public interface IWebViewFragmentInterface {
    WebView getWebView();

    void setUrl(String url);

    void setUrl(String url, boolean reload);

    void loadJavaScript(String script);

    void setEnablePullRefresh(boolean enable);

    void setWebViewEventLister(IWebViewEventListener listener);

    /** The handle the page is dragged by, or null. */
    View getDragView();
}

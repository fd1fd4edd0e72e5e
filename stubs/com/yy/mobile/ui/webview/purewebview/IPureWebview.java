// Stand-in for the host app's plain web view: a page in a pull-to-refresh WebView that tells a listener its events.
package com.yy.mobile.ui.webview.purewebview;

import android.view.View;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;

public interface IPureWebview {

    View getRootView();

    PullToRefreshBase<WebView> getPullToRefreshWebView();

    void setUrl(String url);

    /** useCache false loads the page past the cache. */
    void setUrl(String url, boolean useCache);

    void loadJavaScript(String script);

    void setWebViewEventLister(IWebViewEventListener listener);

    void release();
}

// Stand-in for the host app's plain web view builder: builds an IPureWebview around an Android WebView.
package com.yy.mobile.ui.webview.purewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.ui.utils.js.bridge.JsBridge;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;

public class PureWebviewUtil {

    public static class Builder {
        private final Context context;
        private boolean pureMode;
        private boolean javaScriptEnabled = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** A pure page has its pull-to-refresh turned off. */
        public Builder setPureMode(boolean pureMode) {
            this.pureMode = pureMode;
            return this;
        }

        public Builder enableJavaScript(boolean enabled) {
            this.javaScriptEnabled = enabled;
            return this;
        }

        public IPureWebview build() {
            PureWebview webview = new PureWebview(context, javaScriptEnabled);
            if (pureMode) {
                webview.getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);
            }
            return webview;
        }
    }

    private static class PureWebview implements IPureWebview {
        private final PullToRefreshBase<WebView> refreshView;
        private final WebView webView;
        private IWebViewEventListener listener;

        @SuppressLint("SetJavaScriptEnabled")
        PureWebview(Context context, boolean javaScriptEnabled) {
            refreshView = new PullToRefreshBase<WebView>(context, null) {
                @Override
                protected WebView createRefreshableView(Context c, AttributeSet attrs) {
                    return new WebView(c);
                }

                @Override
                protected boolean isReadyForPull() {
                    return getRefreshableView().getScrollY() == 0;
                }
            };
            webView = refreshView.getRefreshableView();
            webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
            webView.addJavascriptInterface(new JsBridge(webView), JsBridge.NAME);
            refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
                @Override
                public void onRefresh(PullToRefreshBase<WebView> view) {
                    webView.reload();
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (listener != null) {
                        listener.shouldOverrideUrlLoading(view, url);
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (listener != null) {
                        listener.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    refreshView.onRefreshComplete();
                    if (listener != null) {
                        listener.onPageFinished(view, url);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    refreshView.onRefreshComplete();
                    if (listener != null) {
                        listener.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (listener != null) {
                        listener.onReceivedTitle(view, title);
                    }
                }
            });
        }

        @Override
        public View getRootView() {
            return refreshView;
        }

        @Override
        public PullToRefreshBase<WebView> getPullToRefreshWebView() {
            return refreshView;
        }

        @Override
        public void setUrl(String url) {
            setUrl(url, true);
        }

        @Override
        public void setUrl(String url, boolean useCache) {
            webView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
            webView.loadUrl(url);
        }

        @Override
        public void loadJavaScript(String script) {
            webView.evaluateJavascript(script, null);
        }

        @Override
        public void setWebViewEventLister(IWebViewEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            listener = null;
            webView.stopLoading();
            webView.destroy();
        }
    }
}

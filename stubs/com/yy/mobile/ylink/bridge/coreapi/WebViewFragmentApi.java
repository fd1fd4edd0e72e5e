// Stand-in for the host app's web page API: web pages and their title bar as fragments.
package com.yy.mobile.ylink.bridge.coreapi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.webview.purewebview.IPureWebview;
import com.yy.mobile.ui.webview.purewebview.PureWebviewUtil;

/**
 * A web page fragment shows the URL in the host's plain web view (PureWebviewUtil) and tells its
 * IWebViewEventListener of the page's events.
 */
public class WebViewFragmentApi extends BaseApi {

    public BaseLinkFragment createWebViewFragment(String url) {
        return createWebViewFragment(url, true, null, true);
    }

    public BaseLinkFragment createWebViewFragment(String url, boolean enableClick) {
        return createWebViewFragment(url, enableClick, null, true);
    }

    public BaseLinkFragment createWebViewFragment(String url, boolean enableClick, boolean pullRefresh) {
        return createWebViewFragment(url, enableClick, null, pullRefresh);
    }

    public BaseLinkFragment createWebViewFragment(String url, boolean enableClick, IWebViewEventListener listener, boolean pullRefresh, boolean transparent) {
        return createWebViewFragment(url, enableClick, listener, pullRefresh);
    }

    public BaseLinkFragment createWebViewFragment(String url, boolean enableClick, IWebViewEventListener listener, boolean pullRefresh) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.url = url;
        fragment.enableClick = enableClick;
        fragment.pullRefresh = pullRefresh;
        fragment.listener = listener;
        return fragment;
    }

    public BaseLinkFragment createWebViewTitleFragment() {
        return new TitleFragment();
    }

    public WebView getWebView(BaseLinkFragment fragment) {
        return getWebViewFragmentMethod(fragment).getWebView();
    }

    public IWebViewFragmentInterface getWebViewFragmentMethod(BaseLinkFragment fragment) {
        return (IWebViewFragmentInterface) fragment;
    }

    public IWebViewTitleFragmentInterface getWebViewTitleFragmentMethod(BaseLinkFragment fragment) {
        return (IWebViewTitleFragmentInterface) fragment;
    }

    public static class WebPageFragment extends BaseLinkFragment implements IWebViewFragmentInterface {
        String url;
        boolean enableClick = true;
        boolean pullRefresh = true;
        IWebViewEventListener listener;
        private IPureWebview page;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            page = new PureWebviewUtil.Builder(inflater.getContext()).setPureMode(!pullRefresh).build();
            page.setWebViewEventLister(listener);
            getWebView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return !enableClick;
                }
            });
            return page.getRootView();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (listener != null) {
                listener.onViewCreated(view);
            }
            if (url != null) {
                page.setUrl(url);
            }
        }

        @Override
        public WebView getWebView() {
            return page != null ? page.getPullToRefreshWebView().getRefreshableView() : null;
        }

        @Override
        public void setUrl(String url) {
            setUrl(url, true);
        }

        @Override
        public void setUrl(String url, boolean useCache) {
            this.url = url;
            if (page != null) {
                page.setUrl(url, useCache);
            }
        }

        @Override
        public void loadJavaScript(String script) {
            if (page != null) {
                page.loadJavaScript(script);
            }
        }

        @Override
        public void setEnablePullRefresh(boolean enable) {
            pullRefresh = enable;
            if (page != null) {
                page.getPullToRefreshWebView().setMode(enable ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void setWebViewEventLister(IWebViewEventListener listener) {
            this.listener = listener;
            if (page != null) {
                page.setWebViewEventLister(listener);
            }
        }

        /** This host's page has no drag handle. */
        @Override
        public View getDragView() {
            return null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            page.release();
            page = null;
        }
    }

    public static class TitleFragment extends BaseLinkFragment implements IWebViewTitleFragmentInterface {
        private TextView title;
        private Button back;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout bar = new LinearLayout(inflater.getContext());
            back = new Button(inflater.getContext());
            back.setText("<");
            title = new TextView(inflater.getContext());
            bar.addView(back);
            bar.addView(title);
            return bar;
        }

        @Override
        public void setTitleText(String text) {
            title.setText(text);
        }

        @Override
        public void setBackBtnEnableState(boolean enabled) {
            back.setEnabled(enabled);
        }

        @Override
        public void setBackListener(View.OnClickListener listener) {
            back.setOnClickListener(listener);
        }
    }
}

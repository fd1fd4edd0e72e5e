/*
 * Shows a web page in a fixed-size box centred in its parent, with a loading spinner on top until
 * the page finishes loading. Callers set the size and URL through chainable setters and then call
 * show(). show() builds the web view only the first time and adds a spinner on every call. The
 * page-finished callback makes the web view root visible and removes the spinner. A load error
 * broadcasts a closeActWindow event, and release() frees the web view.
 */
package com.yy.mobile.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.swivelChair.SCLoadingView;
import com.yy.mobile.ui.utils.DimensUtils;
import com.yy.mobile.ui.webview.purewebview.IPureWebview;
import com.yy.mobile.ui.webview.purewebview.PureWebviewUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.webview.IWebViewClient;

public class CommonDialogView extends RelativeLayout {
    private Context context;
    /**
     * Default box is 280 by 285 dp, converted to pixels from the application context. setWidth,
     * setHeight or setUrlWithSize replace these values before show() reads them.
     */
    private int width = DimensUtils.dip2px(AppConfig.getInstance().getAppContext(), 280);
    private int height = DimensUtils.dip2px(AppConfig.getInstance().getAppContext(), 285);
    private String url;
    private IPureWebview webView;
    private SCLoadingView loadingView;
    private LayoutParams loadingParams;
    /**
     * Reacts to page events for the web view built in createWebView; it reads the webView and
     * loadingView fields as they are when each event arrives.
     */
    private WebViewEventAdapter webViewListener = new WebViewEventAdapter() {
        @Override
        public void onPageFinished(WebView view, String pageUrl) {
            super.onPageFinished(view, pageUrl);
            // The web view root is made visible only once the page has loaded, so a half-drawn
            // page does not show behind the spinner.
            if(webView.getRootView().getVisibility()!= View.VISIBLE){
                webView.getRootView().setVisibility(View.VISIBLE);
            }
            // Removes only the spinner held in loadingView, which is the one added by the latest
            // show() call.
            if(loadingView!=null){
                removeView(loadingView);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Asks listeners to close the window. DialogWindowController.closeActWindow handles
            // this event, and because windowType is non-zero it closes the dialog and moves on to
            // the next queued request.
            ICoreManagerBase.notifyClients(IWebViewClient.class,"closeActWindow",new Object[]{"{\"windowType\":\"1\"}"});
        }
    };

    public CommonDialogView(Context context) {
        super(context);
        this.context = context;
    }

    public CommonDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Values of zero or below are ignored and the previous size stays. For example, setWidth(0)
     * keeps the 280 dp default.
     */
    public CommonDialogView setWidth(int width){
        if(width>0){
            this.width = width;
        }
        return this;
    }
    public CommonDialogView setHeight(int height){
        if(height>0){
            this.height = height;
        }
        return this;
    }
    public CommonDialogView setUrl(String url){
        this.url = url;
        return this;
    }
    /**
     * Splits off a query that must hold exactly two key=value pairs. The w and h values are halved
     * with integer division and then converted from dp. For example, "page?w=560&h=600" gives url
     * "page", width dpToPx(280) and height dpToPx(300). Any other query shape keeps the part
     * before "?" as the URL and leaves the size unchanged.
     */
    public CommonDialogView setUrlWithSize(String urlStr){
        String[] result = urlStr.split("[?]");
        if(result.length>0){
            url = result[0];
            if(result.length==2){
                result = result[1].split("&");
                if(result.length==2){
                    String[] key1 = result[0].split("=");
                    String[] key2 = result[1].split("=");
                    if(key1.length==2&&key2.length==2){

                        if(key1[0].equals("w")){
                            width = (int)DensityUtil.dpToPx(StringUtil.parseInt(key1[1])/2,AppConfig.getInstance().getAppContext());
                        }else if(key2[0].equals("w")){
                            width = (int)DensityUtil.dpToPx(StringUtil.parseInt(key2[1])/2,AppConfig.getInstance().getAppContext());
                        }
                        if(key1[0].equals("h")){
                            height = (int)DensityUtil.dpToPx(StringUtil.parseInt(key1[1])/2,AppConfig.getInstance().getAppContext());
                        }else if(key2[0].equals("h")){
                            height = (int)DensityUtil.dpToPx(StringUtil.parseInt(key2[1])/2,AppConfig.getInstance().getAppContext());
                        }
                    }
                }
            }
        }
        return this;
    }
    /**
     * The size rule only takes effect when the parent is a RelativeLayout. The URL must be set
     * before the first call, because createWebView reads it then.
     */
    public void show(){
        LayoutParams params1 = new LayoutParams(width, height);
        params1.addRule(CENTER_IN_PARENT);
        setLayoutParams(params1);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if(webView == null){
            createWebView();
            addView(webView.getRootView(),params);
        }
        // A new spinner is created and added on each call, and the loadingView field keeps only
        // the newest one.
        addLoadingView();
    }

    /**
     * Frees the web view and drops both the web view and the listener. Callers such as
     * DialogWindowController.closeDialog call this before detaching the view.
     */
    public void release(){
        if(webView!=null){
            webView.release();
            webView = null;
            webViewListener = null;
        }
    }
    private void addLoadingView(){
        loadingView  = new SCLoadingView(context);
        loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView,loadingParams);
    }

    /**
     * Builds the web view in pure mode with pull-to-refresh turned off. It sets the URL and then
     * attaches the listener that drives the spinner and error handling.
     */
    private void createWebView(){
        PureWebviewUtil.Builder builder = new PureWebviewUtil.Builder(context);
        webView = builder.setPureMode(true).build();
        webView.setUrl(url);
        webView.getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);
        webView.setWebViewEventLister(webViewListener);
    }
}

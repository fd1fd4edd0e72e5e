/*
 * Implements the web-view event listener with empty bodies, so a subclass can override only the
 * callbacks it needs.
 */
package com.yy.live.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;

public class WebViewEventAdapter implements IWebViewEventListener {

    public void onViewCreated(View view) {

    }

    public void onReceivedTitle(WebView view, String title) {

    }

    /**
     * This callback returns void, so an override cannot report a decision back through a return
     * value.
     */
    public void shouldOverrideUrlLoading(WebView view, String url) {

    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

    }

    public void onPageFinished(WebView webView, String url) {

    }


    public void onActWebData(String data) {

    }

    public void handleBackAction() {

    }

    /**
     * Returns null rather than an Animation, so no custom animation is supplied unless a subclass
     * overrides this.
     */
    public Animation createAnim(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void changeHeight(int height) {

    }
}

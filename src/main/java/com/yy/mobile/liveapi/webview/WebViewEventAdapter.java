/*
 * Empty implementation of IWebViewEventListener. Every void callback has an empty body and
 * createAnim returns null, so a subclass overrides only the events it needs.
 */
package com.yy.mobile.liveapi.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;

public class WebViewEventAdapter implements IWebViewEventListener {
    /**
     * Returns void here, so unlike the WebViewClient method of the same name it gives back no
     * override decision.
     */
    public void shouldOverrideUrlLoading(WebView view, String url) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onViewCreated(View view) {
    }

    public void onActWebData(String data) {
    }

    public void handleBackAction() {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public Animation createAnim(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void changeHeight(int height) {
    }
}

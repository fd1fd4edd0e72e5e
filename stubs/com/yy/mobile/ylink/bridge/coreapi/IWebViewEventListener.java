// Stand-in for the host's web page event listener interface.
package com.yy.mobile.ylink.bridge.coreapi;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

/**
 * What the host's web page fragment tells its owner.
 */
public interface IWebViewEventListener {
    void onViewCreated(View view);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedTitle(WebView view, String title);

    void shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void handleBackAction();

    void changeHeight(int height);

    Animation createAnim(int transit, boolean enter, int nextAnim);

    void onActWebData(String data);
}

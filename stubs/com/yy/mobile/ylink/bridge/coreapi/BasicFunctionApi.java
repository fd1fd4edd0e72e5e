// Stand-in for the host app's room helper API (share links, its web popup, its own app offers).
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ylink.bridge.HostPages;

/**
 * The share link is on the data server of the setting (EnvUriSetting). This host offers no other app to
 * download, and it opened no program of its own, so the program id is empty.
 */
public class BasicFunctionApi extends BaseApi {

    public String getShareUrl() {
        return UrlSettings.DATA_BASE_URL + "/share/";
    }

    public long getCurrentTopMicId() {
        return ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
    }

    public String getMobileLiveInfoPid() {
        return "";
    }

    public void toMyChatActivity(Activity activity, boolean fromChannel, long topSid, long subSid) {
        HostPages.open(activity, "myChat", "sid", topSid, "ssid", subSid);
    }

    public boolean showWindowRequestResult() {
        return false;
    }

    public boolean isShowDownloadHuYa() {
        return false;
    }

    public boolean appExist(Context context) {
        return false;
    }

    public void showHuYaWindowAfterOneMin(Activity activity) {
        HostPages.open(activity, "downloadApp");
    }

    public Class<? extends BasePopupComponent> getJsSupporttedComponentClass() {
        return JsSupporttedComponent.class;
    }

    public BasePopupComponent getJsSupporttedComponentInstance() {
        return new JsSupporttedComponent();
    }

    /** The host's web popup: shows the page of the bundle's "yyweburl". */
    public static class JsSupporttedComponent extends BasePopupComponent {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            Bundle bundle = getBundle();
            if (bundle != null && bundle.getString("yyweburl") != null) {
                webView.loadUrl(bundle.getString("yyweburl"));
            }
            return webView;
        }
    }
}

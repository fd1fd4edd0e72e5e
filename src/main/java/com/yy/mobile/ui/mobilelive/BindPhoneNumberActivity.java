/*
 * Shows a phone-binding web page inside a WebView. onCreate sets up the title bar and a chrome
 * client that copies each page title into the bar. It also installs a web client that keeps https
 * navigation to the bind page's host inside the WebView and hands any other URL to an external app
 * through ACTION_VIEW. It then builds the start URL with query parameters for the app ids, the
 * current user id, an action value and a ticket from UdbAuthHelper, and loads it. The back key
 * walks the WebView history before closing the activity.
 */
package com.yy.mobile.ui.mobilelive;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.udbauth.UdbAuthHelper;
import com.garvato.core.CoreManager;

/**
 * 绑定手机号码界面，加载webview
 */
public class BindPhoneNumberActivity extends LiveBaseActivity {

    public static final String ACCOUNTS_NAME_KEY = "accounts_name";
    /**
     * The host of this URL is the only one isBindPhoneHost lets load inside the WebView.
     */
    private static final String BIND_PHONE_URL = "https://account.example/p/mb/mob/mnew/indexv2.do";

    private WebView webView;
    private SimpleTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        // Placeholder title, replaced by onReceivedTitle once the page reports its own title.
        titleBar.setTitlte("绑定Acme号");
        titleBar.setLeftBtn(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(com.garvato.liveapi.R.id.webview);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // 设置标题
                super.onReceivedTitle(view, title);
                titleBar.setTitlte(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Every branch returns true, so the WebView never loads the URL by itself; the
                // matching-host case loads it explicitly with loadUrl.
                if (isBindPhoneHost(uri)) {
                    //使用WebView加载显示url
                    webView.loadUrl(url);
                } else {
                    try {
                        // If no installed app handles the link, the exception is swallowed and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // 没有可打开该链接的应用
                    }
                }
                //返回true
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // 获得获得焦点
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page scripts reach BindPhoneJsInterface under the name "external"; this only works
        // because JavaScript was enabled above.
        webView.addJavascriptInterface(new BindPhoneJsInterface(this), "external");

        getIntent().getStringExtra(ACCOUNTS_NAME_KEY);

        // The result has the form BIND_PHONE_URL?ticketAppid=...&yyuid=<user
        // id>&action=1&ticket=<ticket>&appid=..., with the values appended as they are.
        StringBuffer buffer = new StringBuffer(BIND_PHONE_URL);
        buffer.append("?ticketAppid=" + "YOUR_TICKET_APP_ID");
        buffer.append("&yyuid=" + String.valueOf(CoreManager.getAuthCore().getUserId()));
        buffer.append("&action=" + 1);
        buffer.append("&ticket=" + UdbAuthHelper.getTicket("YOUR_TICKET_APP_ID"));
        buffer.append("&appid=" + "YOUR_APP_ID");
        webView.loadUrl(buffer.toString());

    }

    private static boolean isBindPhoneHost(Uri uri) {
        String host = Uri.parse(BIND_PHONE_URL).getHost();
        return uri != null && "https".equalsIgnoreCase(uri.getScheme())
                && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps the WebView back if it can, otherwise finishes the activity. Other key
        // codes go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

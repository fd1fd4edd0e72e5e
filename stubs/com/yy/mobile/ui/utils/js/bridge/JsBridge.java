// Stand-in for the host app's JS bridge: the object a web page calls to reach the plug-in's web handlers.
package com.yy.mobile.ui.utils.js.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.jscallmethod.IJscallMethodClient;
import com.garvato.core.webview.IWebViewClient;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page calls window.jsBridge.invoke(module, method, param, callback). The module names the plug-in's client
 * type; its @CoreEvent method of that name gets the param (when given) and, when the page names a callback, an
 * ApiCallback whose result the page's callback function receives as a string. An unknown module answers an error.
 */
public class JsBridge {
    public static final String NAME = "jsBridge";

    private static final Map<String, Class<?>> MODULES = new HashMap<String, Class<?>>();

    static {
        MODULES.put("webview", IWebViewClient.class);
        MODULES.put("jscall", IJscallMethodClient.class);
    }

    private final WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void invoke(String module, String method, String param, final String callback) {
        Class<?> client = MODULES.get(module);
        if (client == null) {
            reply(callback, "{\"error\":" + JSONObject.quote("unknown module " + module) + "}");
            return;
        }
        List<Object> args = new ArrayList<Object>();
        if (param != null) {
            args.add(param);
        }
        if (callback != null) {
            args.add(new IApiModule.ApiCallback() {
                @Override
                public void onResult(String result) {
                    reply(callback, result);
                }
            });
        }
        ICoreManagerBase.notifyClients(client, method, args.toArray());
    }

    private void reply(final String callback, final String result) {
        if (callback == null) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callback + "(" + JSONObject.quote(result) + ")", null);
            }
        });
    }
}

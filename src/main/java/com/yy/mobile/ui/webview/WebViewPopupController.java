/*
 * Shows one web popup at a time in response to core events. attach registers the controller as a
 * core client and stores the activity's fragment manager. openActWindow parses JSON text and shows
 * a WebViewPopupComponent built from it. closeActWindow dismisses that component and turns voice
 * back on through the media core.
 */
package com.yy.mobile.ui.webview;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.webview.IWebViewClient;

import org.json.JSONObject;

public class WebViewPopupController {

    private static final String TAG = "WebViewPopupController";

    private FragmentManager fragmentManager;
    private WebViewPopupComponent popupComponent;
    private Context context;

    private boolean opened = false;

    public void attach(Context context){
        ICoreManagerBase.addClient(this);
        // The cast throws ClassCastException unless the context is a FragmentActivity. attach has
        // to run before openActWindow, because the popup is shown through this manager.
        this.fragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
        this.context = context;
    }

    public void detach(){
        ICoreManagerBase.removeClient(this);
        this.fragmentManager = null;
    }

    public void onCoreStart() {
    }

    public void onCoreStop() {
    }

    public void onCoreVisibilityChanged(boolean isVisible) {
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void openActWindow(String jsonText) {
        Logger2.info(TAG, " openActWindow -> " + jsonText, new Object[0]);
        JSONObject json;
        try {
            json = new JSONObject(jsonText);
        } catch (Exception e){
            // Text that is not valid JSON is dropped after logging, and the opened flag stays
            // unchanged.
            return;
        }
        // While the flag is set, every later open request is ignored. resetOpened is the only
        // method here that clears it.
        if (opened) {
            return;
        }
        popupComponent = WebViewPopupComponent.createFromJson(json);
        popupComponent.setCloseListener(this);
        popupComponent.show(fragmentManager, "WebViewPopupComponent");
        opened = true;
    }

    public void resetOpened(){
        opened = false;
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void closeActWindow(String s) {
        Logger2.info(TAG, " closeActWindow -> " + s, new Object[0]);
        if (popupComponent != null) {
            popupComponent.dismiss();
        }
        IMediaCore mediaCore = ICoreManagerBase.getCore(IMediaCore.class);
        if (mediaCore != null) {
            mediaCore.switchVoice(true);
        }
    }
}

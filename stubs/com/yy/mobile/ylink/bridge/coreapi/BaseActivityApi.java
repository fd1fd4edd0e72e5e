// Stand-in for the host app's activity helper API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;

import com.yy.mobile.ylink.bridge.HostPages;

public class BaseActivityApi extends BaseApi {

    public void showLoginDialogWithText(Activity activity, String text) {
        HostPages.open(activity, "login", "text", text);
    }
}

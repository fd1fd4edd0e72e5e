// Stand-in for the host app's fragment helper API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.ylink.bridge.HostPages;

public class BaseFragmentApi extends BaseApi {

    public void showLoginDialogWithText(Activity activity, String text) {
        HostPages.open(activity, "login", "text", text);
    }

    public void goToLogin(Activity activity) {
        HostPages.open(activity, "login");
    }

    public boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}

// Stand-in for the host app's login API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ylink.bridge.HostPages;

/**
 * The login state is the host's (LoginUtil); login and the kick-off notice are host pages.
 */
public class LoginApi extends BaseApi {

    public boolean isLogined() {
        return LoginUtil.isLogined();
    }

    public void goToLogin(Activity activity) {
        HostPages.open(activity, "login");
    }

    public void showLoginDialogWithText(Activity activity, String text) {
        HostPages.open(activity, "login", "text", text);
    }

    public void dokickoff(Context context, byte[] reason, int type, long uid, boolean relogin, boolean fromLive, String message) {
        HostPages.open(context, "kickoff", "type", type, "uid", uid);
    }
}

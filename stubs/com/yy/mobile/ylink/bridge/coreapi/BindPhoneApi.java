// Stand-in for the host app's phone-binding API.
package com.yy.mobile.ylink.bridge.coreapi;

import android.app.Activity;

import com.yy.mobile.ylink.bridge.HostPages;

public class BindPhoneApi extends BaseApi {

    public void onNavToBindPhone(Activity activity) {
        HostPages.open(activity, "bindPhone");
    }
}

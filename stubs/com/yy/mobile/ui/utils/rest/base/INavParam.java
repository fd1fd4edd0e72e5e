// Stand-in for the host's REST navigation framework: what a route is run with.
package com.yy.mobile.ui.utils.rest.base;

import android.app.Activity;
import android.net.Uri;

public class INavParam {
    public Activity activity;
    public Uri uri;
    public Object custom;

    public INavParam(Activity activity, Uri uri, Object custom) {
        this.activity = activity;
        this.uri = uri;
        this.custom = custom;
    }
}

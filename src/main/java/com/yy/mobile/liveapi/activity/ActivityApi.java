/*
 * Abstract contract on BaseApi for opening a page by URL from an Activity, reporting availability
 * and giving a long duration.
 */
package com.yy.mobile.liveapi.activity;

import android.app.Activity;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

public abstract class ActivityApi extends BaseApi {
    public abstract void openPage(Activity activity, String url);

    public abstract boolean isAvailable();

    public abstract long getDuration();
}

// Stand-in for the host live API library's PluginEventApi.
package com.garvato.liveapi.plugincenter.event;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Quick-play matching and loading events from the host's plug-ins.
 */
public abstract class PluginEventApi extends BaseApi {

    public abstract void onQuickPlayMatch(String pluginAid, boolean matching);

    public abstract void showLoading(Context context, String message);

    public abstract void showLoading(Fragment fragment, String message);

    public abstract void showLoading(Fragment fragment, String message, DialogInterface.OnDismissListener onDismissListener);

    public abstract void showLoading(Fragment fragment, String message, View.OnClickListener onClickListener);

    public abstract void showLoading(Fragment fragment, String message, DialogInterface.OnDismissListener onDismissListener, View.OnClickListener onClickListener);

    public abstract void hideLoading();

    public abstract void onQuickPlayEnd();

    public abstract void reset();
}

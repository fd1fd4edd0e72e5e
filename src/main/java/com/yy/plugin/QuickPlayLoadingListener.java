/*
 * Loading UI and quick-play event bridge for plugins. It keeps at most one KProgressHUD spinner
 * and one CloseDialog per instance; both are created lazily by the showLoading overloads and
 * dismissed together. All Fragment overloads funnel into the four-argument version, and the
 * Context overload throws. Quick-play match and end events are forwarded to IChannelLinkClient
 * implementations. reset only drops the references, while dismissLoading also closes what is on
 * screen.
 */
package com.yy.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.CloseDialog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.liveapi.plugincenter.event.PluginEventApi;

public class QuickPlayLoadingListener extends PluginEventApi {

    /**
     * Created on first show and reused after that; only its label changes on later calls.
     */
    private KProgressHUD loadingHud;

    /**
     * Shown once, when it is first created. A later showLoading reuses it without showing it
     * again.
     */
    private CloseDialog closeDialog;

    @Override
    public void onQuickPlayMatch(String pluginAid, boolean matching) {
        Log.i("janedoe", "onQuickPlayMatch:" + matching);
        // A match dismisses any loading UI before the event is forwarded; a non-match leaves it
        // showing.
        if (matching) {
            dismissLoading();
        }
        ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onQuickPlayMatch", pluginAid, matching);
    }

    @Override
    public void showLoading(Context context, String message) {
        // Context-based loading is not supported; callers must use a Fragment overload.
        throw new IllegalAccessError("no use");
    }

    @Override
    public void showLoading(Fragment fragment, String message) {
        showLoading(fragment, message, null, null);

    }

    @Override
    public void showLoading(Fragment fragment, String message, DialogInterface.OnDismissListener onDismissListener) {
        showLoading(fragment, message, onDismissListener, null);
    }

    @Override
    public void showLoading(Fragment fragment, String message, View.OnClickListener onClickListener) {
        showLoading(fragment, message, null, onClickListener);
    }

    @Override
    public void showLoading(Fragment fragment, String message, DialogInterface.OnDismissListener onDismissListener, View.OnClickListener onClickListener) {
        Context context;
        // A detached fragment, or one with no context, closes any current loading UI instead of
        // showing a new one.
        if (fragment.isDetached()
                || (context = fragment.getContext() )== null) {
            dismissLoading();
            return;
        }
        if (loadingHud == null) {
            // Not cancellable, so it closes only through dismissLoading, either directly or via
            // hideLoading, onQuickPlayMatch or a detached fragment.
            loadingHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2);
        }
        loadingHud.setLabel(message)
                        .show();
        if (closeDialog == null){
            closeDialog = new CloseDialog();
            // The dialog is shown with an empty tag on the fragment's manager.
            closeDialog.show(fragment.getFragmentManager(), "");
        }
        // Listeners are replaced only when a non-null one is given, so an earlier listener stays
        // in place after a call that passes null.
        if(onDismissListener != null){
            closeDialog.setDismissListener(onDismissListener);
        }

        if(onClickListener != null){
            closeDialog.setCloseClickListener(onClickListener);
        }
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public void onQuickPlayEnd() {
        Log.i("janedoe", "onQuickPlayEnd");
        ICoreManagerBase.notifyClients(IChannelLinkClient.class, "onQuickPlayEnd");
    }

    /**
     * Clears both references without dismissing them, so anything on screen stays there and the
     * next showLoading builds new instances.
     */
    @Override
    public void reset() {
        loadingHud = null;
        closeDialog = null;
    }

    // Dismiss loading.
    private void dismissLoading() {
        if (loadingHud != null) {
            loadingHud.dismiss();
            // Each reference is nulled after dismissal, so calling this again does nothing and the
            // next show creates fresh instances.
            loadingHud = null;
        }
        if (closeDialog != null) {
            closeDialog.dismiss();
            closeDialog = null;
        }
    }

}

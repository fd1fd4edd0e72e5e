package com.yy.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.common.IStatusFragment;
import com.yy.mobile.ui.common.LoadingFragment;
import com.yy.mobile.ui.common.NetworkErrorFragment;
import com.yy.mobile.ui.common.NoDataFragment;
import com.yy.mobile.ui.common.ReloadFragment;
import com.yy.mobile.ui.mobilelive.NoMobileLivePersonalReplayDataFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.NetworkUtil;

/**
 * Base of the plug-in's page fragments. The status pages (loading, reload, no data, network error) go, under the
 * tag "STATUS_TAG", into the given view or else the view status_layout of the fragment's layout.
 */
public class LiveBaseFragment extends Fragment implements IDataStatus {

    private static final String STATUS_TAG = "STATUS_TAG";

    private Handler handler;

    /** The fragment's @CoreEvent methods hear the cores from creation to destruction. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean checkActivityValid() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded();
    }

    public boolean isNetworkAvailable() {
        return getContext() != null && NetworkUtil.isNetworkAvailable(getContext());
    }

    /** Toasts when the network is down. */
    public boolean checkNetToast() {
        boolean available = isNetworkAvailable();
        if (!available) {
            toast(R.string.str_network_not_capable);
        }
        return available;
    }

    public boolean isLogined() {
        return LoginUtil.isLogined();
    }

    public void toast(int resId) {
        if (getContext() != null) {
            Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public DialogLinkManager getLinkDialogManager() {
        Activity activity = getActivity();
        if (activity instanceof IDialogBaseActivity) {
            return ((IDialogBaseActivity) activity).getDialogLinkManager();
        }
        return activity == null ? null : new DialogLinkManager(activity);
    }

    /** The click listener of the reload, no-data and network-error pages. */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    /** The click listener of the no-replay page. */
    public View.OnClickListener getNoMobileLiveDataListener() {
        return null;
    }

    /** Called when this page becomes the pager's current page, when it leaves, and when the scroll to it ends. */
    public void onSelected(int position) {
    }

    public void onUnSelected(int position) {
    }

    public void onPageScrollComplete(int position) {
    }

    @Override
    public void showLoading() {
        showLoading(null, 0, 0);
    }

    public void showLoading(View statusView) {
        showLoading(statusView, 0, 0);
    }

    public void showLoading(View statusView, int tip, int icon) {
        showStatus(statusView, LoadingFragment.newInstance(tip, icon), null);
    }

    @Override
    public void showReload() {
        showReload(null, 0, 0);
    }

    public void showReload(View statusView, int tip, int icon) {
        showStatus(statusView, ReloadFragment.newInstance(tip, icon), getLoadListener());
    }

    @Override
    public void showNoData() {
        showStatus(null, NoDataFragment.newInstance(), getLoadListener());
    }

    @Override
    public void showNetworkErr() {
        showStatus(null, NetworkErrorFragment.newInstance(), getLoadListener());
    }

    /** The page of a user without replays. */
    public void showNoMobileLiveData(long uid, boolean isCurrentUser) {
        showStatus(null, NoMobileLivePersonalReplayDataFragment.newInstance(uid, isCurrentUser), getNoMobileLiveDataListener());
    }

    @Override
    public void hideStatus() {
        if (!isAdded()) {
            return;
        }
        Fragment status = getChildFragmentManager().findFragmentByTag(STATUS_TAG);
        if (status != null) {
            getChildFragmentManager().beginTransaction().remove(status).commitAllowingStateLoss();
        }
    }

    private void showStatus(View statusView, Fragment status, View.OnClickListener listener) {
        if (statusView == null && getView() != null) {
            statusView = getView().findViewById(com.garvato.liveapi.R.id.status_layout);
        }
        if (statusView == null || statusView.getId() <= 0 || !checkActivityValid()) {
            return;
        }
        ((IStatusFragment) status).setLoadListener(listener);
        getChildFragmentManager().beginTransaction().replace(statusView.getId(), status, STATUS_TAG).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}

package com.yy.mobile.ui.basicchanneltemplate.component;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.garvato.liveapi.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.IDialogBaseActivity;
import com.yy.mobile.ui.common.LoadingFragment;
import com.yy.mobile.ui.common.NetworkErrorFragment;
import com.yy.mobile.ui.common.NoDataFragment;
import com.yy.mobile.ui.common.ReloadFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.NetworkUtil;

/**
 * What components and popup components do alike: toasts, the network and login checks, the
 * dialog manager and the status pages (loading, reload, no data, network error) they put into a
 * status view of their own layout.
 */
final class ComponentSupport {

    private static final String STATUS_FRAGMENT_TAG = "STATUS_TAG";

    private ComponentSupport() {
    }

    static boolean isActivityValid(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && fragment.isAdded();
    }

    static int getContextId(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return activity == null ? 0 : activity.hashCode();
    }

    static void toast(Fragment fragment, CharSequence text, int duration) {
        if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), text, duration).show();
        }
    }

    static void toast(Fragment fragment, int resId, int duration) {
        if (fragment.getContext() != null) {
            Toast.makeText(fragment.getContext(), resId, duration).show();
        }
    }

    static boolean isNetworkAvailable(Fragment fragment) {
        return fragment.getContext() != null && NetworkUtil.isNetworkAvailable(fragment.getContext());
    }

    static boolean checkNetToast(Fragment fragment) {
        boolean available = isNetworkAvailable(fragment);
        if (!available) {
            toast(fragment, com.duowan.mobile.entlive.R.string.str_network_not_capable, Toast.LENGTH_SHORT);
        }
        return available;
    }

    static boolean isLogined() {
        return LoginUtil.isLogined();
    }

    static DialogLinkManager getLinkDialogManager(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity instanceof IDialogBaseActivity) {
            return ((IDialogBaseActivity) activity).getDialogLinkManager();
        }
        return activity == null ? null : new DialogLinkManager(activity);
    }

    /**
     * The status view is the given one, else the view with id status_layout in the fragment's
     * layout; it must have an id, the status page goes into it.
     */
    private static int statusContainer(Fragment fragment, View view) {
        if (view == null && fragment.getView() != null) {
            view = fragment.getView().findViewById(R.id.status_layout);
        }
        return view != null && view.getId() > 0 ? view.getId() : 0;
    }

    private static void showStatus(Fragment fragment, View view, Fragment status) {
        int containerId = statusContainer(fragment, view);
        if (containerId != 0 && isActivityValid(fragment)) {
            fragment.getChildFragmentManager().beginTransaction()
                    .replace(containerId, status, STATUS_FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    static void showLoading(Fragment fragment, View view, int tip, int icon) {
        showStatus(fragment, view, LoadingFragment.newInstance(tip, icon));
    }

    static void showReload(Fragment fragment, View view, int tip, int icon, View.OnClickListener listener) {
        ReloadFragment reload = ReloadFragment.newInstance(tip, icon);
        reload.setLoadListener(listener);
        showStatus(fragment, view, reload);
    }

    static void showNoData(Fragment fragment, View view, int tip, int icon, View.OnClickListener listener) {
        NoDataFragment noData = icon <= 0 ? NoDataFragment.newInstance()
                : NoDataFragment.newInstanceWithTip(tip, fragment.getString(icon));
        noData.setLoadListener(listener);
        showStatus(fragment, view, noData);
    }

    static void showNoData(Fragment fragment, View view, CharSequence text, View.OnClickListener listener) {
        NoDataFragment noData = NoDataFragment.newInstanceWithTip(0, text == null ? null : text.toString());
        noData.setLoadListener(listener);
        showStatus(fragment, view, noData);
    }

    static void showNetworkErr(Fragment fragment, View.OnClickListener listener) {
        NetworkErrorFragment error = NetworkErrorFragment.newInstance();
        error.setLoadListener(listener);
        showStatus(fragment, null, error);
    }

    static void hideStatus(Fragment fragment) {
        if (!fragment.isAdded()) {
            return;
        }
        Fragment status = fragment.getChildFragmentManager().findFragmentByTag(STATUS_FRAGMENT_TAG);
        if (status != null) {
            fragment.getChildFragmentManager().beginTransaction().remove(status).commitAllowingStateLoss();
        }
    }
}

package com.yy.mobile.ui.basicchanneltemplate.component;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Toast;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.IDataStatus;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.behavior.IComponentLoadBehavior;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

/**
 * A component that is a dialog: it starts hidden and is shown over the room on demand, with the
 * fragment manager it was attached to, else its template's popup host. From creation to
 * destruction it receives core events.
 */
public class PopupComponent extends DialogFragment implements IPopupComponent, IDataStatus {

    private Template template;
    private ComponentContainer componentManager;
    private Handler handler;
    private FragmentManager popupFragmentManager;
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
        Fragment parent = getParentFragment();
        if (parent instanceof IComponentLoadBehavior) {
            ((IComponentLoadBehavior) parent).onComponentLoad(this);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public Fragment getContent() {
        return this;
    }

    @Override
    public boolean isInitHidden() {
        return true;
    }

    @Override
    public void setTemplate(Template template) {
        this.template = template;
    }

    @Override
    public Template getTemplate() {
        return template;
    }

    public Template getComponentHost() {
        return template;
    }

    public Template getComponentRoot() {
        return template;
    }

    public Template getComponentHolder() {
        return template;
    }

    public Template getPopupParent() {
        return template;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public ComponentContainer getComponentManager() {
        return componentManager;
    }

    public void setComponentManager(ComponentContainer componentManager) {
        this.componentManager = componentManager;
    }

    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The id of the screen holding this component; events for a screen carry it.
     */
    public int getContextId() {
        return ComponentSupport.getContextId(this);
    }

    public boolean checkActivityValid() {
        return ComponentSupport.isActivityValid(this);
    }

    public boolean isActive() {
        return checkActivityValid();
    }

    public boolean isFragmentActive() {
        return checkActivityValid();
    }

    public boolean isFragmentAdded() {
        return checkActivityValid();
    }

    public boolean isViewAttached() {
        return checkActivityValid() && getView() != null;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void attach(FragmentManager fragmentManager) {
        this.popupFragmentManager = fragmentManager;
    }

    @Override
    public void show() {
        show(bundle);
    }

    /**
     * Shows the popup with the bundle, which it reads as its bundle and its arguments: a popup its
     * container added hidden is attached there, another one is shown as a dialog; a popup already
     * shown, or on its way (added by a transaction not yet run), keeps showing.
     */
    @Override
    public void show(Bundle bundle) {
        setBundle(bundle);
        if (bundle != null && !isStateSaved()) {
            setArguments(bundle);
        }
        if (isDetached()) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
            }
            return;
        }
        FragmentManager fm = popupFragmentManager;
        if (fm == null && template != null) {
            fm = template.getPopupHost();
        }
        // A fragment manager is set from the moment a transaction adds the popup until it is removed.
        if (fm != null && getFragmentManager() == null) {
            show(fm, getClass().getSimpleName());
        }
    }

    @Override
    public void showPopup(Bundle bundle) {
        show(bundle);
    }

    public void hideSelf() {
        if (!isAdded()) {
            return;
        }
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        }
    }

    public void dismissSelf() {
        hideSelf();
    }

    public void dismissPopup() {
        hideSelf();
    }

    @Override
    public boolean isShowing() {
        return isAdded() && (!getShowsDialog() || getDialog() != null && getDialog().isShowing());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Called when the screen turns, with whether it is now landscape.
     */
    public void onOrientationChanged(boolean isLandscape) {
    }

    public boolean isNetworkAvailable() {
        return ComponentSupport.isNetworkAvailable(this);
    }

    /**
     * Toasts when the network is down.
     */
    public boolean checkNetToast() {
        return ComponentSupport.checkNetToast(this);
    }

    public boolean isLogined() {
        return ComponentSupport.isLogined();
    }

    public boolean isUserLogined() {
        return isLogined();
    }

    public void showToast(String text) {
        ComponentSupport.toast(this, text, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        ComponentSupport.toast(this, resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        ComponentSupport.toast(this, resId, duration);
    }

    public void toast(String text) {
        showToast(text);
    }

    public void toast(int resId) {
        showToast(resId);
    }

    public void toast(String text, int duration) {
        ComponentSupport.toast(this, text, duration);
    }

    public void toast(int resId, int duration) {
        showToast(resId, duration);
    }

    public void showTip(int resId) {
        showToast(resId);
    }

    public void showTipRes(int resId) {
        showToast(resId);
    }

    public void showToastText(String text) {
        showToast(text);
    }

    public DialogLinkManager getLinkDialogManager() {
        return ComponentSupport.getLinkDialogManager(this);
    }

    /**
     * The click listener of the reload, no-data and network-error pages.
     */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    @Override
    public void showLoading() {
        showLoading(null, 0, 0);
    }

    public void showLoading(View statusView) {
        showLoading(statusView, 0, 0);
    }

    public void showLoading(View statusView, int tip, int icon) {
        ComponentSupport.showLoading(this, statusView, tip, icon);
    }

    @Override
    public void showReload() {
        showReload(null, 0, 0);
    }

    public void showReload(View statusView, int tip, int icon) {
        ComponentSupport.showReload(this, statusView, tip, icon, getLoadListener());
    }

    @Override
    public void showNoData() {
        showNoData(0, 0);
    }

    public void showNoData(int tip, int icon) {
        ComponentSupport.showNoData(this, null, tip, icon, getLoadListener());
    }

    public void showNoData(int icon, CharSequence text) {
        showNoData(null, icon, text);
    }

    public void showNoData(View statusView, int icon, CharSequence text) {
        ComponentSupport.showNoData(this, statusView, text, getLoadListener());
    }

    @Override
    public void showNetworkErr() {
        ComponentSupport.showNetworkErr(this, getLoadListener());
    }

    @Override
    public void hideStatus() {
        ComponentSupport.hideStatus(this);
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

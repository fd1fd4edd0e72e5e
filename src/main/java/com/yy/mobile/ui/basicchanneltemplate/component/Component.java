package com.yy.mobile.ui.basicchanneltemplate.component;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
 * A component placed as a fragment into a container view of its template. From creation to
 * destruction it receives core events; once created it tells the container fragment holding it
 * (when that container waits for loads) that it has loaded.
 */
public class Component extends Fragment implements IComponent, IDataStatus {

    private Template template;
    private ComponentContainer componentManager;
    private Handler handler;
    private boolean pendingHide;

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
        return false;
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

    public Template getOwnerComponent() {
        return template;
    }

    public Fragment getHostFragment() {
        return this;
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

    /**
     * Shows the component again after {@link #hideSelf()}, or attaches it when it was added
     * hidden.
     */
    public void show() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        if (isDetached()) {
            fm.beginTransaction().attach(this).commitAllowingStateLoss();
        } else if (isHidden()) {
            fm.beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    public void showComponent() {
        show();
    }

    /**
     * Hides the component; one not added yet is hidden once it starts, unless
     * {@link #setPendingHide(boolean)} drops that first.
     */
    public void hideSelf() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || !isAdded()) {
            pendingHide = true;
        } else if (!isHidden()) {
            fm.beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    public boolean isPendingHide() {
        return pendingHide;
    }

    public void setPendingHide(boolean pendingHide) {
        this.pendingHide = pendingHide;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingHide) {
            pendingHide = false;
            hideSelf();
        }
    }

    public void hideComponent() {
        hideSelf();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onOrientationChanged(landscape);
        onScreenModeChanged(landscape);
    }

    /**
     * Called when the screen turns, with whether it is now landscape.
     */
    public void onOrientationChanged(boolean isLandscape) {
    }

    /**
     * Called when the screen turns, with whether the room is now full screen (landscape).
     */
    public void onScreenModeChanged(boolean isFullScreen) {
    }

    /**
     * Hook for a change of the video area's layout.
     */
    public void onVideoLayoutChanged(boolean isFullscreen) {
    }

    /**
     * Hook for the room's panel opening or closing.
     */
    public void onExpandChanged(boolean isExpand) {
    }

    /**
     * A hidden component (hideSelf) or one shown again tells its subclass through both hooks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onComponentHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    public void onComponentHiddenChanged(boolean hidden) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void setVideoShown(boolean shown) {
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

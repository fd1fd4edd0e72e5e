package com.yy.mobile.ui.utils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;

/**
 * A piece of a room screen with its own view and a fragment-like life: attach it to the Activity, create it in a
 * container (onCreate, onCreateView, onViewCreated), show and hide it, and destroy it (onDestroyView, onDestroy).
 * While created it receives the cores' events (@CoreEvent methods) unless needRegisterCore is cleared.
 */
public abstract class AbstractViewController {

    private static final long AUTO_HIDE_DELAY = 5000;

    private Activity activity;
    private Handler handler;
    private ViewGroup container;
    private Bundle arguments;
    private boolean created;
    private boolean destroyed;
    private boolean resumed;
    private boolean registered;

    /** The view made by onCreateView, under each name the controllers read it by; null before create and after destroy. */
    protected View rootView;
    protected View contentView;
    protected View view;
    protected View mView;
    protected View tipView;
    /** Set before create to start hidden; cleared by show(). */
    protected boolean hidden;
    protected boolean dismissed;
    /** Shown at once after create. */
    protected boolean showOnCreate;
    /** Hidden five seconds after each show(). */
    protected boolean autoHide;
    protected boolean enabled;
    protected boolean needRegisterCore = true;
    /** Set once create() has begun. */
    protected boolean initialized;

    private final Runnable autoHideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void attach(Activity activity) {
        this.activity = activity;
    }

    /** Makes the view in the container; the view is added to the container unless it already has a parent. */
    public void create(Bundle savedInstanceState, ViewGroup container) {
        this.container = container;
        created = true;
        initialized = true;
        onCreate(savedInstanceState);
        if (needRegisterCore && !registered) {
            ICoreManagerBase.addClient(this);
            registered = true;
        }
        View createdView = onCreateView(LayoutInflater.from(getContext()), container, savedInstanceState);
        setView(createdView);
        if (createdView == null) {
            return;
        }
        if (container != null && createdView.getParent() == null) {
            container.addView(createdView);
        }
        if (hidden || dismissed) {
            createdView.setVisibility(View.GONE);
        }
        onViewCreated(createdView, savedInstanceState);
        onViewStateChanged(true);
        onOrientationChanged(isLandscape());
        if (showOnCreate) {
            show();
        }
    }

    private void setView(View v) {
        rootView = v;
        contentView = v;
        view = v;
        mView = v;
        tipView = v;
    }

    protected void onCreate(Bundle savedInstanceState) {
        onInit(savedInstanceState);
    }

    protected void onInit(Bundle savedInstanceState) {
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Told true once the view exists and false when it is gone. */
    protected void onViewStateChanged(boolean viewCreated) {
    }

    public void show() {
        hidden = false;
        dismissed = false;
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
        if (autoHide) {
            getHandler().removeCallbacks(autoHideTask);
            getHandler().postDelayed(autoHideTask, AUTO_HIDE_DELAY);
        }
        onShowStateChanged(true);
    }

    public void hide() {
        hidden = true;
        dismissed = true;
        getHandler().removeCallbacks(autoHideTask);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        onShowStateChanged(false);
    }

    public boolean isShowing() {
        return rootView != null && !hidden && rootView.getVisibility() == View.VISIBLE;
    }

    /** Told after show() and hide(). */
    protected void onShowStateChanged(boolean isShow) {
        if (isShow) {
            onShow();
        } else {
            onHide();
        }
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onVisibleChanged(boolean isVisible) {
    }

    protected void onVisibilityChanged(boolean visible) {
        onVisibleChanged(visible);
    }

    /** The host's view holding this controller became visible or hidden. */
    public void dispatchVisibilityChanged(boolean visible) {
        onVisibilityChanged(visible);
    }

    protected void dispatchHiddenChanged(boolean hidden) {
        onVisibilityChanged(!hidden);
    }

    public void onHiddenChanged(boolean hidden) {
        dispatchHiddenChanged(hidden);
    }

    protected boolean getInitialVisible() {
        return !hidden && !dismissed;
    }

    public void onOrientationChanged(boolean isLandscape) {
        updateLayout(isLandscape);
    }

    protected void updateLayout(boolean isLandscape) {
    }

    protected void onScreenModeChanged(boolean isFullScreen) {
    }

    /** Places a tip by the side it is aligned to. */
    protected void updateTipPosition(boolean alignRight) {
    }

    protected boolean isAlignRight() {
        return isLandscape();
    }

    /** The view the tip is laid out in. */
    protected View getTipRoot() {
        return container != null ? container : rootView;
    }

    /** Whether the controller shows the spark variant of its effect; the plug-in is given no spark setting. */
    protected boolean isSparkMode() {
        return false;
    }

    /** Told when the controller has been seen; the base counts nothing. */
    public void reportExposure() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Removes the view from its container and ends the controller. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            onDestroyView();
            clearViews();
            onViewStateChanged(false);
        }
        onDestroy();
        if (registered) {
            ICoreManagerBase.removeClient(this);
            registered = false;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void onDestroyView() {
    }

    /** Lets go of the view. */
    protected void clearViews() {
        setView(null);
    }

    protected void onDestroy() {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public FragmentManager getFragmentManager() {
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }

    public boolean isAttached() {
        return activity != null && !destroyed;
    }

    /** The view is made and in a window. */
    public boolean isAdded() {
        return created && !destroyed && rootView != null && rootView.getParent() != null;
    }

    /** Resumed while its activity is, or between the onResume and onPause a host forwards. */
    public boolean isResumed() {
        return !destroyed && (resumed || activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
    }

    public boolean isLogined() {
        return LoginUtil.isLogined();
    }

    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean isLandscape() {
        return getContext() != null
                && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    public void showToast(String text) {
        ToastUtils.showToast(getContext(), text);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    // The same operations under the other names the callers use.
    public void attachActivity(Activity activity) { attach(activity); }
    public void attachTo(Activity activity) { attach(activity); }
    public void init(Activity activity) { attach(activity); }
    public void setActivity(Activity activity) { attach(activity); }
    public void setContext(Activity activity) { attach(activity); }
    public void attach(Object state, ViewGroup container) { create(state instanceof Bundle ? (Bundle) state : null, container); }
    public void bindView(Object state, ViewGroup container) { attach(state, container); }
    public void initView(Object state, ViewGroup container) { attach(state, container); }
    public void setup(Object state, ViewGroup container) { attach(state, container); }
    public void init(Bundle savedInstanceState, ViewGroup container) { create(savedInstanceState, container); }
    public void createView(Bundle savedInstanceState, ViewGroup container) { create(savedInstanceState, container); }
    public void show(Object state, ViewGroup container) { attach(state, container); show(); }
    public void notifyVisibleChanged(boolean visible) { dispatchVisibilityChanged(visible); }
    public void dismiss() { hide(); }
    protected void dismissGuide() { hide(); }
    public Activity getHostActivity() { return getActivity(); }
    public Context context() { return getContext(); }
    public Handler handler() { return getHandler(); }
    public FragmentManager getChildFragmentManager() { return getFragmentManager(); }
    public boolean isActive() { return isAttached(); }
    public boolean isAvailable() { return isAttached(); }
    public boolean isActivityAttached() { return isAttached(); }
    public boolean isVisible() { return isShowing(); }
    public boolean isViewShowing() { return isShowing(); }
    public boolean isViewCreated() { return rootView != null; }
    public Handler getUiHandler() { return getHandler(); }
    public boolean isFullScreen() { return isLandscape(); }
}

/*
 * Base for live-room modules that ties each module to its host's component and activity, puts it
 * on the core client bus when attached and takes it off on destroy. Most lifecycle hooks are left
 * empty for subclasses, while resume and pause attach and detach the module on a LiveComponent. It
 * also lazily builds a dialog helper and a default video rectangle, and routes login actions
 * through APIs looked up from the core API manager.
 */
package com.yy.live.basic;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.ui.DialogHelper;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.ICoreClient;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.utils.IConnectivityCore;

public abstract class ELBasicModule extends BasicModuleBase {

    protected FragmentActivity activity;
    protected Component component;
    /**
     * Built on the first getVideoRect call and reused afterwards, so later screen size changes are
     * not reflected.
     */
    private RectF videoRect;
    protected BasicModuleHost host;
    /**
     * Last handler returned by getHandler2; replaced from the LiveComponent on every call.
     */
    private Handler handler;

    protected DialogHelper helper;

    @Override
    public void attachHost(BasicModuleHost host, String name) {
        // With a null host nothing is set or registered, so the module stays off the client bus
        // and activity stays null.
        if (host != null) {
            ICoreManagerBase.addClient(this);
            this.host = host;
            component = host.getComponent();
            // Activity and dialog helper are only set when the host already has a component.
            if (component != null) {
                activity = component.getActivity();
                helper = new DialogHelper(activity);
            }
        }
    }

    protected Context getContext() {
        return activity;
    }

    /**
     * Default rectangle spans the full screen width, starts 120 dp down and has a 4:3 height; a
     * 1080 px wide screen gives right 1080 and bottom at top plus 810.
     */
    public RectF getVideoRect() {
        if (videoRect == null) {
            videoRect = new RectF();
            float width = DensityUtil.getScreenWidth(activity);
            float top = DensityUtil.dipToPx(120.0F, activity);
            videoRect.top = top;
            videoRect.left = 0;
            videoRect.right = width;
            videoRect.bottom = top + 3 * width / 4;
        }

        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "video rect=" + videoRect);
        }
        return videoRect;
    }

    /**
     * Creates the helper on demand when attachHost did not, for instance when the host had no
     * component.
     */
    public DialogHelper getHelper() {
        if (helper == null) {
            helper = new DialogHelper(activity);
        }
        return helper;
    }

    public void sendToCore(Class<? extends ICoreClient> clientClazz, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClazz, methodName, args);
    }

    protected IChannelLinkCore getChannelLinkCore() {
        return ICoreManagerBase.getChannelLinkCore();
    }

    @Override
    public void onConnectivityChanged(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.dismiss();
        }
        ICoreManagerBase.removeClient(this);
    }

    public Handler getHandler2() {
        // Prefers the LiveComponent's handler, falling back to a new UiHandler when it has none.
        if ((host != null) && (host.getComponent() != null)) {
            Component component = host.getComponent();
            if (component instanceof LiveComponent) {
                handler = (((LiveComponent) component)).getHandler();
            }
        }

        if (handler == null) {
            handler = new UiHandler();
        }

        return handler;
    }

    /**
     * Returns null unless the component is a LiveComponent that can look the module up by name.
     */
    protected BasicModuleBase getChildModule(String moduleName) {
        if (component != null && component instanceof LiveComponent) {
            return ((LiveComponent) component).findChildModule(moduleName);
        }
        return null;
    }

    protected void goToLogin() {

      // If no LoginApi is registered the call does nothing.
      LoginApi loginApi =  CoreApiManager.getInstance().getApi(LoginApi.class);
      if(loginApi !=null) {
          loginApi.goToLogin(activity);
      }
    }

    protected void showLoginDialog(String text) {
        BaseFragmentApi loginApi =  CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
        if(loginApi !=null) {
            loginApi.showLoginDialogWithText(activity,text);
        }
    }

    protected boolean isLandscape() {
        // Reports false while no activity is attached.
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void showLoginTip() {
        showLoginDialog("登录更精彩，免费送鲜花");
    }

    @Override
    public void onPause() {
        // Paired with onResume, which attaches this module to the LiveComponent again; other
        // component types are ignored.
        if (component != null && component instanceof LiveComponent) {
            ((LiveComponent) component).detachModule();
        }
    }

    @Override
    public void onResume() {
        if (component != null && component instanceof LiveComponent) {
            ((LiveComponent) component).attachModule(this);
        }
    }

    @Override
    public boolean shouldHandleBack() {
        return false;
    }

    @Override
    public boolean shouldReloadOnResume() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isActivityAlive() {
        if ((component != null) && (component.getActivity() != null)) {
            Activity activity = component.getActivity();
            // isDestroyed exists only from API 17, so older devices are judged by isFinishing
            // alone; with no component or activity the result is false.
            return !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        }

        return false;
    }
}

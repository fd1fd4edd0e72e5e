/*
 * Adds a "send heart" entry to the slide function menu of the basic function core and, when that
 * entry is tapped, opens SendHeartFragment. attachHost picks up the host container and registers
 * the entry. onJoinChannelSuccess registers the same cached entry again, and onDestroy drops the
 * cache and removes the entry by its tag. A tap by a logged-in user shows the fragment in the
 * container. Otherwise a login dialog is shown if the login API exists. Every tap then sends a
 * statistic event and closes the slide menu.
 */
package com.yy.live.module.heart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class SendHeartModule extends ELBasicModule {
    private static final String MODULE_NAME = "sendModule";
    /**
     * Used both to find an existing fragment and to add a new one, so repeated taps reuse one
     * fragment instead of stacking copies.
     */
    private String fragmentTag = "sendHeartFragment";
    private boolean isShowing;
    /**
     * Set in attachHost from host container 0; its id is where a newly added fragment goes, so a
     * tap before attachHost would fail on the add path.
     */
    private ViewGroup container;
    /**
     * Null until the first registration and again after onDestroy, which makes the next
     * registerMenuItem build a fresh entry and view.
     */
    private ActionInfo actionInfo;
    private View menuView;

    public SendHeartModule() {
        this.isShowing = false;
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
    }

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        this.container = host.getContainer(0);
        // Runs after super.attachHost and after container is set, because registration inflates
        // with the activity.
        this.registerMenuItem();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.actionInfo = null;
        // The key must match actionTag set in registerMenuItem; change both together.
        ICoreManagerBase.getCore(IBasicFunctionCore.class).removeActionInfo("sendModule");
    }

    @CoreEvent(
            coreClientClass = IProfileBasicClient.class
    )
    public void openPersonalFragment() {
    }

    private void showSendHeartFragment() {
        if (this.component != null && this.isActivityAlive() && this.component.getChildFragmentManager() != null) {
            FragmentManager fm = this.activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(this.fragmentTag);
            FragmentTransaction transaction = fm.beginTransaction();
            if (null == fragment) {
                fragment = Fragment.instantiate(this.activity, SendHeartFragment.class.getCanonicalName());
            }

            // Brings the fragment on screen: a detached one is reattached, one never added is
            // added under the tag, and a hidden one is shown; an already visible fragment gets an
            // empty transaction.
            if (fragment.isDetached()) {
                transaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                transaction.add(this.container.getId(), fragment, this.fragmentTag);
            } else if (fragment.isHidden()) {
                transaction.show(fragment);
            }

            // Allows the commit even after the activity saved its state, at the cost of losing the
            // change if that state is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    // Builds the slide menu entry once, then hands it to the basic function core.
    private void registerMenuItem() {
        if (this.actionInfo == null) {
            this.actionInfo = new ActionInfo();
            this.actionInfo.actionPos = 1;
            this.actionInfo.showBusinessType = 6;
            this.actionInfo.actionTag = "sendModule";
            // Inflated with no parent, so no parent layout params are applied; the view is handed
            // out later through callBack.getView.
            this.menuView = LayoutInflater.from(this.activity).inflate(R.layout.view_heart_slide_menu_biz_item, (ViewGroup)null);
            this.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                        SendHeartModule.this.showSendHeartFragment();
                    } else if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(SendHeartModule.this.activity, "请先登录");
                    }

                    // Sent on every tap, whatever the login outcome.
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51032", "0004");
                    ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
                }
            });
            this.actionInfo.callBack = new ActionCallBack() {
                @Override
                public View getView() {
                    return SendHeartModule.this.menuView;
                }
            };
        }

        // Runs on every call, including when the cached entry already exists, so the same
        // ActionInfo instance is handed to the core again.
        ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(this.actionInfo);
    }

    @CoreEvent(
            coreClientClass = IChannelLinkClient.class
    )
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // The message string is only built when debug logging is enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onJoinChannelSuccess],channelInfo.channelType==" + String.valueOf(channelInfo.channelType));
        }

        // Registers the entry again after each channel join, reusing the cached ActionInfo unless
        // onDestroy cleared it.
        this.registerMenuItem();
    }
}

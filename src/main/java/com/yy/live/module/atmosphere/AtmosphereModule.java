/*
 * Adds a lamp entry to the live room's slide menu and drives its update tips. attachHost and
 * onJoinChannelSuccess register the menu item and, for logged-in users, ask LikeLampCore for the
 * month state. The reply arrives as onUserLampState, which caches the paid flag and sets
 * dataLoaded; the item's click handler needs that before it chooses between the lamp web page and
 * the renew popup. onLikeLampNewUpdate shows a tip for an unseen inform id, stores a per-user
 * discovery flag and schedules hideTipsTask after three seconds, and several other events cancel
 * that task and hide the tip early.
 */
package com.yy.live.module.atmosphere;

import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.commontip.core.ICommonTipClient;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.likelamp.ui.LampWebFragment;
import com.yy.mobile.ui.likelamp.ui.LikeLampRenewFragment;
import com.yy.mobile.ui.likelamp.ui.LampTipsController;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.livepush.ILivePushClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.webview.IWebViewClient;

public class AtmosphereModule extends ELBasicModule {

    /**
     * Created on the first unseen lamp update and null until then, so every hide path checks it
     * first.
     */
    private LampTipsController lampTips;
    /**
     * Assigned in setupSlideMenu; shown while the per-user LAMP_UPDATE flag is true and hidden
     * after a click clears it.
     */
    private ImageView discoveryIcon;
    private ViewGroup container;
    /**
     * Refreshed from LikeLampCore on each lamp state event; the click handler also checks
     * hadMonthPay, so either paid signal leads to the renew popup.
     */
    private boolean isMonthPaid = false;
    /**
     * Set true by the first onUserLampState, whatever values it carries, and never reset in this
     * class.
     */
    private boolean dataLoaded = false;
    /**
     * Static, so every instance writes key1 into the same object and the most recent writer's top
     * sid is what gets reported.
     */
    public static Property statisticProperty = new Property();
    private static final String ATMOSPHERE_TAG = "atmosphere";
    private static final String LAMP_TAG_FRAGMENT = "lamp_tag";
    /**
     * Pref keys are per user because the uid is appended; for example uid 42 gives
     * "LAMP_UPDATE42".
     */
    private static final String LAMP_UPDATE_KEY = "LAMP_UPDATE";
    /**
     * Holds the last inform id already shown to this user, keyed the same way.
     */
    private static final String LAMP_UPDATE_INFORMID_KEY = "LAMP_UPDATE_INFORMID";

    private IChannelLinkCore channelLinkCore;
    /**
     * Built once by setupSlideMenu and set back to null in onDestroy, so a later setupSlideMenu
     * call inflates a fresh item.
     */
    private ActionInfo slideMenuAction;
    private View slideMenuItemView;

    /**
     * Name this module sends with onHideOtherTips; onHideOtherTips ignores it so the module does
     * not hide its own tip.
     */
    public static final String ATMOSPHERE_TIPS = "atmosphereTips";

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // Later passed to lampTips.attachTo as the place the tip is attached.
        container = host.getViewGroup(0);
        // The answer to this request comes back through onUserLampState.
        if(CoreApiManager.getInstance().getApi(LoginApi.class) != null &&  CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()){
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
        setupSlideMenu();
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // Seeds key1 from a channel that is already joined; onJoinChannelSuccess updates it for
        // later joins.
        if (channelLinkCore != null && channelLinkCore.getChannelInfo() != null) {
            statisticProperty.putString("key1", String.valueOf(channelLinkCore.getChannelInfo().topSid));
        }

        if (ICoreManagerBase.getChannelLinkCore().getChannelInfo() != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
    }

    /**
     * Builds the action and its view only while slideMenuAction is null, but registers the action
     * with IBasicFunctionCore on every call, including each channel join.
     */
    private void setupSlideMenu() {
        if (slideMenuAction == null) {
            slideMenuAction = new ActionInfo();
            slideMenuAction.actionPos = 1;
            slideMenuAction.showBusinessType = 5;
            // onDestroy removes the action from the menu by this tag.
            slideMenuAction.actionTag = ATMOSPHERE_TAG;
            slideMenuItemView = LayoutInflater.from(activity).inflate(R.layout.view_atmosphere_slide_menu_biz_item, null);
            slideMenuItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                        // The click statistic carries the shared property, so key1 holds the
                        // current top sid.
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"51001","0054",statisticProperty);
                        // Until the first lamp state arrives, isMonthPaid is still false and the
                        // branch below could pick the wrong page. This return also skips
                        // hideSlideFunctions.
                        if(!dataLoaded) {
                            Toast.makeText(activity, "数据加载中", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The web page opens only when both the cached flag and hadMonthPay are
                        // false; if either says paid, the renew popup is shown instead.
                        if (!isMonthPaid && !ICoreManagerBase.getCore(LikeLampCore.class).hadMonthPay()) {
                            showLampWeb();
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatisticSimple(LoginUtil.getUid(),"51016","0003");
                        } else {
                            ViewUtils.showPopup(activity, component.getFragmentManager(), LikeLampRenewFragment.class, "LIKELAMP_RENEW_FRAGMENT");
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatisticSimple(LoginUtil.getUid(),"51016","0004");
                        }
                        // A click clears both the dot and the stored flag, so the dot stays hidden
                        // when the menu item is rebuilt.
                        if(PrefUtil.getInstance().getBoolean(LAMP_UPDATE_KEY + LoginUtil.getUid(), false)){
                            discoveryIcon.setVisibility(View.GONE);
                            PrefUtil.getInstance().putBoolean(LAMP_UPDATE_KEY+LoginUtil.getUid(), false);
                        }
                    } else if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(activity, "请先登录");
                    }

                    // Runs after every click except the early return while data is loading.
                    ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
                }
            });

            discoveryIcon = (ImageView)slideMenuItemView.findViewById(R.id.img_option_item_discovery);
            // Restores the dot from a flag saved earlier for this user.
            if (PrefUtil.getInstance().getBoolean(LAMP_UPDATE_KEY + LoginUtil.getUid(), false)) {
                discoveryIcon.setVisibility(View.VISIBLE);
            }

            // The menu gets the item's view through this callback.
            slideMenuAction.callBack = new ActionCallBack() {
                @Override
                public View getView() {
                    return slideMenuItemView;
                }
            };
        }

        ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(slideMenuAction);
    }

    @CoreEvent(clientClass = IChannelTurntableClient.class)
    public void onJsCallHideWeb() {
        if(!Logger2.isDebugEnabled()) {
            Logger2.logDebug(this, "onJsCallHideWeb " + Thread.currentThread());
        }
        // Closing is done by notifying ILikeLampClient listeners rather than by dismissing the
        // fragment here.
        closeLampWeb();
    }

    private void showLampWeb() {
        if (component != null && isActivityAlive()) {
            FragmentManager childFragmentManager = component.getChildFragmentManager();
            // Reuses a fragment already registered under the tag; the isAdded check keeps the same
            // fragment from being shown twice.
            LampWebFragment lampFragment = (LampWebFragment) childFragmentManager.findFragmentByTag(LAMP_TAG_FRAGMENT);
            if (lampFragment == null)
                lampFragment = new LampWebFragment();
            if(!lampFragment.isAdded()) {
                lampFragment.show(childFragmentManager, LAMP_TAG_FRAGMENT);
            }
        }
    }

    private void closeLampWeb() {
        if (component != null && isActivityAlive()) {
            ICoreManagerBase.notifyClients(ILikeLampClient.class, "onLampCloseWeb");
        }
    }

    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onUserLampState(String uid, String isMonthPay, String remainDays, String hadMonthPay) {
        // The paid flag is read from the core, not parsed from the string parameter.
        isMonthPaid = ICoreManagerBase.getCore(LikeLampCore.class).isMonthPay();

        if(!Logger2.isDebugEnabled()) {
            Logger2.logDebug(this, "[onUserLampState]," + "uid=" + uid + ",isMonthPay=" + isMonthPay + ",remainDays" + remainDays + ",hadMonthPay" + hadMonthPay);
        }
        // remember once per user that the monthly lamp runs out within three days
        if (isMonthPay != null && isMonthPay.equals("1") && remainDays != null && (Integer.valueOf(remainDays) <= 3)) {
            // The key is written only when it is absent and UiUtils.isFirstOpen is false, so it is
            // set at most once per user.
            if (!UiUtils.isFirstOpen() && PrefUtil.getInstance().getString(LoginUtil.getUid() + "first") == null) {
                PrefUtil.getInstance().put(LoginUtil.getUid() + "first", "1");
            }
        }
        dataLoaded = true;
    }

    @CoreEvent(clientClass = IWebViewClient.class)
    public void lampOpen(String moduleName, String jsonStr) {
        if(CoreApiManager.getInstance().getApi(LoginApi.class) != null &&  CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (lampTips != null) {
            lampTips.onVisibilityChanged(isLandscape);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the action lets a later setupSlideMenu rebuild it. Removing the pending hide
        // task keeps it from running after destroy.
        slideMenuAction = null;
        ICoreManagerBase.getCore(IBasicFunctionCore.class).removeActionInfo(ATMOSPHERE_TAG);
        getHandler2().removeCallbacks(hideTipsTask);
        if(lampTips != null) {
            lampTips.hide();
        }
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        setupSlideMenu();

        if(CoreApiManager.getInstance().getApi(LoginApi.class) != null &&  CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()){
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
        statisticProperty.putString("key1", String.valueOf(channelInfo.topSid));
    }

    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onLikeLampNewUpdate(String informId) {
        // Compares the stored id, or "-1" if none, with informId: stored "7" and incoming "8" show
        // the tip, while a repeated id does nothing. An incoming "-1" with nothing stored also
        // counts as already seen.
        if (!PrefUtil.getInstance().getString(LAMP_UPDATE_INFORMID_KEY+LoginUtil.getUid(), "-1").equals(informId)) {
            if (lampTips == null) {
                lampTips = new LampTipsController();
            }
            // The activity is set again on each show because the controller outlives a single tip.
            lampTips.setActivity(activity);
            lampTips.attachTo(host.getHostView(), container);
            lampTips.show();
            // Asks other tip owners to hide so that only this tip is visible.
            ICoreManagerBase.notifyClients(ICommonTipClient.class, "onHideOtherTips", ATMOSPHERE_TIPS);
            // Hides the tip after 3000 ms unless one of the events below hides it first.
            getHandler2().postDelayed(hideTipsTask, 3000);
            discoveryIcon.setVisibility(View.VISIBLE);
            PrefUtil.getInstance().putString(LAMP_UPDATE_INFORMID_KEY+LoginUtil.getUid(), informId);
            // Marks the discovery dot for this user so it shows again when the menu is rebuilt.
            PrefUtil.getInstance().putBoolean(LAMP_UPDATE_KEY + LoginUtil.getUid(), true);
        }
    }

    /**
     * Shared by postDelayed and every removeCallbacks call, so it must stay the same instance.
     */
    private Runnable hideTipsTask = new Runnable() {

        @Override
        public void run() {
            if (lampTips != null) {
                getHandler2().removeCallbacks(hideTipsTask);
                lampTips.hide();
            }
        }
    };

    @CoreEvent(clientClass = IBasicFunctionClient.class)
    public void onShowSlideFunctionsComponent() {
        if (lampTips != null) {
            getHandler2().removeCallbacks(hideTipsTask);
            lampTips.hide();
        }
    }

    @CoreEvent(clientClass = ILivePushClient.class)
    public void onAddLiveNoticeData() {
        if (lampTips != null) {
            getHandler2().removeCallbacks(hideTipsTask);
            lampTips.hide();
        }
    }

    @CoreEvent(clientClass = ICommonTipClient.class)
    public void onHideOtherTips(String tipsName) {
        // Only tips owned by other modules trigger a hide here.
        if (!ATMOSPHERE_TIPS.equals(tipsName) && lampTips != null) {
            getHandler2().removeCallbacks(hideTipsTask);
            lampTips.hide();
        }
    }
}

/*
 * Runs the gift entry of a live channel screen. It places and animates the gift icon, decides when
 * the first-recharge guides, the PK first-recharge guides, the red dot and the recharge web
 * dialogs appear, and opens or hides the gift panel fragments. Core events reach the @CoreEvent
 * methods: PK start and stop, first-recharge info, channel join and channel info changes, and
 * combo and noble notices. These handlers share firstRechargeInfoExt, giftIconState with
 * GiftIconHolder.currentState, and the background and pending-noble flags. attachHost builds
 * parentContainer, the layout params and the child controllers that later handlers use, and
 * onDestroy tears them down and cancels the posted guide timers. A pulse loop runs across
 * showGiftIconPulse, iconHandler and playIconPulse until stopIconAnimation clears it.
 */
package com.yy.live.module.giftmodule;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.gift.GiftIconHolder;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.firstrecharge.FirstRechargeGiftIcon;
import com.yy.mobile.ui.firstrecharge.RedDotController;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeInfo;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeInfoExt;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeClient;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeApi;
import com.yy.mobile.ui.gift.GiftComponent;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.gift.TalentScoutGiftComponent;
import com.yy.mobile.ui.gift.GiftVrUpTipsController;
import com.yy.mobile.ui.gift.GiftBagMovedTipController;
import com.yy.mobile.ui.gift.GiftFlyAnimController;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.gift.guid.FirstChargeGuideView;
import com.yy.mobile.ui.gift.guid.HotGiftGuidController2;
import com.yy.mobile.ui.gift.guid.PkGuideView;
import com.yy.mobile.ui.streamlight.StreamLightManager;
import com.yy.mobile.ui.utils.CommonWebPopupComponent;
import com.yy.mobile.ui.utils.AnimatorListenerAdapter2;
import com.yy.mobile.ui.utils.DimensUtil;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.flower.IFlowerClient;
import com.garvato.core.flower.IFlowerCore;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.gift.TeamPkFreeGiftNotice;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.INNobleClient;
import com.garvato.core.noble.NobleProtocol;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.talentscout.TalentScoutCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.webview.IWebViewClient;

import java.util.Map;

/**
 * 礼物相关模块：礼物按钮、首冲引导与弹窗、礼物面板的显示与隐藏
 */
public class GiftModule extends ELBasicModule implements View.OnClickListener {

    /**
     * Key of a per-user counter of the distinct days on which the PK first-recharge guide was
     * shown; showPkFirstChargeGuide stops showing it once the counter reaches 3.
     */
    private static final String PK_FIRSTCHARGE_GUID_DAY_KEY = "PK_FIRSTCHARGE_GUID_DAY";
    /**
     * Key of a per-user counter that onFirstRechargeInfo raises each time it schedules the normal
     * first-recharge guide; a value of 0 selects the longer 10 s delay.
     */
    private static final String FIRSTCHARGE_GUID_DAY_KEY = "FIRSTCHARGE_GUID_DAY";
    /**
     * Joined with today's formatted date to build a once-per-day marker for the PK guide, so each
     * day gets a fresh key whose default is 0.
     */
    private static final String PK_FIRSTCHARGE_TAG_PREFIX = "pk_firstcharge";
    /**
     * Joined with today's formatted date to build the once-per-day marker read and written by
     * showFirstChargeGuide.
     */
    private static final String FIRSTCHARGE_TAG_PREFIX = "firstcharge";
    /**
     * Per-user marker set to 1 on the first click of the gift icon; showFirstChargeGuide reads it
     * to choose between showGuide and showGuideAfterClick.
     */
    private static final String HAVE_CLICK_GIFTICON_KEY = "HAVE_CLICK_GIFTICON";

    /**
     * 歌曲点赞视图
     */
    public static final String SONG_CHOOSE_LIKE_VIEW = "SONG_CHOOSE_LIKE_VIEW";

    /**
     * Tag that showGiftComponent, shouldHandleBack, hideGiftComponent and removeGiftComponent use
     * to find the single gift panel fragment in the component's child fragment manager.
     */
    public static final String GIFT_COMPONET_TAG = "gift_componet";

    /**
     * Tag of the talent scout panel fragment, looked up by showTalentScoutGiftComponent and
     * hideTalentScoutGiftComponent.
     */
    public static final String GIFT_TALENT_SCOUT_COMPONET_TAG = "gift_talent_scout_componet";

    static final String GIFT_BAG_TIP = "gift_bag_tip";


    /**
     * Created lazily by showFirstRechargeWebDialog and reused for every first-recharge page;
     * closeFirstReChargeDialog and closeActWindow close it when it exists.
     */
    private CommonWebPopupComponent firstRechargeDialog;

    ////////////////////////////  礼物图标  /////////////////////////////////

    GiftIconView giftIconView;
    /**
     * Portrait placement built by updateIconLayout: bottom-aligned, with a left margin that pushes
     * the icon near the right end of the screen's short side.
     */
    RelativeLayout.LayoutParams giftIconLayoutParams;
    /**
     * Landscape placement built by updateIconLayout, aligned to the parent's bottom and right
     * edges.
     */
    RelativeLayout.LayoutParams giftIconRightLayoutParams;
    /**
     * Square icon side in pixels from the chat_bottom_icon_size dimension, and an 8 dp margin;
     * both are refreshed on every gift or pkfirstcharge layout.
     */
    int chatBottomIconSize;
    int chatBottomIconMargin;

    /**
     * Host container 0. It receives the icon views and the child controllers, and its id is where
     * the panel fragments are added.
     */
    ViewGroup parentContainer;
    /**
     * Touch area handed to IGiftUICore.setGiftIconRect. Its fields are filled from the icon's
     * margins, as updateIconLayout and updateIconRect set them.
     */
    Rect iconTouchRect;

    /**
     * 横幅引导组件
     */
    GiftBagMovedTipController bannerComponent;
    /**
     * 新功能引导组件
     */
    HotGiftGuidController2 guideView;
    /**
     * pk team 礼物飞过屏幕动画
     */
    GiftFlyAnimController teamPkFreeGiftView;
    /**
     * 首充红点
     */
    RedDotController firstChargeRedHotView;
    /**
     * Both icons are created in attachHost with constructor arguments 0 and 1 on parentContainer;
     * this module only rotates and destroys them.
     */
    FirstRechargeGiftIcon pkGiftView;
    FirstRechargeGiftIcon pkFirstChargeView;


    ////////////////////////////////////
    /**
     * 当前礼物图标状态
     */
    IGiftServiceApi.GiftIconState giftIconState;

    GiftVrUpTipsController nobleTipView;
    /**
     * Created only by initGuideComponents, which runs only while the user's new-effect marker is
     * false, so either field may stay null and every use checks for it.
     */
    PkGuideView pkGuideView;
    FirstChargeGuideView firstChargeGuideView;

    /**
     * Last first-recharge info received. It is null until onFirstRechargeInfo runs and is reset in
     * onDestroy; regDate == -1 together with payTimes == 0 marks the cross-server PK
     * first-recharge case.
     */
    FirstRechargeInfoExt firstRechargeInfoExt;

    /**
     * Animators of the current pulse step; playIconPulse ends these before it creates new ones.
     */
    ObjectAnimator scaleXAnimator, scaleYAnimator, alphaAnimator;
    AnimatorSet iconAnimatorSet;
    /**
     * Image overlaid for the noble pulse, separate from giftIconView. addGiftIconView adds it, and
     * it stays INVISIBLE unless a pulse runs.
     */
    RecycleImageView giftIconImage;

    /**
     * Last params built by createIconLayoutParams; refreshIconMargin compares its right margin
     * against the expected value to detect an orientation or state change.
     */
    RelativeLayout.LayoutParams giftIconParams;

    /**
     * Set by onHide and cleared by onShow. While it is true, noble results go into the pending
     * fields below and onRechargeEffect shows no dialog.
     */
    boolean isInBackground = false;
    boolean hasPendingNobleResult = false;
    boolean hasPendingNobleTip = false;
    long pendingNobleTime = 0;
    /**
     * State restored when the PK first-recharge icon ends; onChangeGiftIconState records every
     * requested state except pkfirstcharge here.
     */
    IGiftServiceApi.GiftIconState lastGiftIconState = IGiftServiceApi.GiftIconState.gift;

    /**
     * pk首充引导计时器
     */
    private Runnable pkGuideRunnable = new Runnable() {
        @Override
        public void run() {
            showPkFirstChargeGuide();
        }
    };

    /**
     * Posted by onFirstRechargeInfo with a 10 s or 5 s delay; onRechargeEffect removes it on a
     * type-1 recharge, and onDestroy removes it as well.
     */
    private Runnable firstChargeGuideRunnable = new Runnable() {
        @Override
        public void run() {
            showFirstChargeGuide();
        }
    };

    /**
     * True while no pulse runs. The pulse listener checks it after each step to decide whether to
     * schedule another one.
     */
    boolean isIconHidden = true;
    /**
     * Chooses the next pulse half: false scales 1.0→1.25 with alpha 0.3→0.4, and true scales
     * 1.25→1.35 while fading 0.4→0.
     */
    boolean isIconPulseBig = false;

    /**
     * True from tryShowNobleIcon until stopIconAnimation. It blocks a second pulse start and tells
     * onChatInputSwitch to bring the image back.
     */
    boolean isIconShowingNoble = false;
    /**
     * Used only as the message code that iconHandler matches; sendEmptyMessage posts it without a
     * delay.
     */
    final int ICON_CHANGE_DELAY = 240;


    /**
     * Pixel sizes computed once, when the module is constructed, from the application context; for
     * example, at density 3.0, 36 dp gives 108 px and 71×30 dp gives 213×90 px.
     */
    int pkIconSize = (int) DensityUtil.dip2px(36, AppConfig.getInstance().getAppContext());
    int pkIconWidth = (int) DensityUtil.dip2px(71, AppConfig.getInstance().getAppContext());
    int pkIconHeight = (int) DensityUtil.dip2px(30, AppConfig.getInstance().getAppContext());
    int normalIconBottomMargin = (int) DensityUtil.dip2px(8, AppConfig.getInstance().getAppContext());
    int pkIconBottomMargin = (int) DensityUtil.dip2px(13, AppConfig.getInstance().getAppContext());
    int normalIconRightMargin = (int) DensityUtil.dip2px(10, AppConfig.getInstance().getAppContext());
    int pkIconRightMargin = (int) DensityUtil.dip2px(10, AppConfig.getInstance().getAppContext());
    /**
     * In landscape the normal icon's right margin reuses the 8 dp bottom margin, while portrait
     * uses 10 dp.
     */
    int normalIconRightMarginLandscape = normalIconBottomMargin;
    /**
     * Start scale of the next pulse step, set by iconHandler just before playIconPulse.
     */
    float iconScale = 1.0f;

    /**
     * updateIconLayout runs right after super.attachHost and reads activity resources. Everything
     * from the host view check down to the noble replay runs only when getHostView returns a view,
     * so the guide, PK and noble setup is skipped without one.
     */
    @Override
    public void attachHost(final BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);

        /**
          * 还原礼物图标状态
          */
        updateIconLayout(IGiftServiceApi.GiftIconState.gift);


        // Must be set before addGiftIconView, which adds giftIconImage to this container with
        // portrait params.
        parentContainer = host.getContainer(0);
        // 礼物图标
        addGiftIconView();


        View v = host.getHostView();
        if (v != null) {
            // Flower info is queried here only if the channel is already joined;
            // onJoinChannelSuccess covers a later join.
            if(getChannelLinkCore().channelState() == ChannelState.In_Channel){
                ICoreManagerBase.getCore(IFlowerCore.class).queryFlowerInfo();
            }

            giftIconView = new GiftIconView(activity);
            /**
             * 礼物图标当前状态，初始状态为礼物
             */
            giftIconState = IGiftServiceApi.GiftIconState.gift;

            // Kept in step with giftIconState because createIconLayoutParams, onClick and the
            // pulse drawables read GiftIconHolder.currentState.
            GiftIconHolder.currentState = giftIconState;
            // The icon and the song-choose small page are added only to a RelativeLayout, since
            // giftIconLayoutParams are RelativeLayout.LayoutParams.
            if (parentContainer instanceof RelativeLayout) {
                  ((RelativeLayout) parentContainer).addView(giftIconView.getRootView(), giftIconLayoutParams);

                  ICoreManagerBase.getCore(IGiftUICore.class).setGiftIconVisible(true);

                giftIconView.setClickListener(this);
                showSmallPage(SONG_CHOOSE_LIKE_VIEW, activity, host.getArguments(), parentContainer);
            }

            // 礼物入口关闭时隐藏图标
			if (ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown() || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()) {
				giftIconView.hide();
			} else {
				updateIconVisibility();
			}

            // When the module starts in landscape, the icon switches to right-aligned params and
            // every listener gets the orientation at once.
            if (isLandscape()) {
                onVisibilityChanged(true);
            }


            //礼物图标生成事件
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftIconCreated");



            if(ICoreManagerBase.getCore(IGiftUICore.class).isGuideShown()){
            }


            // pk team
            teamPkFreeGiftView = new GiftFlyAnimController();
            teamPkFreeGiftView.attach(activity);
            teamPkFreeGiftView.create(null, parentContainer);
            // pk first charge
            pkGiftView = new FirstRechargeGiftIcon(0);//Pk礼物
            pkGiftView.attach(activity);
            pkGiftView.create(null, parentContainer);
            pkFirstChargeView = new FirstRechargeGiftIcon(1);
            pkFirstChargeView.attach(activity);
            pkFirstChargeView.create(null, parentContainer);

        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[init],channelState:"+ICoreManagerBase.getChannelLinkCore().channelState(), new Object[0]);
        // The guide views are built only until the per-user new-effect marker is set by
        // onFirstRechargeInfo or onRechargeEffect.
        if (!PrefUtil.instance().getBoolean(LoginUtil.getUid() + "play_new_effect_finish", false)) {
            initGuideComponents();
        }

        // Already in a channel, so the first-recharge info is requested now unless the new effect
        // has played.
        if (ICoreManagerBase.getChannelLinkCore().channelState() == ChannelState.In_Channel){
            checkNewEffectPlayed();
        }

            // 初始化引导组件
                initGuideView();

            ICoreManagerBase.getCore(NobleCore3.class).setInChannel(true);

            /**
             * 已有贵族任务升级时直接通知
             */
            if (ICoreManagerBase.getCore(NobleCore3.class).isPendingUpGradeEffect()) {
                ICoreManagerBase.getCore(NobleCore3.class).clearPendingUpGradeEffect();
                onNobleTaskUpGradeNotify();
            }


        }

    }


    /**
     * 开启一个显示页面的SmallPage。
     */
    private void showSmallPage(String name, Activity activity, Bundle arguments, ViewGroup root) {
        // With no activity the page cannot be started, so the call is dropped.
        if (activity == null) {
            return;
        }

        // The intent action is the page name that Small.startAction resolves; the host arguments,
        // when present, travel under SAVED_INSTANCE_STATE.
        Intent baseFragmentIntent = new Intent(name);
        if (arguments != null) {
            baseFragmentIntent.putExtra("SAVED_INSTANCE_STATE", arguments);
        }
        Small.startAction(baseFragmentIntent, activity, root);
    }

    /**
     * 销毁一个SmallPage。
     */
    private void destroySmallPage(String name) {
        // Lifecycle calls to the small page carry the function name under
        // VIEW_LIFE_FUNCTION_NAME_KET and pass no activity.
        Intent intent = new Intent(name);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onDestroy");
        Small.startAction(intent, null);
    }

    /**
     * 通知屏幕方向改变了
     */
    private void notifySmallOrientationChanged(String name, boolean isLandscape) {
        Intent intent = new Intent(name);
        intent.putExtra("VIEW_LIFE_FUNCTION_NAME_KET", "onOrientationChanged");
        Bundle bundle = new Bundle();
        bundle.putBoolean("ON_ORIENTATION_CHANGED_PARAMS_BOOLEAN", isLandscape);
        intent.putExtra("VIEW_LIFE_FUNCTION_PARAMS", bundle);
        Small.startAction(intent, null);
    }


    /**
     * 请求首冲信息
     */
    private void showFirstRechargeEffect() {
        // This module handles the returned info in onFirstRechargeInfo.
        ICoreManagerBase.getCore(FirstRechargeApi.class).queryFirstRechargeInfo();
    }

    /**
     * 首冲引导，每天只弹一次
     */
    private void showFirstChargeGuide() {
        // Shown at most once per calendar day per user, keyed by FIRSTCHARGE_TAG_PREFIX plus
        // today's date; it does nothing when initGuideComponents did not build the guide.
        if (firstChargeGuideView != null) {
            PreferenceUtil preferenceUtil = PreferenceUtil.instance(LoginUtil.getUid());
            String today = DateUtils.formatTime(System.currentTimeMillis(), "year-mon-day");

            int day = preferenceUtil.getInt(FIRSTCHARGE_TAG_PREFIX + today, 0);
            if (day == 0) {
                // If the user is neither eligible nor flagged isFirstAdd == 1, only the
                // registration-date variant is shown, and only when info exists; otherwise the
                // variant depends on whether the icon has been clicked.
                if (!(CoreFactory.getCore(GiftCore.class).isFirstRechargeEligible()
                        || (firstRechargeInfoExt != null && firstRechargeInfoExt.isFirstAdd == 1))) {
                    if (firstRechargeInfoExt != null) {
                        firstChargeGuideView.showGuideForRegDate(firstRechargeInfoExt.regDate);
                    }
                } else {
                    int isClicked = preferenceUtil.getInt(HAVE_CLICK_GIFTICON_KEY, 0);
                    if (isClicked == 0) // 没有点击
                        firstChargeGuideView.showGuide();
                    else
                        firstChargeGuideView.showGuideAfterClick();
                }
                // day is 0 here, so this stores 1 and every later call today skips the guide, even
                // if no variant was shown.
                preferenceUtil.putInt(FIRSTCHARGE_TAG_PREFIX + today, day + 1);
            }
        }
    }

    private void showPkFirstChargeGuide() {
        // Two limits apply: once per day, and on at most 3 days overall. For example, after three
        // shown days the counter is 3 and the guide never appears again, and a second call on a
        // shown day finds pkDay 1.
        if (pkGuideView != null) {
            PreferenceUtil preferenceUtil = PreferenceUtil.instance(LoginUtil.getUid());
            String today = DateUtils.formatTime(System.currentTimeMillis(), "year-mon-day");

            int pkFirstchareDay = preferenceUtil.getInt(PK_FIRSTCHARGE_GUID_DAY_KEY, 0);
            if (pkFirstchareDay < 3){
                int pkDay = preferenceUtil.getInt(PK_FIRSTCHARGE_TAG_PREFIX + today, 0);
                if (pkDay == 0) { // 同一天，不重复弹出
                    pkGuideView.show();
                    preferenceUtil.putInt(PK_FIRSTCHARGE_TAG_PREFIX + today, pkDay + 1);
                    preferenceUtil.putInt(PK_FIRSTCHARGE_GUID_DAY_KEY, pkFirstchareDay + 1);
                }
            }
        }
    }

    /**
     * Cancels a pending PK guide and reapplies lastGiftIconState. onChangeGiftIconState can still
     * force pkfirstcharge while the PK first-recharge conditions hold.
     */
    private void resetGiftIconState() {
        getHandler2().removeCallbacks(pkGuideRunnable);
        onChangeGiftIconState(lastGiftIconState);
    }


    /**
     * One dialog instance is reused, and all its settings are reapplied on each call. It is shown
     * through the activity's support FragmentManager, so callers must make sure activity is not
     * null.
     */
    private void showFirstRechargeWebDialog(String url, int width, int height) {
        if (firstRechargeDialog == null)
            firstRechargeDialog = new CommonWebPopupComponent();
        firstRechargeDialog
                .setUrl(url)
                .setWidth(width)
                .setHeight(height)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTransparentBackground(true)
                .setGravity(Gravity.CENTER)
                .setAnimStyle(null)
                .show(activity.getSupportFragmentManager(), "FirstRecharge");
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void onPKStart() {
        // Only the cross-server case applies: regDate -1 with no payment. Removing the runnable
        // before posting keeps at most one pending PK guide.
        if (firstRechargeInfoExt != null) {
            if (firstRechargeInfoExt.regDate == -1 && firstRechargeInfoExt.payTimes == 0) {
                //显示首冲礼物
                onChangeGiftIconState(IGiftServiceApi.GiftIconState.pkfirstcharge);
                getHandler2().removeCallbacks(pkGuideRunnable);
                getHandler2().postDelayed(pkGuideRunnable, 5 * 1000);
            }
        }
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void onPKStop() {
        resetGiftIconState();
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void onFirstRechargeInfo(FirstRechargeInfo firstRechargeInfo) {
        // Ignored when logged out, because the guide counters and markers are stored per user id.
        if (!LoginUtil.isLogined()) {
            return;
        }

        if (firstRechargeInfo != null) {
            // 仅首次收到首冲信息时上报
            if (firstRechargeInfoExt == null) {
                if (firstRechargeInfo != null && firstRechargeInfo.isFirstPay) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51712",
                            "0026");
                }
            }
            // The incoming object must be a FirstRechargeInfoExt, or this cast throws
            // ClassCastException.
            this.firstRechargeInfoExt = (FirstRechargeInfoExt) firstRechargeInfo;
            if (firstRechargeInfoExt.isFirstAdd == 1) {
                CoreFactory.getCore(GiftCore.class).markFirstAddShown();
            }

            // The red dot follows isFirstPay, though onShowFirstChargeRedhot still hides it when
            // the gift UI is blocked or the guide is not shown.
            if (firstRechargeInfo.isFirstPay) {
                onShowFirstChargeRedhot(1);
            } else {
                onHideFirstChargeRedhot(1);
            }

            // Normal first-recharge guide: the first scheduling waits 10 s and later ones wait 5
            // s. The counter rises on each scheduling, for example 0 → 10 s and store 1, then the
            // next info → 5 s and store 2.
            if (firstRechargeInfo.regDate != -1 && firstRechargeInfo.isFirstPay) {
                PreferenceUtil preferenceUtil = PreferenceUtil.instance(LoginUtil.getUid());
                int day = preferenceUtil.getInt(FIRSTCHARGE_GUID_DAY_KEY, 0);
                Logger2.info("GiftLog", "day" + day, new Object[0]);
                if (day == 0) {

                    getHandler2().removeCallbacks(firstChargeGuideRunnable);
                    getHandler2().postDelayed(firstChargeGuideRunnable, 10 * 1000);
                } else {
                    getHandler2().removeCallbacks(firstChargeGuideRunnable);
                    getHandler2().postDelayed(firstChargeGuideRunnable, 5 * 1000);
                }
                day++;
                preferenceUtil.putInt(FIRSTCHARGE_GUID_DAY_KEY, day);
            }

            // 跨服PK首冲
            if (firstRechargeInfo.regDate == -1 && firstRechargeInfo.payTimes == 0) {
                if (CoreFactory.getCore(PkStateCore.class).isPkInProgress()) {
                    //显示首冲礼物
                    onChangeGiftIconState(IGiftServiceApi.GiftIconState.pkfirstcharge);
                    getHandler2().removeCallbacks(pkGuideRunnable);
                    getHandler2().postDelayed(pkGuideRunnable, 5 * 1000);
                }
            }

            // Sets the new-effect marker so attachHost and checkNewEffectPlayed stop building
            // guides and querying info. The normal case needs a payment and isShowFlash; the
            // cross-server case needs a payment and isShowCrossPKFlash.
            if (firstRechargeInfo.regDate != -1) {
                if (firstRechargeInfo.payTimes != 0 && firstRechargeInfo.isShowFlash) {
                    //标记已经播过炫光
                    PrefUtil.instance().putBoolean(LoginUtil.getUid() + "play_new_effect_finish", true);
                }

            } else if (firstRechargeInfoExt.payTimes != 0 && firstRechargeInfoExt.isShowCrossPKFlash) {
                PrefUtil.instance().putBoolean(LoginUtil.getUid() + "play_new_effect_finish", true);
            }
        }
    }


    /**
     * 充值成功后弹出结果页
     */
    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void onRechargeEffect(String type, final boolean isplay) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[onRechargeEffect],type:"+type + " hasCherishMedal="+isplay+firstRechargeInfoExt, new Object[0]);
        if (firstRechargeInfoExt != null) {
            // A payment ends the cross-server PK first-recharge condition (payTimes == 0) checked
            // in onPKStart and onChangeGiftIconState. This runs even when no dialog follows.
            firstRechargeInfoExt.payTimes = 1;
        }
        // No dialog without an activity or while the module is hidden.
        if (activity != null && !isInBackground) {
            int width = DimensUtil.dpToPx(activity, 260f);
            int height = DimensUtil.dpToPx(activity, 336f);
            String url = null;
            // Type 1 uses a 260×336 dp dialog and needs the info. lottery is 60 unless regDate >=
            // 3, which gives 40, and isplay picks a cherish value of 30 or 0; for example, regDate
            // 5 with isplay true gives lottery 40 and cherish 30.
            if (StringUtil.safeParseInt(type) == 1) {
                if (firstRechargeInfoExt == null)
                    return;
                int lottery = 60;
                if (firstRechargeInfoExt.regDate >= 3) {
                    lottery = 40;
                }
                if (isplay) {
                    url = "https://web.example/group_product/giftpack/recharge.html#/index?love=198&lottery=" + lottery + "&cherish=30&success=1";
                } else {
                    url = "https://web.example/group_product/giftpack/recharge.html#/index?love=198&lottery=" + lottery + "&cherish=0&success=1";
                }
                getHandler2().removeCallbacks(firstChargeGuideRunnable);//取消首冲引导
            } else if (StringUtil.safeParseInt(type) == 2) {
                width = DimensUtil.dpToPx(activity, 300f);
                height = DimensUtil.dpToPx(activity, 354f);
                url = "https://web.example/group_product/giftpack/joy.html#/index?joy=198&lotto=50&success=1";
                resetGiftIconState();
            }

            if (url != null) {
                CoreFactory.getCore(FirstRechargeApi.class).queryFlashEffect(type);
                showFirstRechargeWebDialog(url, width, height);
                // 显示完成后记录播放成功
                PrefUtil.instance().putBoolean(LoginUtil.getUid() + "play_new_effect_finish", true);
            }
        }
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void loadGiftCompnont() {
        loadGiftComponent();
    }



    /**
     * 显示首冲弹窗
     */
    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void showFirstRechargeDialog(String url) {
        if (activity == null)
            return;

        // Both gift panels are hidden before the 260×336 dp dialog opens.
        onHideGiftComponent();
        showFirstRechargeWebDialog(url, DimensUtil.dpToPx(activity, 260f), DimensUtil.dpToPx(activity, 336f));
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void showPkFirstRechargeDialog(String url) {
        if (activity == null)
            return;

        onHideGiftComponent();
        // Same as showFirstRechargeDialog but with the larger 300×354 dp size.
        showFirstRechargeWebDialog(url, DimensUtil.dpToPx(activity, 300f), DimensUtil.dpToPx(activity, 354f));
    }

    /**
     * 关闭首冲界面
     */
    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void closeFirstReChargeDialog() {
        if (firstRechargeDialog != null)
            firstRechargeDialog.close();
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void closeActWindow(String parmas) {
        Logger2.info("GiftLog","params="+parmas,new Object[0]);
        if (firstRechargeDialog != null)
            firstRechargeDialog.close();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onTeamPkFreeGiftNotice(TeamPkFreeGiftNotice event) {
        // A null notice is ignored. The fly animation controller is created, or recreated after
        // being destroyed, on parentContainer before it plays.
        if (event != null) {
            if (teamPkFreeGiftView == null) {
                teamPkFreeGiftView = new GiftFlyAnimController();
                teamPkFreeGiftView.attach(activity);
                teamPkFreeGiftView.create(null, parentContainer);
            } else if (teamPkFreeGiftView.isDestroyed()) {
                teamPkFreeGiftView.attach(activity);
                teamPkFreeGiftView.create(null, parentContainer);
            }
            teamPkFreeGiftView.playGiftAnim(event);
        }
    }

    /**
     * Builds the hot gift guide controller on parentContainer with the host arguments; attachHost
     * calls it whenever the host view exists.
     */
    private void initGuideView() {
        guideView = new HotGiftGuidController2();
        guideView.attach(activity);
        guideView.create(host.getArguments(), parentContainer);
    }

    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onNobelGrowupCardRsp(final NobleProtocol.PMobNobelGrowupCardRsp rsp) {
        // Ignored while the gift UI is blocked. For a noble user, the response uid is checked at
        // once, or stored and replayed by onShow when hidden; for a user with nobleLevel > 0 who
        // is not noble, the tip is deferred the same way.
        if(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()){
            return;
        }
        if (EntIdentity.current.isNoble ) {
            if (isInBackground) {
                pendingNobleTime = rsp.uid.longValue();
                hasPendingNobleResult = true;
            } else {
                checkNobleTips(rsp.uid.longValue());
            }
        }
        if (EntIdentity.current.nobleLevel > 0 && !EntIdentity.current.isNoble) {
        // 未开通贵族时显示提示
            if (isInBackground) {
                hasPendingNobleTip = true;
            }else{
                showNobleTip();
            }
        }
    }


    private void showNobleTip() {
    }

    /**
     * Writes false to isCloseNobleTips in the preferences keyed by imid. This happens only when
     * the gift UI is not blocked and the guide has been shown.
     */
    private void checkNobleTips(long imid){

        if(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()){
            return;
        }
        //判断引导有没显示
        if((ICoreManagerBase.getCore(IGiftUICore.class).isGuideShown())){
            PreferenceUtil preferenceUtil = PreferenceUtil.instance(imid);
            preferenceUtil.putBoolean("isCloseNobleTips",false);
            if(imid == LoginUtil.getUid()){
            }
        }
    }


    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onBuyNobleBc(Map<Uint32, String> param1) {
    }


    /**
     * 礼物图标出现
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void showGiftIconAnim() {
        // Adds a listener to the icon's appearance animation, so that when it ends the red dot is
        // tried again and its own checks apply.
        if (giftIconView != null)
            giftIconView.addAnimationListener(new AnimatorListenerAdapter2() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    onShowFirstChargeRedhot(1);
                }
            });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerComponent != null)
            bannerComponent.destroy();
        if (guideView != null)
            guideView.destroy();
        if (pkGuideView != null)
            pkGuideView.onDestroy();
        if (teamPkFreeGiftView != null)
            teamPkFreeGiftView.destroy();
        if (firstChargeRedHotView != null)
            firstChargeRedHotView.destroy();

        if (pkGiftView != null)
            pkGiftView.destroy();
        if (pkFirstChargeView != null)
            pkFirstChargeView.destroy();

        if (nobleTipView != null)
            nobleTipView.destroy();

        destroySmallPage(SONG_CHOOSE_LIKE_VIEW);

        stopIconAnimation();

        getHandler2().removeCallbacks(pkGuideRunnable);
        getHandler2().removeCallbacks(firstChargeGuideRunnable);

        firstRechargeInfoExt = null;
    }

    private void updateIconVisibility() {
        // The channelMode argument is applied first, but the channel info check below runs after
        // it and sets the final visibility.
        if(host.getArguments() != null) {
            boolean isGuestHome = host.getArguments().getBoolean("channelMode");
            if (isGuestHome){
                giftIconView.show();
            }else{
                giftIconView.hide();
            }
        }

        if (getChannelLinkCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type
                && getChannelLinkCore().getCurrentChannelInfo().channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
            giftIconView.show();
        } else {
            giftIconView.hide();
        }
    }


    /**
     * 礼物图标隐藏时同时隐藏首冲红点
     * @param isShowing true  显示 ，false 隐藏
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftIconVisibleChanged(boolean isShowing) {
        // Only the hide case reaches the red dot; showing the icon leaves the red dot to
        // onShowFirstChargeRedhot.
        if (!isShowing) {
            onHideFirstChargeRedhot(1);
        }
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void hideFirstReChargeRedHot() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[hideFirstReChargeRedHot],@@", new Object[0]);
        onHideFirstChargeRedhot(1);
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onShowGiftIcon() {
        if (giftIconView != null) {
            giftIconView.show();
        }
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideGiftIcon() {
        if (giftIconView != null){
            giftIconView.hide();
        }

        // The pulse is stopped only if one is running.
        if (!isIconHidden) {
            stopIconAnimation();
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean switchToGift) {
        // Switching to gift input hides the icon, the guide and the pulse image; INVISIBLE keeps
        // the image's layout space. Switching back re-evaluates visibility, shows the image only
        // during a noble pulse, and restores the guide.
        if (switchToGift) {
            if (giftIconView != null) {
                View giftView = giftIconView.getRootView();
                if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                    giftIconView.hide();
                }
            }
            if (guideView != null) {
                guideView.hide();
                guideView.resetPlusViews();
            }

            if (giftIconImage != null && giftIconImage.getVisibility() == View.VISIBLE) {
                giftIconImage.setVisibility(View.INVISIBLE);
            }

        } else {
            if (giftIconView != null) {
                updateIconVisibility();
            }

            if (giftIconImage != null) {
                if (isIconShowingNoble)
                    giftIconImage.setVisibility(View.VISIBLE);
            }

            if (guideView != null) {
                guideView.restoreGuidState();
            }
        }
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onShowFirstChargeRedhot(int position) {
        // The red dot is shown only when the gift UI is not blocked and the guide has been shown.
        // A live controller is reused as is, a destroyed one gets the new position and is rebuilt,
        // and if none exists one is created.
        if(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()){
            onHideFirstChargeRedhot(1);
            return;
        }
        if(!ICoreManagerBase.getCore(IGiftUICore.class).isGuideShown()){
            onHideFirstChargeRedhot(1);
            return;
        }
        if (firstChargeRedHotView != null) {
            if (!firstChargeRedHotView.isDestroyed()) {
                firstChargeRedHotView.show();
                return;
            }
            firstChargeRedHotView.setPosition(position);
            if (firstChargeRedHotView.isDestroyed()) {
                firstChargeRedHotView.attach(activity);
                firstChargeRedHotView.create(null, parentContainer);
            }
        } else {
            firstChargeRedHotView = new RedDotController(position);
            firstChargeRedHotView.attach(activity);
            firstChargeRedHotView.create(null, parentContainer);
        }
        firstChargeRedHotView.show();
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideFirstChargeRedhot(int position) {
        if (firstChargeRedHotView != null) {
            firstChargeRedHotView.dismiss();
        }
    }




    @Override
    public void onRestoreState(Bundle saved) {
        super.onRestoreState(saved);
        if (saved != null) {
            boolean isGuestHome = getChannelLinkCore().getCurrentChannelInfo().channelMode == ChannelInfo.ChannelMode.MicQueue_Mode
                    && getChannelLinkCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type;
            saved.putBoolean("channelMode", isGuestHome);
        }
    }

    /**
     * gift and pkfirstcharge share the square icon size, and pkgift uses its own dimension
     * resources. Any other state keeps the previous params and touch rect, and the rect is
     * republished either way.
     */
    private void updateIconLayout(IGiftServiceApi.GiftIconState giftState) {
        if (giftState == IGiftServiceApi.GiftIconState.gift || giftState == IGiftServiceApi.GiftIconState.pkfirstcharge){
            chatBottomIconSize = activity.getResources().getDimensionPixelSize(R.dimen.chat_bottom_icon_size);
            chatBottomIconMargin = (int) DensityUtil.dip2px(8, activity);

            giftIconLayoutParams = new RelativeLayout.LayoutParams(chatBottomIconSize, chatBottomIconSize);
            giftIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            giftIconLayoutParams.bottomMargin = chatBottomIconMargin;

            int w = DensityUtil.getScreenWidth(activity);
            int h = DensityUtil.getScreenHeight(activity);
            // Picks the shorter screen side, so a 1080×1920 and a 1920×1080 screen both give 1080.
            // At density 3 with a 120 px icon, the left margin is 1080 − 30 − 120 = 930.
            w = w - h <= 0 ? w : h;
            giftIconLayoutParams.leftMargin = w - DimensUtil.dpToPx(activity, 10.0f) - chatBottomIconSize;

            giftIconRightLayoutParams = new RelativeLayout.LayoutParams(chatBottomIconSize, chatBottomIconSize);
            giftIconRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            giftIconRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            giftIconRightLayoutParams.bottomMargin = chatBottomIconMargin;
            giftIconRightLayoutParams.rightMargin = chatBottomIconMargin;

            // Portrait touch rect takes the left and bottom margins and a right value of 10 dp;
            // landscape takes the right and bottom margins from the right-aligned params.
            if (!isLandscape()) {
                iconTouchRect = new Rect(giftIconLayoutParams.leftMargin, 0, DimensUtil.dpToPx(activity, 10), giftIconLayoutParams.bottomMargin);
            } else {
                iconTouchRect = new Rect(0, 0, giftIconRightLayoutParams.rightMargin, giftIconRightLayoutParams.bottomMargin);
            }
        } else if (giftState == IGiftServiceApi.GiftIconState.pkgift) {
            int pkWidth = activity.getResources().getDimensionPixelSize(R.dimen.gift_pk_icon_width);
            int pkHeight = activity.getResources().getDimensionPixelSize(R.dimen.gift_pk_icon_height);
            giftIconLayoutParams = new RelativeLayout.LayoutParams(pkWidth, pkHeight);
            giftIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            giftIconLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.gift_pk_icon_margin_bottom);

            int w = DensityUtil.getScreenWidth(activity);
            int h = DensityUtil.getScreenHeight(activity);
            w = w - h <= 0 ? w : h;
            giftIconLayoutParams.leftMargin = w - DimensUtil.dpToPx(activity, 10.0f) - pkWidth;
            giftIconRightLayoutParams = new RelativeLayout.LayoutParams(pkWidth, pkHeight);
            giftIconRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            giftIconRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            giftIconRightLayoutParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.gift_pk_icon_margin_bottom);
            giftIconRightLayoutParams.rightMargin = DimensUtil.dpToPx(activity, 10.0f);

            if (!isLandscape()) {
                iconTouchRect = new Rect(giftIconLayoutParams.leftMargin, 0, DimensUtil.dpToPx(activity, 10), giftIconLayoutParams.bottomMargin);
            } else {
                iconTouchRect = new Rect(0, 0, giftIconRightLayoutParams.rightMargin, giftIconRightLayoutParams.bottomMargin);
            }
        }
        //设置礼物按钮的触摸区域
        ICoreManagerBase.getCore(IGiftUICore.class).setGiftIconRect(iconTouchRect);

    }

    /**
     * Runs only once the icon is attached to a parent. It changes iconTouchRect in place, so
     * updateIconLayout must already have created it, and then republishes it to IGiftUICore.
     */
    private void updateIconRect(boolean isLandscape) {
        if (giftIconView != null && giftIconView.getRootView().getParent() != null) {
            if (isLandscape) {
                giftIconView.getRootView().setLayoutParams(giftIconRightLayoutParams);
                iconTouchRect.right = giftIconRightLayoutParams.rightMargin;
                iconTouchRect.left = 0;
                iconTouchRect.top = 0;
                iconTouchRect.bottom = giftIconRightLayoutParams.bottomMargin;
                ICoreManagerBase.getCore(IGiftUICore.class).setGiftIconRect(iconTouchRect);
            } else {
                giftIconView.getRootView().setLayoutParams(giftIconLayoutParams);
                iconTouchRect.left = giftIconLayoutParams.leftMargin;
                iconTouchRect.bottom = giftIconLayoutParams.bottomMargin;
                iconTouchRect.top = 0;
                iconTouchRect.right = DimensUtil.dpToPx(activity, 10);
                ICoreManagerBase.getCore(IGiftUICore.class).setGiftIconRect(iconTouchRect);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isLandscape) {

        updateIconRect(isLandscape);
        //礼物图标横竖屏切换
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onOrientationChanges", isLandscape);

        //横幅横屏显示控制
        if (bannerComponent != null) {
            bannerComponent.onOrientationChanged(isLandscape);
        }
        //新功能礼物按钮显示控制
        if (guideView != null) {
            guideView.onOrientationChanged(isLandscape);
        }
        //pk team 礼物
        if (teamPkFreeGiftView != null) {
            teamPkFreeGiftView.onOrientationChanged(isLandscape);
        }
        //红点
        if (firstChargeRedHotView != null) {
            firstChargeRedHotView.onOrientationChanged(isLandscape);
        }
        // pk first charge
        if (pkGiftView != null)
            pkGiftView.onOrientationChanged(isLandscape);
        if (pkGuideView != null)
            pkGuideView.onOrientationChanged(isLandscape);
        if (pkFirstChargeView != null)
            pkFirstChargeView.onOrientationChanged(isLandscape);

        if (nobleTipView != null)
            nobleTipView.onOrientationChanged(isLandscape);


        notifySmallOrientationChanged(SONG_CHOOSE_LIKE_VIEW, isLandscape);

        // The pulse image is rebuilt for the new orientation, which also updates giftIconParams
        // for refreshIconMargin.
        if (giftIconImage != null)
            giftIconImage.setLayoutParams(createIconLayoutParams(isLandscape));

    }


    @Override
    public void onClick(View v) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "onclick show gift", new Object[0]);

        // 标记是否点开了礼物图标
        PreferenceUtil preferenceUtil = PreferenceUtil.instance(LoginUtil.getUid());
        // Stored once per user and never reset here; showFirstChargeGuide then switches to
        // showGuideAfterClick.
        int isClicked = preferenceUtil.getInt(HAVE_CLICK_GIFTICON_KEY, 0);
        if (isClicked == 0) {
            preferenceUtil.putInt(HAVE_CLICK_GIFTICON_KEY, 1);
        }


        stopIconAnimation();

        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideImmediately");
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftButtonClick", v);
        // 隐藏首冲红点
        onHideFirstChargeRedhot(1);
        // 记录统计
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(),
                "51001", "0027", LiveComponent.statisticProperty);
        // 隐藏引导
        if (pkGuideView != null)
            pkGuideView.hide();
        if (firstChargeGuideView != null)
            firstChargeGuideView.hide();

        // An extra statistic is sent only when the clicked icon is in the PK first-recharge state.
        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkfirstcharge) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(), "51712",
                    "0017");
        }

        // 统计点击普通首冲礼物按钮事件
        if (firstRechargeInfoExt != null && firstRechargeInfoExt.isFirstPay) {
            Property property = new Property();
            property.putString("key1", "" + firstRechargeInfoExt.regDate);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventWithProperty(LoginUtil.getUid(), "51712",
                    "0028", property);
        }

        loadGiftComponent();
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        if(TemplateConfigHolder.getInstance().getTemplateConfig() != null && "entertainment".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)){
        ICoreManagerBase.getCore(IFlowerCore.class).queryFlowerInfo();
        checkNewEffectPlayed();
    }
    }


    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo info){
        final boolean broadcastMircMode  = getChannelLinkCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type &&
                getChannelLinkCore().getCurrentChannelInfo().channelMode ==  ChannelInfo.ChannelMode.MicQueue_Mode;
        // The icon shows only in an Ent_Type MicQueue_Mode channel, and then only when the chat input
        // and gift-entry checks allow it.
        if(broadcastMircMode){
            if (ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown() || ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()){
                if(giftIconView != null)
                    giftIconView.hide();
            }else {
                if(giftIconView != null)
                    giftIconView.show();
            }
        }else {
            if(giftIconView != null)
                giftIconView.hide();
        }

        Logger2.info(this,"--updateCurrentChannelInfo---channelType="+getChannelLinkCore().getCurrentChannelInfo().channelType+",channelMode="+getChannelLinkCore().getCurrentChannelInfo().channelMode,new Object[0]);
    }

    @CoreEvent(coreClientClass = IFlowerClient.class)
    public void onBecomeChinneMessage(FlowerChinneMessage flowerChinneMessage){
        GiftDanmuManager.getInstance().displayMessage(flowerChinneMessage, activity);
    }


    /**
     * 打开礼物面板
     */
    public void loadGiftComponent() {

        // Checks run in order: the component and a live activity, then the network with a toast,
        // then a channel-police user with a toast. After that, an Ent_Type channel opens the
        // talent scout panel when that core is active and the normal panel otherwise, and any
        // other channel type only shows a toast.
        if (component == null || !isActivityAlive())
            return;
        if (!component.isNetworkAvailable()) {
            component.checkNetToast();
            return;
        }
        if((getChannelLinkCore().isChannelPoliceUser())){
            component.toast(R.string.str_forbid_gift_with_userInfo_channelPolice);
            return;
        }

        if (getChannelLinkCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.Ent_Type) {
            if (ICoreManagerBase.getCore(TalentScoutCore.class).isActive()) {
                showTalentScoutGiftComponent();
            } else {
                showGiftComponent();
            }
        } else if (getChannelLinkCore().getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.NULL_TYPE) {
            Logger2.info(this, "loadGift .channelType is  NULL_TYPE", new Object[0]);
            component.toast(R.string.str_cant_channel_null_type_error);
        } else {
            Logger2.info(this, "loadGift .channelType is not Ent_Type ", new Object[0]);
            component.toast(R.string.str_cant_send_gift_channel_type_error);
        }
    }

    public void showGiftComponent() {
        // Reuses the fragment found by tag or instantiates one. A detached one is attached, a new
        // one is added to parentContainer, and a hidden one is shown. commitAllowingStateLoss lets
        // the commit go through after state is saved instead of throwing.
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_COMPONET_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, GiftComponent.class.getCanonicalName());
        }
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else if (!fragment.isAdded()) {
            ft.add(parentContainer.getId(), fragment, GIFT_COMPONET_TAG);
        } else if (fragment.isHidden()) {
            ft.show(fragment);
        }
        if (fragment instanceof GiftComponent) {
            GiftComponent giftComponent = (GiftComponent) fragment;
            giftComponent.setSendSource("other");
            // The module's onResume is called as the panel opens; onGiftUIHide and
            // shouldHandleBack call onPause when it closes.
            onResume();
            giftComponent.setShowAllGifts(TrueLoveInfo.MyTrueLoveInfo.hasTrueLove());
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 星探
     */
    public void showTalentScoutGiftComponent() {
        // Same lifecycle as showGiftComponent but under the talent scout tag, so the two panels
        // are separate fragments.
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_TALENT_SCOUT_COMPONET_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, TalentScoutGiftComponent.class.getCanonicalName());
        }
        if (fragment.isDetached()) {
            ft.attach(fragment);
        } else if (!fragment.isAdded()) {
            ft.add(parentContainer.getId(), fragment, GIFT_TALENT_SCOUT_COMPONET_TAG);
        } else if (fragment.isHidden()) {
            ft.show(fragment);
        }
        if (fragment instanceof GiftComponent) {
            GiftComponent giftComponent = (GiftComponent) fragment;
            giftComponent.setSendSource("other");
            onResume();
            giftComponent.setShowAllGifts(TrueLoveInfo.MyTrueLoveInfo.hasTrueLove());
        }
        ft.commitAllowingStateLoss();
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIHide() {
        onPause();
    }


    @Override
    public boolean shouldHandleBack() {
        if (component == null)
            return true;

        if (!isActivityAlive())
            return true;

        hideTalentScoutGiftComponent();
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_COMPONET_TAG);
        if (fragment == null)
            return false;
        if (!fragment.isHidden()) {
            if (fragment instanceof GiftComponent) {
                ((GiftComponent) fragment).hideSelf();
                onPause();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldReloadOnResume() {
        return true;
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideGiftComponent() {
        hideGiftComponent(false);
        hideTalentScoutGiftComponent();
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onResumeGiftPanel() {
        loadGiftComponent();
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onHideGiftComponentImmediately(boolean isShowing) {
        hideGiftComponent(isShowing);
        hideTalentScoutGiftComponent();
    }

    /**
     * The fragment under this tag is cast to GiftComponent, so it must be one. A transaction is
     * committed even when there is nothing to hide.
     */
    public void hideGiftComponent(boolean isClosedQuick) {
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_COMPONET_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null && !fragment.isHidden()) {
            ((GiftComponent) fragment).setSkipAnimation(isClosedQuick);
            ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void hideTalentScoutGiftComponent() {
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_TALENT_SCOUT_COMPONET_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hides the panel only when it is added, attached and currently shown.
        if (fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isHidden()) {
            ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * Removes the panel fragment entirely, so the next showGiftComponent instantiates a new one.
     */
    public void removeGiftComponent() {
        FragmentManager fragmentManager = component.getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(GIFT_COMPONET_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null)
            ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * 未播放过新特效时请求首冲信息
     */
    private void checkNewEffectPlayed() {
        // The marker is per user id, so another account logging in still triggers the query.
        if (!PrefUtil.instance().getBoolean(LoginUtil.getUid() + "play_new_effect_finish", false)) {
            showFirstRechargeEffect();
        }
    }


    @Override
    public void onHide() {
        super.onHide();
        isInBackground = true;
        if (guideView != null)
            guideView.onPause();
    }


    @Override
    public void onShow() {
        super.onShow();
        isInBackground = false;

        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "[onResume],", new Object[0]);


        if (hasPendingNobleResult) {
            hasPendingNobleResult = false;
            checkNobleTips(pendingNobleTime);
        }

        if (hasPendingNobleTip) {
            hasPendingNobleTip = false;
            showNobleTip();
        }
        // 恢复引导
        if (guideView != null)
            guideView.onResume();
    }


    @CoreEvent(coreClientClass = ISongChooseClient.class)
    public void loadGiftByEvent() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "ISongChooseClient loadGift", new Object[0]);
        loadGiftComponent();
    }


    /**
     * 礼物图标状态切换
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onChangeGiftIconState(IGiftServiceApi.GiftIconState state) {

        Logger2.info("GiftModule", "->onChangeGiftIconState state=" + state + ",mGiftIconState=" + giftIconState, new Object[0]);
        // 当切换为首冲图标时，记录一下原本状态
        if (state != IGiftServiceApi.GiftIconState.pkfirstcharge)
            lastGiftIconState = state;
        // 跨服PK首冲状态
        if (firstRechargeInfoExt != null) {
            if (firstRechargeInfoExt.regDate == -1 && firstRechargeInfoExt.payTimes == 0) {
                if (CoreFactory.getCore(PkStateCore.class).isPkInProgress()) {
                    //显示首冲礼物
                    state = IGiftServiceApi.GiftIconState.pkfirstcharge;
                    if (GiftIconHolder.currentState != state) {
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendEvent(LoginUtil.getUid(),
                                "51712", "0016");
                    }

                }
            }
        }

        //不管是pk/非pk都需要动态更新礼物图标的状态
        GiftIconHolder.currentState = state;
        // giftIconState moves forward only when giftIconView exists, so a change made before the
        // view exists is applied on a later call.
        if (giftIconState != state) {
            if (giftIconView != null) {
                giftIconState = state;
                updateIconLayout(giftIconState);
                updateIconRect(isLandscape());
                giftIconView.updateState(state);
            }

            // While a pulse runs, its drawable and size follow the new state at once.
            if (!isIconHidden) {
                if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift)
                    giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_support_sel));
                else if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkfirstcharge)
                    giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_firstcharge_pk));
                else
                    giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_yellow_normal_corner));
                giftIconImage.setLayoutParams(createIconLayoutParams(isLandscape()));
            }

            // onGiftStateIconChangeNotify fires only on a real change, while
            // onGiftIconChangeNotify fires on every call.
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftStateIconChangeNotify");

        }
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftIconChangeNotify");
    }


    private void addGiftIconView() {
        // The pulse image starts with portrait params and at its default visibility until
        // stopIconAnimation or onChatInputSwitch changes it.
        giftIconImage = new RecycleImageView(activity);
        parentContainer.addView(giftIconImage, createIconLayoutParams(false));

    }


    /**
     * The drawable follows GiftIconHolder.currentState. Clearing isIconHidden and sending the
     * message starts the loop, in which each finished step sends the next message.
     */
    private void showGiftIconPulse() {

        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift)
            giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_support_sel));
        else if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkfirstcharge)
            giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ico_firstcharge_pk));
        else
            giftIconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_yellow_normal_corner));
        giftIconImage.setLayoutParams(createIconLayoutParams(false));
        giftIconImage.setVisibility(View.VISIBLE);

        isIconHidden = false;

        iconHandler.sendEmptyMessage(ICON_CHANGE_DELAY);
    }

    /**
     * Listeners are removed before end() so the finishing set cannot toggle isIconPulseBig or
     * schedule another step. isIconHidden is set only when a set exists, but the image is hidden
     * either way.
     */
    private void stopIconAnimation() {
        if (iconAnimatorSet != null) {
            isIconHidden = true;
            iconAnimatorSet.removeAllListeners();
            iconAnimatorSet.end();
            isIconPulseBig = false;
        }
        isIconShowingNoble = false;
        if (giftIconImage != null) {
            giftIconImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Ends the previous animators and set, without listeners, so an older step cannot chain a
     * second loop. It then scales from iconScale to endScale and fades alphaFrom to alphaTo
     * together over 500 ms.
     */
    private void playIconPulse(float endScale, float alphaFrom, float alphaTo) {
        if (scaleXAnimator != null) {
            scaleXAnimator.end();
        }

        if (scaleYAnimator != null) {
            scaleYAnimator.end();
        }

        if (alphaAnimator != null) {
            alphaAnimator.end();
        }

        if (iconAnimatorSet != null) {
            iconAnimatorSet.removeAllListeners();
            iconAnimatorSet.end();
        }

        iconAnimatorSet = new AnimatorSet();
        scaleXAnimator = ObjectAnimator.ofFloat(giftIconImage, "scaleX", iconScale, endScale);
        scaleYAnimator = ObjectAnimator.ofFloat(giftIconImage, "scaleY", iconScale, endScale);
        alphaAnimator = ObjectAnimator.ofFloat(giftIconImage, "alpha", alphaFrom, alphaTo);
        iconAnimatorSet.setDuration(500);
        iconAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished step flips the half and asks iconHandler for the next one, and
                // stopIconAnimation ends the chain by setting isIconHidden.
                if (!isIconHidden) {
                    isIconPulseBig = !isIconPulseBig;
                    iconHandler.sendEmptyMessage(ICON_CHANGE_DELAY);
                } else {
                    isIconPulseBig = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        iconAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        iconAnimatorSet.start();
    }

    /**
     * Rebuilds the pulse params only when the stored right margin no longer matches the expected
     * one for the current orientation and state; a state change that keeps the same margin is not
     * detected here.
     */
    private void refreshIconMargin() {
        boolean changed = false;
        if (giftIconParams != null) {
            if (isLandscape()) {
                if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift) {
                    if (giftIconParams.rightMargin != pkIconRightMargin) {
                        changed = true;
                    }
                } else {
                    if (giftIconParams.rightMargin != normalIconRightMarginLandscape) {
                        changed = true;
                    }
                }
            } else {
                if (giftIconParams.rightMargin != normalIconRightMargin) {
                    changed = true;
                }
            }
        }

        if (changed) {
            giftIconImage.setLayoutParams(createIconLayoutParams(isLandscape()));
        }
    }

    /**
     * pkgift gets 71×30 dp with a 13 dp bottom margin and a 10 dp right margin. Other states get
     * 36 dp square with an 8 dp bottom margin, a 10 dp right margin in portrait and 8 dp in
     * landscape. The result is also stored in giftIconParams.
     */
    private RelativeLayout.LayoutParams createIconLayoutParams(boolean isLandscape) {
        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift) {
            giftIconParams = new RelativeLayout.LayoutParams(pkIconWidth, pkIconHeight);
        } else {
            giftIconParams = new RelativeLayout.LayoutParams(pkIconSize, pkIconSize);
        }
        giftIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        giftIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift) {
            giftIconParams.bottomMargin = pkIconBottomMargin;
        } else {
            giftIconParams.bottomMargin = normalIconBottomMargin;
        }

        if (isLandscape) {
            if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.pkgift) {
                giftIconParams.rightMargin = pkIconRightMargin;
            } else {
                giftIconParams.rightMargin = normalIconRightMarginLandscape;
            }
        } else {
            giftIconParams.rightMargin = normalIconRightMargin;
        }

        return giftIconParams;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        stopIconAnimation();
    }

    @CoreEvent(coreClientClass = IGiftComboClient.class)
    public void onComboFinish() {
        tryShowNobleIcon();
    }

    @CoreEvent(coreClientClass = IGiftComboClient.class)
    public void onGiftComboTypeState(boolean show, GiftComboType type) {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "onGiftComboTypeState: " + show + ", " + type, new Object[0]);
        // Only the hiding of a combo type retries the noble pulse.
        if (!show)
            tryShowNobleIcon();
    }

    @CoreEvent(coreClientClass = INNobleClient.class)
    public void onNobleTaskUpGradeNotify() {
        hasNobleTaskPending = true;
        if (!ComboGiftView.isComboShowing && !StreamLightManager.getInstance().isComboShownState()) {
            tryShowNobleIcon();
        }

    }

    private boolean hasNobleTaskPending = false;
    private boolean isNobleGuideShown = false;


    /**
     * The pending upgrade is consumed once and the pulse starts only if none is already running
     * for noble; stopIconAnimation allows the next one.
     */
    private void tryShowNobleIcon() {
        if (hasNobleTaskPending && !isIconShowingNoble) {
            hasNobleTaskPending = false;
            isIconShowingNoble = true;
            showGiftIconPulse();
        }
    }


    /////////////////////////////////////////////  PK首冲引导 //////////////////////////////////////////////////

    /**
     * 初始化引导组件
     */
    private void initGuideComponents() {
        pkGuideView = new PkGuideView();
        pkGuideView.attach(activity);
        pkGuideView.create(host.getArguments(), parentContainer);
        pkGuideView.hide();
        firstChargeGuideView = new FirstChargeGuideView();
        firstChargeGuideView.attach(activity);
        firstChargeGuideView.create(host.getArguments(), parentContainer);
    }


    // 礼物图标缩放闪烁动画的驱动
    UiHandler iconHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A blocked gift UI ends the loop. Otherwise each message fixes the margin and plays
            // the next half: after a small half (scale 1.0→1.25), isIconPulseBig is true and the
            // next step scales 1.25→1.35 while fading out, then it flips back.
            if (msg.what == ICON_CHANGE_DELAY) {
                    if(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIBlocked()){
                        stopIconAnimation();
                    }else {
                        refreshIconMargin();
                        if (isIconPulseBig) {
                            iconScale = 1.25f;
                            playIconPulse(1.35f, 0.40f, 0.0f);
                        } else {
                            iconScale = 1.0f;
                            playIconPulse(1.25f, 0.30f, 0.4f);
                        }
                    }




            }

        }
    };

}

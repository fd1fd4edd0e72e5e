/*
 * Runs the live-room gift panel. It shows a paged grid of paid and free gifts, a bag tab backed by
 * a child PackageFragment, amount pickers, recharge and balance entries, and the send flow. The
 * pager adapter and the bag fragment each keep their own selection, and giftTabSelected decides
 * which one getSelectedGift, the amount buttons and sendGift read. Methods marked @CoreEvent bring
 * in config, balance, flower, AR-gift, red-packet and login changes, and the panel answers by
 * refreshing the adapter, indicators and amount text or by showing toasts. Gift data is (re)built
 * when the slide-in animation ends, and reset() hides the panel after a send goes out, a back
 * press or a tap on the background.
 */
package com.yy.mobile.ui.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.firstrecharge.core.FirstRechargeInfo;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeClient;
import com.yy.mobile.ui.gift.argift.ArGiftMessage;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.gift.core.GiftUICoreImpl;
import com.yy.mobile.ui.gift.packages.IPackageClient;
import com.yy.mobile.ui.gift.packages.PackageFragment;
import com.yy.mobile.ui.gift.widget.FastScrollViewPager;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.AdvancedRadioGroup;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.flower.IFlowerClient;
import com.garvato.core.flower.FlowerInfo;
import com.garvato.core.flower.IFlowerCore;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IArGiftClient;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.gift.GiftStickerListener;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.MoneyBalance;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftComponent extends Component implements BackPressedListener, GiftComponentBehavior {

    public static final String TAG = "GiftComponent";

    public static final String EXTRA_FROM_RICH_TOP = "from_ritch_top";
    /**
     * Passed as both arguments to setSelectedTypes when no paid gift has been sent yet, so the
     * adapter gets -1 instead of a real type.
     */
    private static final int NO_SENT_TYPE = -1;

    /**
     * Both keys are written by doSendGift only after a paid gift is sent, and read back in
     * initPager to restore the last gift type and amount on the next open.
     */
    private static final String PREF_LAST_SENT_TYPE = "gift_last_sent_type";
    private static final String PREF_LAST_AMOUNT = "gift_last_amount";

    /**
     * Per-user flag. Once onAnimationEnd stores true, startBagTipAnimation returns early and the
     * bag icon no longer spins. restartBagTipAnimation writes it back to false so the animation
     * can start again.
     */
    static final String TAB_BAG_ANIM_TIP_KEY = "tab_bag_anim_tip";

    /**
     * Static, so every instance shares it. key1 holds the current top channel sid, set in
     * initPager and onJoinChannelSuccess. The same object goes with the recharge, amount-picker
     * and flower statistics events.
     */
    public static final Property statisticProperty = new Property();
    private View loadingView;
    protected View rootView;
    private GiftCore giftCore;

    private String sendSource;
    /**
     * Receives a copy of sendSource whenever doSendGift sends a paid or free gift, so it remembers
     * where the last actual send came from.
     */
    private String lastSendSource;

    private FlowerInfo flowerInfo;
    private IFlowerCore flowerCore;
    protected GiftGridPagerAdapter pagerAdapter;

    private GiftAmountAdapter amountAdapter;
    private ArGiftAmountAdapter arGiftAdapter;

    /**
     * Last item reported by onPackageGiftSelect. getSelectedGift returns it whenever the bag tab
     * is the active one, even if it is null.
     */
    protected GiftConfigItemBase selectedPackageGift;
    private List<ImageView> pageIndicators = new ArrayList<>();

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * 0 means not registered. registerBackPressed only registers while it is 0, and
     * unregisterBackPressed sets it back to 0 after cancelling.
     */
    private int backPressedToken;
    private NobleTaskController starTaskManager;

    private PopupWindow amountPopup;
    private ListView amountListView;

    private PopupWindow arGiftPopup;
    private ListView arGiftListView;

    /**
     * Type of the AR gift most recently chosen in the grid or amount picker. Lock-status and
     * upgrade events for any other type leave the AR amount records alone.
     */
    private int arGiftType;

    private ViewGroup.LayoutParams pagerLayoutParams;

    protected FastScrollViewPager giftPager;
    private LinearLayout indicatorLayout;


    protected View giftListLayout;
    protected View giftControlLayout;

    private View amountLayout;
    private View amountFrame;
    private TextView amountButton;
    protected TextView fullScreenAmountView;
    protected View fullScreenAmountLayout;
    protected TextView rechargeView;
    protected TextView fullScreenRechargeView;

    /**
     * Whether this view is in full screen mode
     */
    protected boolean fullScreen = false;
    /**
     * false from the start to the end of either slide animation. The send button logs it and only
     * sends when it is true, and the amount button ignores clicks while it is false.
     */
    private boolean animationEnded = true;

    /**
     * Whether bag tab is selected before show input dialog
     */
    private boolean keepBagTab = false;

    /**
     * Forwarded as the second argument of every setFreeGifts call in initGiftData and
     * updateFreeGiftItems.
     */
    boolean showAllGifts;
    private boolean skipAnimation = false;
    RelativeLayout starTaskLayout;
    ViewGroup bagLayout;

    AdvancedRadioGroup giftTabGroup;
    AdvancedRadioGroup landTabGroup;
    RadioButton giftTab;
    RadioButton giftTabLand;
    RadioButton bagTab;
    RadioButton bagTabLand;
    /**
     * true while the gift tab is checked, false for the bag tab. It chooses the selection source
     * in getSelectedGift and decides which selection events may change the amount buttons.
     */
    boolean giftTabSelected;

    TextView balanceView;
    TextView balanceLandView;
    BagTipPopup bagTipPopup;
    FirstSendTipsController firstRechargePopup;
    /**
     * Set to true in onCreateView when the device starts in landscape and never cleared here.
     * setFullScreen only calls reset() while it is false.
     */
    boolean landscape;


    /**
     * Registered on both the portrait and the landscape tab group. Only the ids of the group that
     * matches the current fullScreen mode are handled, and a check from the other group falls
     * through with no effect.
     */
    AdvancedRadioGroup.OnCheckedChangeListener tabCheckListener = new AdvancedRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {
            if (!fullScreen) {
                if (checkedId == R.id.tab_gift) {
                    giftTabSelected = true;
                    switchBagTab(false);
                } else if (checkedId == R.id.tab_bag) {
                    giftTabSelected = false;
                    switchBagTab(true);
                }
            } else {
                if (checkedId == R.id.tab_gift_land) {
                    giftTabSelected = true;
                    switchBagTab(false);
                } else if (checkedId == R.id.tab_bag_land) {
                    giftTabSelected = false;
                    switchBagTab(true);
                }
            }
        }
    };

    /**
     * Shows the bag tip only for a logged-in user whose per-user "tab_bag_tip" flag is not set. It
     * builds and attaches the popup once; in portrait the arrow is centred over the balance view,
     * using its midpoint (left + right) / 2.
     */
    private Runnable showBagTipRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isLogined() || PreferenceUtil.forUser(LoginUtil.getUid()).getBoolean("tab_bag_tip", false)) {
                return;
            }
            if (bagTipPopup == null) {
                bagTipPopup = new BagTipPopup();
                if (!fullScreen) {
                    bagTipPopup.setArrowCenterX((balanceView.getLeft() + balanceView.getRight()) / 2);
                }
                bagTipPopup.init(getActivity());
                bagTipPopup.attach(null, (ViewGroup) GiftComponent.this.rootView);
            }
            bagTipPopup.show();
        }
    };

    /**
     * Acts only while the clicked balance view is VISIBLE. A logged-in user gets the wallet web
     * page and a statistics event, and only when NavigationUtilApi is available. Anyone else gets
     * the login dialog.
     */
    protected View.OnClickListener balanceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getVisibility() == View.VISIBLE) {
                if (LoginUtil.isLogined()) {
                    String url = "https://m.live.example/earn/myIncome/money.html?uid=" + LoginUtil.getUid();
                    if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                        ((NavigationUtilApi) (Object) CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(getActivity(), url, "我的钱包");
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "50201", "0004");
                    }
                } else {
                    showLoginDialog("请先登录");
                }
            }
        }
    };
    /**
     * Keyed by anchor uid and filled by onArGiftLockStatus. sendGift refuses an AR gift only when
     * the entry for the target is present and false. A missing entry lets the send go ahead.
     */
    Map<Long, Boolean> arGiftPermitted = new HashMap<>();
    /**
     * Shared by the portrait and full-screen recharge views. A guest gets the login dialog. A
     * logged-in user opens the recharge screen when NavigationUtilApi exists, and the statistics
     * event is sent either way.
     */
    protected View.OnClickListener rechargeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isLogined()) {
                showLoginDialog("请先登录");
            } else {
                if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                    ((NavigationUtilApi) (Object) CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toRechargeActivity(getContext(), false);
                }
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51001", "0029",
                        GiftComponent.statisticProperty);
            }
        }
    };

    /**
     * Posted 100 ms after the custom-amount dialog closes so the panel comes back in the current
     * mode. onDestroy removes it so it cannot run after teardown.
     */
    private Runnable resetPanelRunnable = new Runnable() {
        @Override
        public void run() {
            show(fullScreen);
        }
    };

    /**
     * Created by startBagTipAnimation. switchBagTab and restartBagTipAnimation stop it, and
     * onDestroyView ends it with its listeners removed.
     */
    ValueAnimator bagTipAnimator;
    DialogLinkManager inputDialog;

    /**
     * Loaded the first time the bag-tip animation starts and reused after that. The update
     * listener only changes its level once it exists.
     */
    RotateDrawable bagRotateDrawable;

    public void setShowAllGifts(boolean showAllGifts) {
        this.showAllGifts = showAllGifts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // flowerCore must be set here because onCreateView reads flowerInfo from it.
        // initAnimations loads the slide animations that onCreateAnimation later returns.
        flowerCore = CoreFactory.getCore(IFlowerCore.class);
        initAnimations();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // GiftSendManager is created in onCreateView through getOrCreate and released here only if
        // an instance still exists.
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().release();
        }
        if (bagTipPopup != null) {
            bagTipPopup.destroy();
        }
        if (firstRechargePopup != null) {
            firstRechargePopup.destroy();
        }
        // Stops a pending resetPanelRunnable from calling show() on a destroyed component.
        if (getHandler() != null) {
            getHandler().removeCallbacks(resetPanelRunnable);
        }
        unregisterBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the custom-amount dialog and the star task view together with the view hierarchy
        // they were shown over.
        if (inputDialog != null) {
            inputDialog.dismissDialog();
        }
        if (starTaskManager != null) {
            starTaskManager.hide();
        }
        // Listeners are removed before end(), so ending the animation neither marks the bag tip as
        // seen nor swaps the icon on a tab button that is being destroyed.
        if (bagTipAnimator != null) {
            bagTipAnimator.removeAllListeners();
            bagTipAnimator.end();
        }
        ICoreManagerBase.getCore(IGiftUICore.class).setGiftBarVisible(false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null disables the fragment transition when skipAnimation is set. Otherwise
        // entering uses the slide-in animation, whose end listener loads gift data, and leaving
        // uses the slide-out animation.
        return skipAnimation ? null : enter ? slideInAnimation : slideOutAnimation;
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the gift-bar flag and the IGiftUIListener and IDanmuViewBasicClient listeners in
        // step with visibility. Danmu display is switched off while the panel is shown and back on
        // when it hides.
        ICoreManagerBase.getCore(IGiftUICore.class).setGiftBarVisible(!hidden);
        if (!hidden) {
            // Reopening on the gift tab keeps the bag-only balance and tip hidden.
            if (giftTabSelected) {
                balanceView.setVisibility(View.INVISIBLE);
                setBagTipVisible(false);
            }
            // An adapter with two pages or fewer is treated as having no paid gift data yet, so
            // both the gift config and the free gifts are queried again.
            if (pagerAdapter != null && pagerAdapter.getCount() <= 2) {
                Logger2.info(this, "initGiftData paidGiftItem is empty", new Object[0]);
                ICoreManagerBase.getCore(GiftCore.class).queryGiftConfig();
                ICoreManagerBase.getCore(GiftCore.class).queryFreeGift();
            }

            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftUIShow", new Object[0]);
            ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{false});

            if (pagerAdapter != null) {
                // updateRedPacketItem returning true means the red-packet entry changed, so the
                // paid gift pages are rebuilt.
                if (pagerAdapter.updateRedPacketItem()) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "->onHiddenChanged needUpdateRedPacketSwitcher!", new Object[0]);
                    }
                    refreshPaidGifts();
                }
            }

        } else {
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftUIHide", new Object[0]);
            ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{true});
            if (firstRechargePopup != null) {
                firstRechargePopup.hide();
            }
        }
    }

    private void initAnimations() {
        // Slide-in lasts 150 ms. Its end is where gift data gets loaded: a full initGiftData when
        // pendingGiftInit is set (at start-up, after a screen-mode change, or after a first-send
        // free gift succeeds), otherwise only a jump back to the last sent page.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), com.garvato.liveapi.R.anim.slide_in_from_bottom);
        slideInAnimation.setDuration(150);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationEnded = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (pagerAdapter != null && pendingGiftInit) {
                    initGiftData();
                    // Cleared only after a successful init, so an init that returned early because
                    // pagerAdapter was null is tried again on the next slide-in.
                    pendingGiftInit = false;
                } else {
                    updatePageSelection(false);
                }
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), com.garvato.liveapi.R.anim.slide_out_to_bottom);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                animationEnded = false;

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gift bar is marked visible and listeners receive rootView only after onCreateView
        // has inflated it.
        ICoreManagerBase.getCore(IGiftUICore.class).setGiftBarVisible(true);
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftUICreated", new Object[]{rootView});

        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{false});

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of steps matters here. initPager builds the adapter and amount controls that
        // initViews, the tab listener and refreshAmountText rely on, and IGiftUICore is registered
        // before its core is fetched for setLayout.
        rootView = inflater.inflate(R.layout.gift_link_componet_layout, container, false);

        giftCore = CoreFactory.getCore(GiftCore.class);

        int currentOrientation = getResources().getConfiguration().orientation;
        // Only the starting orientation is recorded. A later change reaches the panel through
        // setFullScreen, not through this field.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        initPager(rootView);

        flowerInfo = flowerCore.getFlowerInfo();

        GiftSendManager.getOrCreate(getActivity());
        // Registers the default IGiftUICore implementation only when none is registered, so an
        // existing registration is kept.
        if (!CoreFactory.hasRegisteredCoreClass(IGiftUICore.class)) {
            CoreFactory.registerCoreClass(IGiftUICore.class, GiftUICoreImpl.class);
        }

        starTaskLayout = (RelativeLayout) rootView.findViewById(R.id.star_task);
        ICoreManagerBase.getCore(IGiftUICore.class).setLayout(starTaskLayout);
        // The star task area is hidden in landscape layouts, but it is still handed to IGiftUICore
        // and the NobleTaskController.
        if (UiUtils.isLandscapeLayout()) {
            starTaskLayout.setVisibility(View.GONE);
        }
        starTaskManager = new NobleTaskController();
        starTaskManager.show((ViewGroup) rootView, getHandler(), this);
        initViews();
        // Delayed 100 ms so the tab buttons from initViews exist. fullScreen is read when the
        // runnable runs, which picks the landscape or portrait bag tab as the animation target.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (fullScreen) {
                    startBagTipAnimation(bagTabLand);
                } else {
                    startBagTipAnimation(bagTab);
                }
            }
        }, 100);
        return rootView;
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] reason, int result) {
        // After a kick-off the tip is hidden and the panel closed, so nothing stays on screen for
        // a session that has ended.
        if (bagTipPopup != null && !bagTipPopup.isHidden()) {
            bagTipPopup.hide();
        }
        reset();
    }

    /**
     * Does nothing until the tip popup has been created, or once the user's "tab_bag_tip" flag is
     * set, so a dismissed tip never comes back through this path.
     */
    protected void setBagTipVisible(boolean visible) {
        if (bagTipPopup == null) {
            return;
        }
        if (PreferenceUtil.forUser(LoginUtil.getUid()).getBoolean("tab_bag_tip", false)) {
            return;
        }
        if (visible) {
            bagTipPopup.show();
        } else {
            bagTipPopup.hide();
        }
    }

    /**
     * Starts the spinning bag icon only for a logged-in user who owns free gifts and has not yet
     * seen the animation. The TAB_BAG_ANIM_TIP_KEY flag is written when the animation ends, not
     * when it starts.
     */
    protected void startBagTipAnimation(final RadioButton tabButton) {
        if (!LoginUtil.isLogined()) {
            return;
        }
        if (!giftCore.hasFreeGifts()) {
            return;
        }
        final PreferenceUtil prefs = PreferenceUtil.forUser(LoginUtil.getUid());
        if (prefs.getBoolean(GiftComponent.TAB_BAG_ANIM_TIP_KEY, false)) {
            return;
        }
        // Animates from -100 to 100 and repeats Integer.MAX_VALUE times, so in practice it runs
        // until end() or cancel() is called.
        bagTipAnimator = ObjectAnimator.ofInt(-100, 100);
        bagTipAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if (bagRotateDrawable == null) {
                    bagRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.gift_bag_rotate);
                }
                tabButton.setCompoundDrawablesWithIntrinsicBounds(bagRotateDrawable, null, null, null);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // An explicit end() (switchBagTab) marks the tip as seen. cancel() also calls this
                // method after onAnimationCancel, which is why restartBagTipAnimation clears the
                // flag again right after cancelling.
                tabButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_bag_sel, 0, 0, 0);
                prefs.putBoolean(GiftComponent.TAB_BAG_ANIM_TIP_KEY, true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                tabButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gift_bag_sel, 0, 0, 0);
            }
        });
        bagTipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        bagTipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bagRotateDrawable != null) {
                    int current = (Integer) animation.getAnimatedValue();
                    // The level adds up to 500 on top of the animated value. At fraction 0 the
                    // level is -100. At fraction 0.5 the value is 0 and the level is 250. At
                    // fraction 1 it is 100 + 500 = 600. The interpolator shapes both terms.
                    int level = current + (int) (500 * animation.getAnimatedFraction());
                    bagRotateDrawable.setLevel(level);
                    tabButton.invalidate();
                }
            }
        });
        bagTipAnimator.setRepeatCount(Integer.MAX_VALUE);
        bagTipAnimator.start();
    }

    /**
     * Moves a running tip animation to the tab button of the new orientation. If the animation is
     * not running, nothing happens.
     */
    private void restartBagTipAnimation(boolean landscape) {
        if (bagTipAnimator != null) {
            if (bagTipAnimator.isRunning()) {
                bagTipAnimator.cancel();
                // cancel() has just run onAnimationEnd and stored true. Writing false here lets
                // startBagTipAnimation pass its pref check and start again on the new button.
                PreferenceUtil.forUser(LoginUtil.getUid()).putBoolean(TAB_BAG_ANIM_TIP_KEY, false);
                if (landscape) {
                    startBagTipAnimation(bagTabLand);
                } else {
                    startBagTipAnimation(bagTab);
                }
            }
        }
    }

    /**
     * Switches the panel between the gift grid and the bag. Paging, the amount buttons, the
     * recharge and balance views and the tip all follow the chosen tab, and IGiftUIListener
     * clients are told which tab is active.
     */
    private void switchBagTab(boolean selectBag) {

        if (selectBag) {
            // The balance query is sent with a type list holding 10. Its reply arrives in
            // onQueryMoneyBalance, which fills in the balance text.
            ArrayList<Integer> selectedTypes = new ArrayList<>();
            selectedTypes.add(10);
            ICoreManagerBase.getCore(IPayCore.class).queryMoneyBalance(LoginUtil.getUid(), selectedTypes);

            showPackageFragment();
            // Grid paging is turned off while the bag fragment covers it, and switched back on
            // when the gift tab returns.
            giftPager.setPagingEnabled(false);
            updateAmountButtons(selectedPackageGift);
            if (!fullScreen) {
                rechargeView.setVisibility(View.INVISIBLE);
                balanceView.setVisibility(View.VISIBLE);
                // Ending the spin once the bag is opened fires onAnimationEnd, so the bag-tip
                // animation is marked as seen for this user.
                if (bagTipAnimator != null) {
                    bagTipAnimator.end();
                }
            } else {
                fullScreenRechargeView.setVisibility(View.GONE);
                balanceLandView.setVisibility(View.VISIBLE);
                if (bagTipAnimator != null) {
                    bagTipAnimator.end();
                }
            }

            setBagTipVisible(true);

            ICoreManagerBase.getCore(GiftCore.class).queryFreeGift();
        } else {
            setBagTipVisible(false);
            hidePackageFragment();
            giftPager.setPagingEnabled(true);
            updateAmountButtons(pagerAdapter.getSelectedGift());
            if (!fullScreen) {
                rechargeView.setVisibility(View.VISIBLE);
                balanceView.setVisibility(View.INVISIBLE);
            } else {
                fullScreenRechargeView.setVisibility(View.VISIBLE);
                balanceLandView.setVisibility(View.INVISIBLE);
            }
        }

        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftBagTabSelected", new Object[]{selectBag});

        // Guests (uid 0 or below) never see either balance view, whatever tab was chosen above.
        if (LoginUtil.getUid() <= 0) {
            balanceView.setVisibility(View.INVISIBLE);
            balanceLandView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reuses the fragment found by tag when there is one. A detached fragment is attached again,
     * one never added is put into bagLayout with the tag, and a hidden one is shown.
     * commitAllowingStateLoss lets this run after state has been saved.
     */
    public void showPackageFragment() {

        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("PackageFragment");
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment == null) {
            fragment = new PackageFragment();
        }
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.replace(bagLayout.getId(), fragment, "PackageFragment");
        } else if (fragment.isHidden()) {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The transaction is committed even when no fragment exists yet, in which case it is empty.
     */
    public void hidePackageFragment() {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("PackageFragment");
        FragmentTransaction transaction = manager.beginTransaction();
        if (fragment != null) {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The same tab listener and balance click listener go on both the portrait and the landscape
     * copies. Both balance texts start empty until onQueryMoneyBalance fills them.
     */
    protected void initViews() {
        bagLayout = (ViewGroup) rootView.findViewById(R.id.gift_bag_layout);
        giftTabGroup = (AdvancedRadioGroup) rootView.findViewById(R.id.gift_tab_layout);
        landTabGroup = (AdvancedRadioGroup) rootView.findViewById(R.id.gift_tab_layout_land);
        giftTab = (RadioButton) rootView.findViewById(R.id.tab_gift);
        giftTabLand = (RadioButton) rootView.findViewById(R.id.tab_gift_land);
        bagTab = (RadioButton) rootView.findViewById(R.id.tab_bag);
        bagTabLand = (RadioButton) rootView.findViewById(R.id.tab_bag_land);
        giftTabGroup.setOnCheckedChangeListener(tabCheckListener);
        landTabGroup.setOnCheckedChangeListener(tabCheckListener);

        balanceView = (TextView) rootView.findViewById(R.id.tv_balance);
        balanceLandView = (TextView) rootView.findViewById(R.id.tv_balance_land);
        balanceView.setText("");
        balanceLandView.setText("");
        balanceView.setOnClickListener(balanceClickListener);
        balanceLandView.setOnClickListener(balanceClickListener);
        // The panel always opens on the gift tab, checked in the group that matches the current
        // mode.
        if (!fullScreen) {
            giftTab.setChecked(true);
            giftTabSelected = true;
        } else {
            giftTabLand.setChecked(true);
            giftTabSelected = true;
        }
    }

    /**
     * 余额
     */
    @CoreEvent(coreClientClass = IPayClient.class)
    public void onQueryMoneyBalance(int error, MoneyBalance balance) {
        // On success the balance views are shown only while the bag tab is active. Exceptions are
        // caught and logged so a bad reply cannot crash the panel, and a non-zero error leaves the
        // views unchanged.
        try {
            if (error == 0 && balance != null) {
                if (!giftTabSelected) {
                    balanceView.setVisibility(View.VISIBLE);
                    balanceLandView.setVisibility(View.VISIBLE);
                } else {
                    balanceView.setVisibility(View.INVISIBLE);
                    balanceLandView.setVisibility(View.INVISIBLE);
                }

                // amount is divided by 1000. For example 12,345,000 gives 12345.0, and
                // formatBalance turns that into "1.23万".
                float money = balance.amount / 1000.0f;
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "money balance=" + money, new Object[0]);
                }
                String sMoney = formatBalance(money);
                balanceView.setText(getString(R.string.gift_bag_balance, sMoney));
                balanceLandView.setText(getString(R.string.gift_bag_balance, sMoney));
            }
        } catch (Exception e) {
            Logger2.error(this, e);
        }

    }

    /**
     * Trailing zeros are stripped only when a dot appears after the first character, so "234.0"
     * becomes "234." and then "234", and "10.50" becomes "10.5". Strings without a dot, such as
     * "100", stay as they are.
     */
    private String trimTrailingZeros(String number) {
        if (number.indexOf(".") > 0) {
            number = number.replaceAll("0+?$", "");// 去掉多余的0
            number = number.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return number;
    }

    /**
     * 格式化余额，大于1万时缩写
     */
    protected String formatBalance(float money) {
        // Truncates rather than rounds in all four ranges. 12,345,678 becomes 1.23 + "千万".
        // 2,345,678 becomes floor(234.5678) = 234 + "万". 12,345 becomes 1.23 + "万". 12.34 becomes
        // "12.3", and 5 becomes "5". Float precision can still move the last digit.
        String sMoney;
        if (money >= 1000 * 10000) {
            sMoney = String.valueOf(Math.floor(money / 10000000f * 100) / 100);
            sMoney = trimTrailingZeros(sMoney) + "千万";
        } else if (money >= 100 * 10000) {
            sMoney = String.valueOf(Math.floor(money / 10000.0f));
            sMoney = trimTrailingZeros(sMoney) + "万";
        } else if (money >= 10000) {
            sMoney = String.valueOf(Math.floor(money / 10000.0f * 100) / 100);
            sMoney = trimTrailingZeros(sMoney) + "万";
        } else {
            sMoney = (Math.floor(money * 10) / 10.0) + "";
            sMoney = trimTrailingZeros(sMoney);
        }
        return sMoney;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onJoinChannelSuccess],@@@@@@@@@@@", new Object[0]);
        }
        // Keeps the shared statistics property pointing at the channel that was joined last.
        statisticProperty.putString("key1", String.valueOf(channelInfo.topSid));
    }

    private void initPager(View rootView) {
        // Reads the current channel's top sid, so a current channel info object must be available
        // when the view is built.
        statisticProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));

        giftListLayout = rootView.findViewById(R.id.rl_gift_list);
        giftPager = (FastScrollViewPager) rootView.findViewById(R.id.vp_gift_views);
        // Keeps up to five pages on either side alive, so switching pages does not rebuild grids.
        giftPager.setOffscreenPageLimit(5);

        pagerAdapter = new GiftGridPagerAdapter(getActivity(), fullScreen, rootView);
        pagerAdapter.setHandler(getHandler());
        giftPager.setAdapter(pagerAdapter);
        giftPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Loads the page that was just selected, then marks the matching indicator as
                // current. Every other indicator is set back to the normal dot.
                pagerAdapter.loadPageIfNeeded(position);
                for (int i = 0; i < pageIndicators.size(); i++) {
                    if (i == position) {
                        pageIndicators.get(i).setImageResource(R.drawable.ic_gift_page_indicator_current);
                    } else {
                        pageIndicators.get(i).setImageResource(R.drawable.ic_gift_page_indicator);
                    }
                }
            }
        });
        // Restores the last sent paid gift type, or -1 if none was saved, so the adapter can
        // select it again.
        pagerAdapter.setSelectedTypes(PrefUtil.instance().getInt(PREF_LAST_SENT_TYPE, NO_SENT_TYPE), NO_SENT_TYPE);
        pagerAdapter.setSelectedListener(new GiftGridPagerAdapter.OnGiftSelectedListener() {
            @Override
            public void onGiftSelected(GiftConfigItemBase giftItem) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("giftsel", "onGiftSelected giftItem=" + giftItem, new Object[0]);
                }

                // AR gifts get extra work: the amount record for the type is reset to level 1,
                // arGiftType is remembered, and the lock status is queried for the current top-mic
                // anchor. The reply arrives in onArGiftLockStatus.
                final boolean isArGift = GiftConfigParser.getInstance().hasVrGift(giftItem.type);

                // Grid selections only change the amount buttons while the grid is visible. On the
                // bag tab the buttons follow the package selection.
                if (giftTabSelected) {
                    updateAmountButtons(giftItem);
                }

                GiftComponent.this.onGiftSelected(giftItem);

                if (isArGift) {
                    long anchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
                    if (arGiftAdapter != null) {
                        arGiftAdapter.setAmountRecord(giftItem.type, 1, 0);
                    }

                    arGiftType = giftItem.type;

                    ICoreManagerBase.getCore(GiftStickerListener.class).queryArGiftLockStatus(anchorId, giftItem.type);
                }
            }
        });
        // Hides the loading view as soon as the adapter reports at least one page after a data
        // change.
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (pagerAdapter.getCount() > 0) {
                    Logger2.info(this, "giftui, data change, gift count > 0, hide loading.", new Object[0]);
                    hideLoadingIfReady();
                }
            }
        });
        loadingView = rootView.findViewById(com.duowan.mobile.livecore.R.id.view_loading);

        amountAdapter = new GiftAmountAdapter(getActivity());
        // Restores the last sent amount, defaulting to 1 for a first-time sender.
        amountAdapter.saveCurrentAmount(PrefUtil.instance().getInt(PREF_LAST_AMOUNT, 1));

        arGiftAdapter = new ArGiftAmountAdapter(getActivity());

        // Tapping the background outside the panel closes it.
        rootView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        // The controls must exist before refreshAmountText, which writes to both amount views.
        initIndicators(rootView);
        initNormalControls(rootView);
        initFullScreenViews(rootView);
        refreshAmountText();
    }

    /**
     * Hook called after each grid selection. It does nothing here.
     */
    protected void onGiftSelected(GiftConfigItemBase giftItem) {

    }

    /**
     * Locks the amount picker (mode 0, not clickable, pressed background, disabled) for a free
     * gift with fewer than 10 left, a big paid gift, no selection, or a bag tab with no free
     * gifts. It unlocks it with the item's grade otherwise. A flower item changes nothing here
     * unless it is also a FreeGiftConfigItem.
     */
    protected void updateAmountButtons(GiftConfigItemBase selectedGift) {
        if (selectedGift instanceof GiftConfigParser.FolwerFreeGiftConfigItem || selectedGift instanceof GiftConfigParser.FreeGiftConfigItem) {
            if (selectedGift instanceof GiftConfigParser.FreeGiftConfigItem) {
                boolean isPrePaid = selectedGift instanceof GiftConfigParser.PrePaidGiftConfigItem;
                GiftConfigParser.FreeGiftConfigItem freeGiftItem = (GiftConfigParser.FreeGiftConfigItem) selectedGift;
                // Example: a free gift with num 8 is locked to mode 0. A first_charge or
                // first_send gift with num 20 is pinned to 66. Any other free gift with num 20
                // gets grade 20, treated as pre-paid when it is a PrePaidGiftConfigItem.
                if (freeGiftItem.num < 10) {
                    amountAdapter.setAmountMode(0);
                    amountFrame.setClickable(false);
                    amountButton.setEnabled(false);
                    amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
                    fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
                    fullScreenAmountView.setEnabled(false);
                } else if (freeGiftItem.business == GiftConfigParser.FreeGiftConfigItem.Business.first_charge || freeGiftItem.business == GiftConfigParser.FreeGiftConfigItem.Business.first_send) {
                    amountAdapter.setCurrentFreeGiftAmountFixed(66);
                    amountFrame.setClickable(false);
                    amountButton.setEnabled(false);
                    amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
                    fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
                    fullScreenAmountView.setEnabled(false);
                } else {
                    amountAdapter.setCurrentFreeGiftGrade(freeGiftItem.num, isPrePaid);
                    amountFrame.setClickable(true);
                    amountButton.setEnabled(true);
                    amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg);
                    fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_normal);
                    fullScreenAmountView.setEnabled(true);
                }
            }
        } else if (selectedGift instanceof GiftConfigParser.PaidGiftConfigItem) {
            GiftConfigParser.PaidGiftConfigItem paidGiftConfigItem = ((GiftConfigParser.PaidGiftConfigItem) selectedGift);
            // Big paid gifts cannot change their amount. Other paid gifts offer the amounts for
            // their grade.
            if (paidGiftConfigItem.isBig) {
                amountAdapter.setAmountMode(0);
                amountFrame.setClickable(false);
                amountButton.setEnabled(false);
                amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
                fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
                fullScreenAmountView.setEnabled(false);
            } else {
                amountAdapter.setAmountMode(selectedGift.grade);
                amountFrame.setClickable(true);
                amountButton.setEnabled(true);
                amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg);
                fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_normal);
                fullScreenAmountView.setEnabled(true);
            }
        } else if (selectedGift == null) {
            amountAdapter.setAmountMode(0);
            amountFrame.setClickable(false);
            amountButton.setEnabled(false);
            amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
            fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
            fullScreenAmountView.setEnabled(false);
        }
        // Applied last, so on the bag tab with no free gifts this overrides whatever the type
        // checks above unlocked.
        if (!giftTabSelected) {
            if (!giftCore.hasFreeGifts()) {
                amountAdapter.setAmountMode(0);
                amountFrame.setClickable(false);
                amountButton.setEnabled(false);
                amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
                fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
                fullScreenAmountView.setEnabled(false);
            }
        }
        // Always refreshed so the label matches the mode or amount just set.
        refreshAmountText();
    }

    private void initIndicators(View container) {
        indicatorLayout = (LinearLayout) container.findViewById(R.id.ll_indicators);
        refreshIndicators();
        // Called with smooth scroll when the view is first built, so the grid starts on the last
        // sent page if the adapter knows one.
        updatePageSelection(true);
    }

    @CoreEvent(coreClientClass = IPackageClient.class)
    public void onPackageGiftSelect(GiftConfigItemBase giftItem) {
        // The selection is always stored, but the amount buttons only change while the bag tab is
        // active.
        if (!giftTabSelected) {
            updateAmountButtons(giftItem);
        }
        selectedPackageGift = giftItem;
    }

    @CoreEvent(coreClientClass = IArGiftClient.class)
    public void onArGiftLockStatus(int type, long uid, int lockLevel, int levelSetNum, Map<String, String> extend) {

        Logger2.info(TAG, "onArGiftLockStatus type:" + type + ", anchorId:" + uid + ", lockLevel:" + lockLevel + ", levelGiftSetNum:" + levelSetNum + ", extend:" + extend, new Object[0]);
        // Stores the lock level and set count only when the event's type matches the AR gift in
        // use.
        if (arGiftAdapter != null) {
            if (arGiftType == type) {
                arGiftAdapter.setAmountRecord(type, lockLevel, levelSetNum);
            }
        }
        // Permission is true only when extend holds the string "true" for "isAnchorPermitted". A
        // missing map, an empty map or any other value stores false for that anchor, which later
        // blocks AR sends to them.
        if (extend != null && extend.size() > 0) {
            String permitted = extend.get("isAnchorPermitted");
            if ("true".equals(permitted)) {

                arGiftPermitted.put(uid, true);
            } else {
                arGiftPermitted.put(uid, false);
            }
        } else {
            arGiftPermitted.put(uid, false);
        }
    }

    /**
     * AR礼物升级通知
     */
    @CoreEvent(coreClientClass = IArGiftClient.class)
    public void onArGiftUpgradeNotify(int level, int type) {
        // Resets the record for the current AR type to the new level with a set count of 0.
        if (arGiftAdapter != null) {
            if (arGiftType == type) {
                arGiftAdapter.setAmountRecord(type, level, 0);
            }
        }
        // A missing account name becomes an empty string, so the formatted channel message never
        // contains "null".
        String uname = LoginUtil.getAccountName();
        if (uname == null) {
            uname = "";
        }
        ArGiftMessage message = new ArGiftMessage();
        message.text = String.format(getContext().getResources().getString(R.string.str_ar_gift_upgrade_revenue_text), uname, level);
        message.channel_message_type = ChannelMessage.ChannelMsgType.CUSTOMS_MESSAGE_TYPE;
        ICoreManagerBase.getChannelLinkCore().appendChannelMessage(message);

        // Besides the channel message, the user sees a toast with the new level for 3 seconds.
        toast(String.format(getString(R.string.str_ar_gift_upgrade_text), level), 3 * 1000);
    }

    /**
     * AR礼物提示文案
     */
    @CoreEvent(coreClientClass = IArGiftClient.class)
    public void onArGiftFailNotify(String tips) {
        // Null or empty tips show nothing. Others appear as a 2-second toast.
        if (!StringUtils.isNullOrEmpty(tips)) {
            toast(tips, 2 * 1000);
        }
    }

    @CoreEvent(coreClientClass = IArGiftClient.class)
    public void onUpdateArGiftLockInfo(int type, int sendId, int num) {
        long uid = LoginUtil.getUid();
        Logger2.info(TAG, "onUpdateArGiftLockInfo type:" + type + ", sendId:" + sendId + ", userId:" + uid + ", num:" + num, new Object[0]);
        // Only sends by the logged-in user count. A uid of 0, meaning not logged in, is skipped.
        if (arGiftAdapter != null && sendId == uid && uid != 0) {
            ArGiftAmountRecord record = arGiftAdapter.getAmountRecord(type);
            // When the amount at the record's min level equals the sent count, the record is saved
            // again with the same min and max + 1. For example, min 2, max 3 and a matching num
            // store (type, 2, 4).
            if (record != null && arGiftAdapter.getAmountByLevel(record.getMinAmount()) == num) {
                arGiftAdapter.setAmountRecord(type, record.getMinAmount(), record.getMaxAmount() + 1);
            }
        }
    }

    public void refreshIndicators() {
        if (pagerAdapter == null) {
            return;
        }
        // Rebuilt from scratch each time, one ImageView per adapter page, each with 4 dp of
        // padding on both sides.
        indicatorLayout.removeAllViews();
        pageIndicators.clear();

        int padding = (int) DensityUtil.dipToPx(4, getActivity());
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Skips creating views while the fragment has no context, which leaves the indicator
            // row short rather than failing.
            if (getContext() == null) {
                continue;
            }
            ImageView image = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            image.setPadding(padding, 0, padding, 0);
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.CENTER);
            // The current pager item gets the highlighted dot, so the row is correct right after a
            // rebuild.
            if (i == giftPager.getCurrentItem()) {
                image.setImageResource(R.drawable.ic_gift_page_indicator_current);
            } else {
                image.setImageResource(R.drawable.ic_gift_page_indicator);
            }
            pageIndicators.add(image);
            indicatorLayout.addView(image);
        }
    }

    public void updatePageSelection(boolean smoothScroll) {
        if (pagerAdapter == null) {
            return;
        }
        // With a remembered last sent page the pager jumps there and loads it. Otherwise only page
        // 0 is loaded and the current item stays where it is.
        Integer lastPage = pagerAdapter.getLastSentPage();
        if (lastPage != null) {
            giftPager.setCurrentItem(lastPage, smoothScroll);
            pagerAdapter.loadPageIfNeeded(lastPage);
        } else {
            pagerAdapter.loadPageIfNeeded(0);
        }
        hideLoadingIfReady();
    }

    private void refreshAmountText() {
        if (pagerAdapter == null) {
            return;
        }
        int amount = amountAdapter.getCurrentAmount();
        GiftConfigItemBase base = getSelectedGift();

        if (arGiftAdapter != null) {
            // An AR gift takes its amount from the AR adapter. Every other gift, and no selection
            // at all, uses the normal amount adapter.
            if (base != null && GiftConfigParser.getInstance().hasVrGift(base.type)) {
                amount = arGiftAdapter.getCurrentAmount();
            }
        }
        amountButton.setText(String.valueOf(amount));
        fullScreenAmountView.setText(String.valueOf(amount));
    }

    private void initFullScreenViews(View rootView) {
        fullScreenAmountLayout = rootView.findViewById(R.id.ll_amount_send_layout_full_screen);
        fullScreenAmountView = (TextView) rootView.findViewById(R.id.tv_amount_full_screen);
        fullScreenAmountView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (fullScreenAmountView.getText() != null) {
                    // Shrinks the full-screen amount text for three or more characters. "100" is
                    // drawn at 10 and "99" at 13.
                    if (fullScreenAmountView.getText().length() >= 3) {
                        fullScreenAmountView.setTextSize(10);
                    } else {
                        fullScreenAmountView.setTextSize(13f);
                    }
                }
            }
        });
        fullScreenRechargeView = (TextView) rootView.findViewById(R.id.tv_recharge_full);
        fullScreenRechargeView.setOnClickListener(rechargeClickListener);
        rootView.findViewById(R.id.tv_send_gift_full_screen).setOnClickListener(sendClickListener);
        rootView.findViewById(R.id.tv_amount_full_screen).setOnClickListener(amountClickListener);
    }

    private void initNormalControls(View rootView) {
        giftControlLayout = rootView.findViewById(R.id.rl_gift_control);
        amountLayout = rootView.findViewById(R.id.ll_amount);
        amountButton = (TextView) rootView.findViewById(R.id.btn_amount);
        amountFrame = rootView.findViewById(R.id.fl_amount);
        amountFrame.setOnClickListener(amountClickListener);
        rootView.findViewById(R.id.fl_send_gift).setOnClickListener(sendClickListener);
        rechargeView = (TextView) rootView.findViewById(R.id.tv_recharge);
        rechargeView.setOnClickListener(rechargeClickListener);
    }

    protected View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.info(this, "[mSendOnClickListener] mIsAnimationEnd=" + animationEnded, new Object[0]);
            // Guests are sent to login. Popups are closed before the send so they do not cover the
            // result.
            if (!isLogined()) {
                showLoginDialog("请先登录");
            } else {
                dismissAmountPopup();
                dismissArGiftPopup();

                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onSend", new Object[]{animationEnded});
                // onSend is reported either way with animationEnded, but the actual send and
                // un-hiding the combo wait until the slide animation has finished.
                if (animationEnded) {
                    ICoreManagerBase.notifyClients(IGiftUIListener.class, "onSetComboHidden", new Object[]{false});
                    sendGift();
                }
            }
        }
    };

    protected View.OnClickListener amountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while the panel is hidden or sliding.
            if (isHidden() || !animationEnded) {
                return;
            }

            GiftConfigItemBase selectedGift = getSelectedGift();
            // AR gifts use their own level-based popup. All other gifts reset the amount mode with
            // the same rules as updateAmountButtons before the list is shown.
            if (selectedGift != null && GiftConfigParser.getInstance().hasVrGift(selectedGift.type)) {
                arGiftType = selectedGift.type;
                showArGiftPopup(v);
            } else {
                if (selectedGift != null) {
                    if (selectedGift instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
                        amountAdapter.setAmountMode(0);
                    } else {
                        if (selectedGift instanceof GiftConfigParser.FreeGiftConfigItem) {
                            boolean isPrePaid = selectedGift instanceof GiftConfigParser.PrePaidGiftConfigItem;
                            GiftConfigParser.FreeGiftConfigItem freeGiftConfigItem = (GiftConfigParser.FreeGiftConfigItem) selectedGift;
                            if (freeGiftConfigItem.num < 10) {
                                amountAdapter.setAmountMode(0);
                            } else if (freeGiftConfigItem.business == GiftConfigParser.FreeGiftConfigItem.Business.first_charge || freeGiftConfigItem.business == GiftConfigParser.FreeGiftConfigItem.Business
                                    .first_send) {
                                amountAdapter.setCurrentFreeGiftAmountFixed(66);
                            } else {
                                amountAdapter.setCurrentFreeGiftGrade(freeGiftConfigItem.num, isPrePaid);
                            }
                        } else if (selectedGift instanceof GiftConfigParser.PaidGiftConfigItem) {

                            if (!((GiftConfigParser.PaidGiftConfigItem) selectedGift).isBig) {
                                amountAdapter.setAmountMode(selectedGift.grade);
                            } else {
                                amountAdapter.setAmountMode(0);
                            }
                        }

                    }
                    try {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51001", "0028",
                                GiftComponent.statisticProperty);

                        // The statistics event is always sent. The list opens on the gift tab, or
                        // on the bag tab only when the user has free gifts. Any exception is
                        // logged and the popup is not shown.
                        if (giftTabSelected || giftCore.hasFreeGifts()) {
                            showAmountPopupList(v);
                        }

                    } catch (Exception e) {
                        Logger2.error(this, e);
                    }
                }

            }
        }
    };

    /**
     * Hook for subclasses to position the amount popups. Returning null, or fewer than two values,
     * keeps the default placement.
     */
    protected int[] computePopupLocation(View anchor, PopupWindow popup) {
        return null;
    }

    /**
     * Returns the view's on-screen bounds, or null for a null view or when getLocationOnScreen
     * throws NullPointerException.
     */
    protected static Rect getViewScreenRect(View view) {
        final int[] location = new int[2];
        try {
            if (null == view) {
                return null;
            } else {
                view.getLocationOnScreen(location);
            }
        } catch (NullPointerException e) {
            return null;
        }
        final Rect rect = new Rect();
        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    private void showAmountPopupList(View v) {
        // Built once and reused. The background drawable, outside-touch and focus settings let a
        // tap outside dismiss it, and the dismiss listener puts the normal button backgrounds
        // back.
        if (amountPopup == null) {
            amountListView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.gift_link_amount_list, null);
            amountListView.setAdapter(amountAdapter);
            amountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissAmountPopup();
                    // Row 0 opens the custom-amount dialog. Any other row stores the adapter's
                    // amount for that row, and a null amount leaves the current one unchanged.
                    if (position == 0) {//custom amount
                        showInputAmountDialog();
                    } else {
                        Integer amount = amountAdapter.getAmountAt(position);

                        if (amount != null) {
                            amountAdapter.saveCurrentAmount(amount);
                            refreshAmountText();
                        }
                    }
                }
            });
            amountPopup = new PopupWindow(getActivity());
            amountPopup.setContentView(amountListView);
            amountPopup.setBackgroundDrawable(new BitmapDrawable());
            amountPopup.setOutsideTouchable(true);
            amountPopup.setFocusable(true);
            amountPopup.setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.channel_gift_amount_list_width));
            amountPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            amountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg);
                    fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_normal);
                }
            });
        }
        // Uses the subclass position when one is given. Otherwise it anchors bottom-left using the
        // view's screen rect, and gives up silently when the rect is null.
        int[] xy = computePopupLocation(v, amountPopup);
        if (xy == null || xy.length < 2) {
            Rect rect = getViewScreenRect(v);
            Logger2.info(this, "showPopupAmountList mAmountButton :" + rect, new Object[0]);
            if (rect == null) {
                return;
            }
            // Since rect.height() equals v.getHeight(), y is the button height. Example: right
            // edge 500, popup width 200 and height 40 give x = 400 and y = 40, or y = 80 in full
            // screen.
            int x = rect.right - amountPopup.getWidth() / 2;
            int y = (v.getHeight() + rect.height()) / 2;
            if (fullScreen) {
                y = rect.height() * 2;
            }
            amountPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, x, y);
        } else {
            amountPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, xy[0], xy[1]);
        }
        amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
        fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
    }

    private void dismissAmountPopup() {
        if (amountPopup != null && amountPopup.isShowing()) {
            amountPopup.dismiss();
        }
    }

    private void dismissArGiftPopup() {
        if (arGiftPopup != null && arGiftPopup.isShowing()) {
            arGiftPopup.dismiss();
        }
    }

    private void openArGiftPage() {

        // Without a record the web page gets lockLevel 1 and curLevelGiftSetNum 0. Otherwise it
        // gets the record's min and max amounts.
        int minLock = 1;
        int maxAmount = 0;
        if (arGiftAdapter != null) {
            ArGiftAmountRecord record = arGiftAdapter.getAmountRecord(arGiftType);
            if (record != null) {
                minLock = record.getMinAmount();
                maxAmount = record.getMaxAmount();
            }
        }

        String url = "http://web.live.example/group_act/argift/mobile.html?lockLevel=" + minLock + "&curLevelGiftSetNum=" + maxAmount;
        ((NavigationUtilApi) (Object) CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(getActivity(), url);

    }

    private void showArGiftPopup(View v) {

        if (arGiftPopup == null) {
            arGiftListView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.gift_link_amount_list, null);
            arGiftListView.setAdapter(arGiftAdapter);
            arGiftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Row 0 and any locked row open the AR web page instead of choosing an amount.
                    // An unlocked row with a non-zero amount becomes current and is written to
                    // both amount labels.
                    if (position == 0) {//gotoWebView
                        openArGiftPage();
                    } else {
                        // An unlocked row closes the popup even when its amount is 0, which leaves
                        // the previous amount in place.
                        if (!arGiftAdapter.isLockedAt(position)) {
                            int amount = arGiftAdapter.getAmountAt(position);
                            if (amount != 0) {
                                arGiftAdapter.setCurrentAmount(amount);
                                if (arGiftAdapter == null) {
                                    return;
                                }
                                int currentAmount = arGiftAdapter.getCurrentAmount();
                                amountButton.setText(String.valueOf(currentAmount));
                                fullScreenAmountView.setText(String.valueOf(currentAmount));
                            }
                            dismissArGiftPopup();
                        } else {
                            openArGiftPage();
                        }
                    }
                }
            });
            arGiftPopup = new PopupWindow(getActivity());
            arGiftPopup.setContentView(arGiftListView);
            arGiftPopup.setBackgroundDrawable(new BitmapDrawable());
            arGiftPopup.setOutsideTouchable(true);
            arGiftPopup.setFocusable(true);
            arGiftPopup.setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.channel_gift_amount_list_width));
            arGiftPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            arGiftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg);
                    fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_normal);
                }
            });

        }

        // Unlike the normal amount popup, the rect is checked before a subclass position is asked
        // for, and the popup is only shown when the rect exists.
        Rect rect = getViewScreenRect(v);
        Logger2.info(this, "showPopupAmountList mAmountButton :" + rect, new Object[0]);
        if (rect != null) {
            int[] xy = computePopupLocation(v, arGiftPopup);
            if (xy == null || xy.length < 2) {
                int x = rect.right - arGiftPopup.getWidth() / 2;
                int y = (v.getHeight() + rect.height()) / 2;
                if (fullScreen) {
                    y = rect.height() * 2;
                }
                arGiftPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, x, y);
            } else {
                arGiftPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, xy[0], xy[1]);
            }
            amountButton.setBackgroundResource(com.garvato.liveapi.R.drawable.num_choose01_bg_pressed);
            fullScreenAmountView.setBackgroundResource(R.drawable.num_choose_bg_press);
        }
    }


    /**
     * Upper bound for custom amounts. It is 1314 until both adapters exist; after that it comes
     * from row 1 of the amount list. A free gift with 10 or more left uses its count instead: num
     * 2000 gives 2000, or 1314 for a pre-paid item. num 5 keeps the row-1 value.
     */
    private int getMaxAmount() {
        if (pagerAdapter == null || amountAdapter == null) {
            return 1314;
        }
        int amount = amountAdapter.getAmountAt(1);
        GiftConfigItemBase selectedGift = getSelectedGift();
        if (selectedGift instanceof GiftConfigParser.FreeGiftConfigItem) {
            GiftConfigParser.FreeGiftConfigItem freeGiftItem = (GiftConfigParser.FreeGiftConfigItem) selectedGift;
            if (freeGiftItem.num >= 10) {
                amount = freeGiftItem.num;
                if (selectedGift instanceof GiftConfigParser.PrePaidGiftConfigItem) {
                    if (amount > 1314) {
                        amount = 1314;
                    }
                }
            }
        }
        return amount;
    }

    public void applyCustomAmount(String amountStr) {
        // The string is expected to be digits, as confirmed by the input dialog. Outside grade
        // mode the amount is capped, so "5000" is stored as 1314.
        Integer amount = Integer.valueOf(amountStr);
        if (!amountAdapter.isGradeMode()) {
            if (amount > 1314) {
                amount = 1314;
            }
        }
        if (amount != null) {
            amountAdapter.saveCurrentAmount(amount);
            dismissAmountPopup();
            refreshAmountText();
        }
    }

    public void setSendSource(String source) {
        sendSource = source == null ? "" : source;
    }

    public void applyScreenMode(boolean fullScreen) {
        // Runs only on a real mode change. pendingGiftInit makes the next slide-in call
        // initGiftData, which switches the adapter orientation.
        if (this.fullScreen != fullScreen) {
            this.fullScreen = fullScreen;
            pendingGiftInit = true;
            if (pagerAdapter != null) {
                pagerLayoutParams = giftPager.getLayoutParams();
                if (fullScreen) {
                    pagerLayoutParams.height = (int) getActivity().getResources().getDimension(R.dimen.gift_grid_item_height);
                    ((RelativeLayout.LayoutParams) amountLayout.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
                    indicatorLayout.setVisibility(View.GONE);
                    giftControlLayout.setVisibility(View.GONE);
                    fullScreenAmountLayout.setVisibility(View.VISIBLE);

                    landTabGroup.setVisibility(View.VISIBLE);
                    if (this.giftTabSelected) {
                        giftTabLand.setChecked(true);
                    } else {
                        bagTabLand.setChecked(true);
                    }
                    ((RelativeLayout.LayoutParams) giftListLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                } else {
                    pagerLayoutParams.height = (int) getActivity().getResources().getDimension(R.dimen.gift_grid_height);
                    ((RelativeLayout.LayoutParams) amountLayout.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.fl_send_gift);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    giftControlLayout.setVisibility(View.VISIBLE);
                    fullScreenAmountLayout.setVisibility(View.GONE);

                    landTabGroup.setVisibility(View.GONE);
                    if (this.giftTabSelected) {
                        giftTab.setChecked(true);
                    } else {
                        bagTab.setChecked(true);
                    }

                    ((RelativeLayout.LayoutParams) giftListLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                }
                giftPager.setLayoutParams(pagerLayoutParams);
            }
        }
    }

    @Override
    public void setFullScreen(final boolean fullScreen) {
        // The base class is told about the new mode first.
        super.onScreenModeChanged(fullScreen);

        // Closes the panel on a mode change unless the component started in landscape.
        if (!landscape) {
            reset();
            landscape = false;
        }

        // The tip arrow is moved and rotated after 500 ms so the new layout has been measured. In
        // portrait it is centred over the balance view again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bagTipPopup != null) {
                    if (!fullScreen) {
                        bagTipPopup.setArrowCenterX((balanceView.getLeft() + balanceView.getRight()) / 2);
                    }
                    bagTipPopup.onOrientationChanged(fullScreen);
                }
            }
        }, 500);

        // The layout is switched before the tip animation moves to the tab button of the new mode.
        applyScreenMode(fullScreen);
        restartBagTipAnimation(fullScreen);
    }

    private void showInputAmountDialog() {
        // The title shows the current maximum, for example "输入赠送数量，至多1314" when no free gift sets
        // a higher limit.
        String title = String.format("输入赠送数量，至多%d", getMaxAmount());
        if (inputDialog == null) {
            inputDialog = new DialogLinkManager(getActivity());
        }
        // The dialog object is reused across opens. confirm returns true in every case, including
        // when it only shows a toast and leaves the dialog open.
        inputDialog.showInputDialog(title, true, true, 4, new DialogLinkManager.InputDialogListener() {
            @Override
            public void cancel() {
                dismissInputDialog();
            }

            @Override
            public boolean confirm(String input) {

                int maxAmount = getMaxAmount();
                if (!StringUtils.isNullOrEmpty(input)) {
                    // Rejects values above getMaxAmount and zero with a toast. A valid value
                    // closes the dialog and goes through applyCustomAmount, which may cap it
                    // again.
                    long inputAmout = Long.valueOf(input);
                    if (inputAmout > maxAmount) {
                        Toast.makeText(getActivity(), String.format("一次至多送%d个礼物哦", maxAmount), Toast.LENGTH_SHORT).show();
                    } else if (inputAmout == 0) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.empty_gift_amount_text), Toast.LENGTH_SHORT).show();
                    } else {
                        dismissInputDialog();
                        applyCustomAmount(input);
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.empty_gift_amount_text), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            public void onExit() {

            }
        });
        // In portrait the panel closes behind the dialog. keepBagTab makes that reset keep the bag
        // tab, and dismissInputDialog later reopens the panel through resetPanelRunnable.
        if (!fullScreen) {
            if (!giftTabSelected) {
                keepBagTab = true;
            }
            reset();
        }
    }

    private void dismissInputDialog() {
        // Does nothing once the activity is no longer valid, so the panel is not reopened for a
        // finished screen.
        if (checkActivityValid()) {
            if (inputDialog != null) {
                inputDialog.dismissInputDialog();
            }
            if (getHandler() != null) {
                getHandler().postDelayed(resetPanelRunnable, 100);
            }
        }
    }

    protected void showLoginDialog(String text) {
        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            ((BaseFragmentApi) (Object) CoreApiManager.getInstance().getApi(BaseFragmentApi.class)).showLoginDialogWithText(getActivity(), text);
        }
    }

    private void sendGift() {
        // The checks run in order: network, someone on the top mic, then a selection. Each failure
        // shows its own toast and stops the send.
        if (!checkNetToast()) {
            return;
        }
        if (!checkAnchorOnMic()) {
            return;
        }
        if (getSelectedGift() == null) {
            showToast("请选择您要赠送的礼物");
            return;
        }
        // A subclass can choose the target. Anything at 0 or below falls back to the current
        // top-mic uid.
        long topMicUid = getSendTargetUid();
        if (topMicUid <= 0) {
            topMicUid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        }
        GiftConfigItemBase selectedGift = getSelectedGift();


        if (selectedGift != null) {
            if (selectedGift instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
                sendFlower();
            } else if (GiftConfigParser.getInstance().hasVrGift(selectedGift.type)) {
                // AR sends can be blocked by canSendGift, and are refused with a toast when the
                // anchor is known not to permit AR. In that case the lock status is queried again
                // so the map can be refreshed.
                if (canSendGift()) {

                    if ((arGiftPermitted.get(topMicUid) != null && !arGiftPermitted.get(topMicUid))) {


                        ICoreManagerBase.getCore(GiftStickerListener.class).queryArGiftLockStatus(topMicUid, selectedGift.type);
                        toast("当前主播设备或版本不支持播放特效，赠送失败");
                    } else {
                        doSendGift(topMicUid, selectedGift, arGiftAdapter.getCurrentAmount());
                    }
                }
            } else {
                doSendGift(topMicUid, selectedGift, amountAdapter.getCurrentAmount());
            }
        }
    }

    /**
     * Hook returning 0, which makes sendGift target the top-mic user.
     */
    protected long getSendTargetUid() {
        return 0;
    }

    /**
     * Hook that lets a subclass veto AR gift sends. It always allows them here.
     */
    protected boolean canSendGift() {
        return true;
    }

    private void doSendGift(long topMicUid, GiftConfigItemBase selectedGift, int amount) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "send gift, to: %d, name: %s, type: %d, amount: %d", new Object[]{topMicUid, selectedGift.name, selectedGift.type, amount});
        }
        ICoreManagerBase.notifyClients(IGiftComboClient.class, "onSend", new Object[]{selectedGift, amount});

        // Only paid sends save the last type and amount, and those are what initPager restores on
        // the next open.
        if (selectedGift instanceof GiftConfigParser.PaidGiftConfigItem) {
            Map<String, String> extras = getSendExtras();
            // A null extras map sends plainly and clears the saved extras. An empty map also sends
            // plainly but is saved as-is. Only a non-empty map goes through
            // sendGiftWithExtras.
            if (extras != null) {
                if (extras.size() > 0) {
                    giftCore.sendGiftWithExtras(selectedGift.type, topMicUid, amount, 1, extras);
                } else {
                    giftCore.sendGift(selectedGift.type, topMicUid, amount, 1);
                }
                giftCore.setPendingExtras(extras);
            } else {
                giftCore.sendGift(selectedGift.type, topMicUid, amount, 1);
                giftCore.setPendingExtras(null);
            }
            lastSendSource = sendSource;

            // Read through getSelectedGift again, which is the same item passed in as
            // selectedGift.
            PrefUtil.instance().putInt(PREF_LAST_SENT_TYPE, getSelectedGift().type);
            PrefUtil.instance().putInt(PREF_LAST_AMOUNT, amountAdapter.getCurrentAmount());
        } else {
            int serverTime = giftCore.getGiftContainer().getFreeGiftCountDown();
            // Blocks a free gift while the server countdown runs, unless the item itself counts
            // down. The tip shows serverTime - (maxCountDown - item.countDown). For example 50 -
            // (60 - 30) = 20. Every non-paid gift is cast to FreeGiftConfigItem here.
            if (serverTime > 0 && !((GiftConfigParser.FreeGiftConfigItem) selectedGift).isCountDown) {
                showToast(String.format(getString(R.string.free_gift_unvailable_tip), serverTime
                        - (ICoreManagerBase.getCore(GiftCore.class).getGiftContainer().getMaxCountDown()
                        - ((GiftConfigParser.FreeGiftConfigItem) selectedGift).countDown)));
                return;
            }
            giftCore.sendFreeGift(selectedGift.type, topMicUid, amount);
            lastSendSource = sendSource;
        }
        // The panel closes after every send that reached the core. The countdown return above
        // skips this.
        reset();
    }

    /**
     * Hook for extra send parameters. The null returned here makes paid sends go out plainly and
     * clears the saved extras.
     */
    protected Map<String, String> getSendExtras() {
        return null;
    }

    public void handleFreeGiftResult(int errorCode, String text) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "giftui, onSendFreeGiftResult: " + errorCode, new Object[0]);
        }
        // The result is ignored once the activity is finishing, so no toast appears over a closing
        // screen.
        if (getActivity().isFinishing()) {
            return;
        }
        if (errorCode == GiftProtocolConstants.UINT32_0.intValue()) {
            Logger2.info(this, "giftui, send free gift successful", new Object[0]);
        } else {
            if (errorCode != GiftProtocolConstants.UINT32_0.intValue()) {
                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideImmediately", new Object[0]);
                //Result 为失败的响应
                Logger2.info(this, "onSendFreeGiftResult error " + text, new Object[0]);
                // Server text takes priority over the built-in messages. Unknown codes show the
                // generic "赠送失败(%d)" with the code.
                if (!StringUtil.isEmpty(text)) {
                    showToast(text);
                    return;
                } else if (errorCode == GiftProtocolConstants.UINT32_2.intValue()) {
                    showToast("不能把礼物送给自己哦");
                } else if (errorCode == GiftProtocolConstants.UINT32_3.intValue()) {
                    showToast("你赠送的歌手不在首麦");
                } else if (errorCode == GiftProtocolConstants.UINT32_4.intValue()) {
                    showToast("对不起，月票只能送给签约歌手哦~选择其他礼物赠送吧！");
                } else if (errorCode == GiftProtocolConstants.UINT32_6.intValue()) {
                    showToast("抱歉，绑定密保手机后才能赠送月票哦");
                } else if (errorCode == GiftProtocolConstants.UINT32_9.intValue()) {
                    showToast("你今天送的太多了");
                } else if (errorCode == GiftProtocolConstants.UINT32_10.intValue()) {
                    showToast("该礼物需要在频道中停留够时间才能赠送");
                } else if (errorCode == GiftProtocolConstants.UINT32_11.intValue()) {
                    showToast("投票暂停中");
                } else if (errorCode == GiftProtocolConstants.UINT32_12.intValue()) {
                    showToast("投票已经结束");
                } else if (errorCode == GiftProtocolConstants.UINT32_1.intValue()) {
                    showToast("礼物数量不足！");
                } else {
                    showToast(String.format("赠送失败(%d)", errorCode));
                }
            }
        }
    }

    /**
     * Whether the gift data is (re)initialised when the next slide-in animation ends.
     */
    private boolean pendingGiftInit = true;

    private void initGiftData() {
        Logger2.info(this, "initGiftData", new Object[0]);
        if (pagerAdapter == null) {
            Logger2.info(this, "giftItemPagerAdapter is null", new Object[0]);
            return;
        }

        // Marks the adapter for a full refresh before new lists go in. When the parser has no paid
        // gifts yet, a config query is sent and its reply comes back through onGiftConfigGet.
        pagerAdapter.setPendingRefresh(true);

        List<GiftConfigParser.PaidGiftConfigItem> paidGiftItems = GiftConfigParser.getInstance().getPaidGiftItems();
        if (!StringUtils.isEmpty(paidGiftItems)) {
            Logger2.info(this, "initGiftData setPaidGiftItems", new Object[0]);
            pagerAdapter.setPaidGifts(paidGiftItems);
        } else {
            Logger2.info(this, "initGiftData paidGiftItem is empty", new Object[0]);
            ICoreManagerBase.getCore(GiftCore.class).queryGiftConfig();
            ICoreManagerBase.getCore(GiftCore.class).queryFreeGift();
        }

        // The free list given to the adapter here is always new and empty.
        ArrayList<GiftConfigParser.FreeGiftConfigItem> freeGiftItems = new ArrayList<>();
        pagerAdapter.setFreeGifts(freeGiftItems, showAllGifts);
        pagerAdapter.switchOrientation(fullScreen);
        pagerAdapter.notifyDataSetChanged();
        refreshIndicators();

        updatePageSelection(true);

    }

    public void refreshPaidGifts() {

        List<GiftConfigParser.PaidGiftConfigItem> paidGiftItems = GiftConfigParser.getInstance().getPaidGiftItems();
        if (StringUtils.isEmpty(paidGiftItems)) {
            Logger2.info(this, "giftui, updateGiftItems paidGiftItems is empty!", new Object[0]);
            return;
        }
        updateGiftItems(paidGiftItems);
    }

    private void updateGiftItems(List<GiftConfigParser.PaidGiftConfigItem> paidGiftItems) {
        Logger2.info(this, "giftui, updateGiftItems: " + paidGiftItems.size(), new Object[0]);
        if (pagerAdapter == null) {
            return;
        }
        // Loaded pages are cleared so every page is rebuilt from the new paid list, and the
        // indicators are rebuilt for the new page count.
        pagerAdapter.setPendingRefresh(true);
        pagerAdapter.clearLoadedPages();

        pagerAdapter.setPaidGifts(paidGiftItems);
        pagerAdapter.notifyDataSetChanged();
        refreshIndicators();

        updatePageSelection(true);
    }

    public void refreshFreeGifts() {
        updateFreeGiftItems(new ArrayList<GiftConfigParser.FreeGiftConfigItem>());
    }

    private void updateFreeGiftItems(List<GiftConfigParser.FreeGiftConfigItem> freeGiftItems) {
        Logger2.info(this, "giftui, updateFreeGiftItems: " + freeGiftItems.toString(), new Object[0]);
        if (pagerAdapter == null) {
            return;
        }
        // A full refresh is requested only when the free gift count changes. Loaded pages are
        // cleared in both cases.
        if (pagerAdapter.getFreeGifts().size() != freeGiftItems.size()) {
            pagerAdapter.setPendingRefresh(true);
        }
        pagerAdapter.clearLoadedPages();

        pagerAdapter.setFreeGifts(freeGiftItems, showAllGifts);
        pagerAdapter.notifyDataSetChanged();
        refreshIndicators();

        updatePageSelection(true);
    }

    private boolean checkAnchorOnMic() {
        // A top-mic id of 0 means nobody is on the mic, so the user is asked to try again later.
        if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == 0) {
            showToast("当前麦上无人,请稍候再试");
            return false;
        }
        return true;
    }

    public void showToast(String strToast) {
        // Uses the application context, and only while the activity is valid.
        if (checkActivityValid()) {
            Toast.makeText(getActivity().getApplicationContext(), strToast, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideLoadingIfReady() {
        // The loading view is hidden once there is at least one page, and only if it is still
        // showing.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            if (pagerAdapter.getCount() > 0) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGiftConfigGet() {
        Logger2.info(this, "giftui, onGiftConfigGet()", new Object[0]);
        refreshPaidGifts();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGiftConfigUpdate() {
        Logger2.info(this, "giftui, onGiftConfigUpdate()", new Object[0]);
        // Config updates refresh the grid only while it still has two pages or fewer.
        if (pagerAdapter != null && pagerAdapter.getCount() <= 2) {
            refreshPaidGifts();
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onSendFreeGift(int resultCode, int giftId, int amount, String errorMsg) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "giftui, onSendFreeGift()", new Object[0]);
        }

        GiftConfigParser.FreeGiftConfigItem freeGiftItem = GiftConfigParser.getInstance().getFreeGiftItem(giftId);
        // A successful first_send free gift sets pendingGiftInit, so the next slide-in rebuilds
        // the grid.
        if (resultCode == 0 && freeGiftItem != null && (freeGiftItem.business == GiftConfigParser.FreeGiftConfigItem.Business.first_send)) {
            pendingGiftInit = true;
        }
        handleFreeGiftResult(resultCode, errorMsg);
    }

    @CoreEvent(coreClientClass = IFlowerClient.class)
    public void onGetFlowerInfo(FlowerInfo flowerInfo) {

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("flowerui", "onGetFlowerInfo: flowerInfo = " + this.flowerInfo, new Object[0]);
        }
        // The new info replaces the cached one, then the free list is refreshed and the flower
        // count pushed to the adapter.
        this.flowerInfo = flowerInfo;
        refreshFreeGifts();
        if (pagerAdapter != null) {
            pagerAdapter.updateFlowerCount(this.flowerInfo.getFlowerOwnedNums());
        }
    }

    @CoreEvent(coreClientClass = IFlowerClient.class)
    public void onFlowerSendResult(int error, FlowerInfo flowerInfo) {
        // Only a successful send updates the count, and the current page is force-reloaded so the
        // flower cell shows it.
        if (error == 0) {
            this.flowerInfo = flowerInfo;
            if (pagerAdapter != null) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug("flowerui", "onFlowerSendResult: flowerInfo = " + this.flowerInfo, new Object[0]);
                }
                pagerAdapter.updateFlowerCount(this.flowerInfo.getFlowerOwnedNums());
                pagerAdapter.forceLoadPage(giftPager.getCurrentItem());
            }
        }
    }

    @CoreEvent(coreClientClass = IFlowerClient.class)
    public void onFlowerErrorResult(int error) {
        // Two codes get specific messages. Every other code is shown with the number appended.
        if (error == 240007) {
            Toast.makeText(getContext(), "频道禁止送花", Toast.LENGTH_SHORT).show();
        } else if (error == 240008) {
            Toast.makeText(getContext(), "送花对象不是首麦", Toast.LENGTH_SHORT).show();
        } else {
            String toast = "送花失败，错误码：" + error;
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = IFlowerClient.class)
    public void onFlowerRemained(FlowerInfo info, int secs) {
        if (pagerAdapter == null) {
            return;
        }
        this.flowerInfo = info;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("flowerui", "onFlowerRemained: info = " + this.flowerInfo + " time = " + secs, new Object[0]);
        }
        int hasIncreasedSecs = flowerInfo.getHasIncreasedSecs();
        // -1 is the same value sendFlower treats as "no server data yet". In that case the
        // progress is not updated.
        if (hasIncreasedSecs != -1) {
            pagerAdapter.updateFlowerProgress(secs, flowerInfo.getFlowerOwnedNums(), flowerInfo.getFlowerIncInterval(), flowerInfo.hasMaxOwnerNums());
            pagerAdapter.forceLoadPage(giftPager.getCurrentItem());
        }
    }

    private void sendFlower() {
        // Falls back to asking the flower core when no info has arrived yet, and gives up with a
        // log line if that is null too.
        if (flowerInfo == null) {
            flowerInfo = flowerCore.getFlowerInfo();
            if (flowerInfo == null) {
                Logger2.info(this, "sendFlower: flowerInfo is null", new Object[0]);
                return;
            }
        }
        // With flowers in stock, one flower goes to the top-mic user. With none in stock, the user
        // learns how long until the next one, or the info is queried again when its countdown is
        // -1.
        if (flowerInfo.getFlowerOwnedNums() > 0) {
            long topMicUid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
            Logger2.info(this, "sendFlower: topMicUid = " + topMicUid, new Object[0]);

            if (topMicUid > 0) {
                // Full screen adds the flower message to the local gift container. The nickname
                // falls back to "" and the uid to -1 without a cached login user.
                if (fullScreen) {
                    GiftChannelMessage flowerMessage = new GiftChannelMessage(GiftChannelMessage.GiftType.FreeGift);
                    flowerMessage.nickname = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null ? ""
                            : ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().nickName;
                    flowerMessage.uid = ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo() == null ? -1
                            : ICoreManagerBase.getCore(IUserCore.class).getCacheLoginUserInfo().userId;
                    flowerMessage.text = flowerMessage.nickname + "送 {-1000} 1朵";
                    flowerMessage.sid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                    int nobleLevel = 0;
                    int vulgarLevel = 0;
                    // The noble level comes from NobleCore3 when it has info. A type strictly
                    // between 0 and getMaxNobleType() counts as noble, any other type as
                    // vulgarLevel. Without that info, EntIdentity's noble or temp level is used
                    // only when it is 1 or 2.
                    if (ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo() == null) {
                        if (!EntIdentity.isIdentityEmpty()) {
                            if (EntIdentity.UserNobleInfo.nobleLevel == 1 || EntIdentity.UserNobleInfo.nobleLevel == 2) {
                                nobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
                            } else if (EntIdentity.UserNobleInfo.tempNobleLevel == 1 || EntIdentity.UserNobleInfo.tempNobleLevel == 2) {
                                nobleLevel = EntIdentity.UserNobleInfo.tempNobleLevel;
                            }
                        }
                    } else {
                        NobleInfoBean nobleVerifyInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
                        if (nobleVerifyInfo != null) {
                            if (nobleVerifyInfo.type > 0 && nobleVerifyInfo.type < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()) {
                                nobleLevel = nobleVerifyInfo.type;
                            } else {
                                vulgarLevel = nobleVerifyInfo.type;
                            }
                        }
                    }
                    flowerMessage.nobleLevel = nobleLevel;
                    flowerMessage.vulgarLevel = vulgarLevel;
                    CoreFactory.getCore(GiftCore.class).getGiftContainer().addChannelMessage(flowerMessage);
                }
                // The combo client gets a built flower item whose num is the owned count and whose
                // icon is the flower drawable, with an amount of 1.
                GiftConfigParser.FolwerFreeGiftConfigItem freeGiftItem = new GiftConfigParser.FolwerFreeGiftConfigItem();
                freeGiftItem.num = flowerInfo.getFlowerOwnedNums();
                freeGiftItem.iconPath = String.valueOf(R.drawable.icon_hua);
                ICoreManagerBase.notifyClients(IGiftComboClient.class, "onSend", new Object[]{freeGiftItem, 1});

                // Exactly one flower is sent per tap.
                flowerCore.sendFlower(topMicUid, 1);
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51001", "0017",
                        statisticProperty);
                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onSendFlower", new Object[0]);
            } else {
                Logger2.info(this, "sendFlower: flowerInfo  topMicUid is 0", new Object[0]);
                if (checkActivityValid()) {
                    Toast.makeText(getActivity(), "麦上无人", Toast.LENGTH_SHORT).show();
                }
            }

            // The panel closes after any attempt with flowers in stock, including when nobody is
            // on the mic.
            reset();
        } else {
            int nextSec = flowerInfo.getHasIncreasedSecs();
            // A -1 countdown means the flower info has not arrived. It is queried again and the
            // user is asked to wait.
            if (nextSec == -1) {
                Logger2.info(this, "sendFlower flower info query time out", new Object[0]);
                flowerCore.queryFlowerInfo();
                if (checkActivityValid()) {
                    Toast.makeText(getActivity(), "等待服务器数据返回", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (checkActivityValid()) {
                    Logger2.info(this, "sendFlower 鲜花积累中，还有" + nextSec + "秒可获取一朵鲜花", new Object[0]);
                    Toast.makeText(getContext(), String.format("鲜花积累中，还有%d秒可获取一朵鲜花", flowerInfo.getFlowerRemainedSecs()), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void registerBackPressed() {
        // The token check prevents registering twice when show() runs again while already
        // registered.
        if (getTemplate() != null && getTemplate().getBackPressedManager() != null && backPressedToken == 0) {
            backPressedToken = getTemplate().getBackPressedManager().careBackPressed(GiftComponent.this);
        }
    }

    public void unregisterBackPressed() {
        if (getTemplate() != null && getTemplate().getBackPressedManager() != null) {
            if (backPressedToken != 0) {
                getTemplate().getBackPressedManager().cancel(backPressedToken);
                backPressedToken = 0;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // A visible panel consumes the back press by closing itself. A hidden one lets the press
        // pass on.
        if (!isHidden()) {
            reset();
            return true;
        }
        return false;
    }

    @Override
    public boolean persist() {
        // Always returns true.
        return true;
    }

    @Override
    public void show(boolean fullScreen) {
        showComponent();
        // Back-press handling is only registered under the "mobilelive" business id. reset()
        // undoes it under the same check.
        if (TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
            if ("mobilelive".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)) {
                registerBackPressed();
            }
        }
    }

    @Override
    public void reset() {
        // Does nothing once the activity is no longer valid, which leaves both the panel and the
        // tab state as they were.
        if (!checkActivityValid()) {
            return;
        }
        hideComponent();
        // keepBagTab is used once. A reset during the custom-amount dialog keeps the bag tab, and
        // any later reset returns to the gift tab.
        if (!keepBagTab) {
            if (fullScreen) {
                giftTabLand.setChecked(true);
            } else {
                giftTab.setChecked(true);
            }
            giftTabSelected = true;
        } else {
            giftTabSelected = false;
        }
        keepBagTab = false;
        // dismiss popup too.
        GiftSendManager.getOrCreate(getActivity()).dismissConfirmDialog();
        // Under "mobilelive" the identity clients are told the gift panel closed, and back-press
        // handling is dropped.
        if (TemplateConfigHolder.getInstance().getTemplateConfig() != null) {
            if ("mobilelive".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)) {
                ICoreManagerBase.notifyClients(IEntIdentityClient.class, "giftClose", new Object[0]);
                unregisterBackPressed();
            }
        }
    }

    private GiftConfigItemBase getSelectedGift() {
        // The pager's selection on the gift tab, the last package selection on the bag tab.
        return giftTabSelected ? pagerAdapter.getSelectedGift() : selectedPackageGift;
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void showGiftBag() {
        // Ignored until initViews has found both bag tab buttons. The button checked matches the
        // current mode.
        if (null != bagTabLand && null != bagTab) {
            giftTabSelected = false;
            if (fullScreen) {
                bagTabLand.setChecked(true);
            } else {
                bagTab.setChecked(true);
            }
        }
    }

    /**
     * 红包状态改变
     */
    @CoreEvent(coreClientClass = IRedPacketClient.class)
    public void onCloseStateChanged(boolean empty) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "->onCloseStateChanged close=" + empty, new Object[0]);
        }
        if (pagerAdapter != null) {
            // Hides or shows the adapter's extra items, then rebuilds the paid pages, which also
            // re-checks the red-packet entry.
            pagerAdapter.setExtraItemsHidden(empty);
            refreshPaidGifts();
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // Only a login for the current uid closes the panel.
        if (uid == LoginUtil.getUid()) {
            reset();
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onLoginSucceed status " + giftTabSelected, new Object[0]);
        }
        if (giftTabSelected) {

            GiftConfigItemBase selectedGift = getSelectedGift();
            if (selectedGift != null) {
                ICoreManagerBase.getCore(GiftStickerListener.class).queryArGiftLockStatus(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(), selectedGift.type);
            }
            // On the gift tab the AR lock status is queried again for the selection, and the AR
            // amount goes back to 1 on both labels.
            if (arGiftAdapter != null) {
                arGiftAdapter.setCurrentAmount(1);
                amountButton.setText("1");
                fullScreenAmountView.setText("1");
            }
        }
    }

    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onUpdateWeekGift() {
        if (giftPager != null && pagerAdapter != null) {
            // The current page is reloaded only when the grid has more than two pages.
            if (pagerAdapter.getCount() > 2) {
                int index = giftPager.getCurrentItem();
                pagerAdapter.forceLoadPage(index);
            }
        }
    }

    @CoreEvent(coreClientClass = IFirstRechargeClient.class)
    public void onFirstRechargeInfo(FirstRechargeInfo info) {

        // Only a first-pay flag triggers the tip.
        if (info != null && info.isFirstPay) {
            showFirstRechargeTip();
        }
    }

    private void showFirstRechargeTip() {
        // Needs a logged-in user and an available first-send gift. Any earlier popup is destroyed
        // before a new one is attached to the window's decor view.
        if (!LoginUtil.isLogined() || !CoreFactory.getCore(GiftCore.class).getGiftContainer().hasFirstSendGift()) {
            return;
        }
        if (firstRechargePopup != null) {
            firstRechargePopup.destroy();
        }
        firstRechargePopup = new FirstSendTipsController();
        firstRechargePopup.init(getActivity());
        firstRechargePopup.attach(null, (ViewGroup) getActivity().getWindow().getDecorView());
        PreferenceUtil pref = PreferenceUtil.forUser(LoginUtil.getUid());
        int showFirstTip = pref.getInt("show_send_free_tips", 0);
        // "show_send_free_tips" makes the tip appear once per user. The first time it is shown and
        // the flag set to 1, and after that it is created hidden.
        if (showFirstTip == 0) {
            pref.putInt("show_send_free_tips", 1);
            firstRechargePopup.show();
        } else {
            firstRechargePopup.hide();
        }
    }
}

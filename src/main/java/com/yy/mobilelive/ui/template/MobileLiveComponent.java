/*
 * Hosts the gift button, the gift window and a set of overlay controllers for a mobile live room,
 * and filters outgoing chat in that room. onCreateView inflates the layout and finds the
 * containers, then startInitSequence posts initRunnable, which builds one controller per handler
 * turn. onResume, onPause and onScreenModeChanged forward to whichever controllers exist, and
 * onDestroyView releases them and resets the step counter. Methods marked @CoreEvent receive
 * channel join and leave, auth-V results, lamp state and chat-input switches. Chat text passes
 * through an item filter on LiveSidebarApi that checks sensitivity, mute, rate and duplicates
 * before it sends a private message to the anchor and a channel request.
 */
package com.yy.mobilelive.ui.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.actmedal.ActMedalController;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.magichat.MagicHatController;
import com.yy.mobile.ui.noble.NobleLightController;
import com.yy.mobile.ui.fullservicebroadcast.DiamondBroadcastViewController;
import com.yy.mobile.ui.gift.GiftComponent;
import com.yy.mobile.ui.gift.BigGiftEffectController;
import com.yy.mobile.ui.gift.hotball.HotBallView;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.likelamp.ui.LampWebFragment;
import com.yy.mobile.ui.likelamp.ui.LikeLampRenewFragment;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.nobleSeat.NobleSeatController;
import com.yy.mobile.ui.plugincenter.PluginCenterHost;
import com.yy.mobile.ui.plugincenter.PluginCenterContainer;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.streamlight.StreamLightBase;
import com.yy.mobile.ui.streamlight.StreamLightFactory;
import com.yy.mobile.ui.turntable.TurnTableEntryController;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.popuptips.LuckyListController;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.webview.ActWebViewController;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobilelive.ui.gift.IMobileLiveGiftCore;
import com.yy.mobilelive.ui.gift.DanMuQueueManager;
import com.yy.mobilelive.ui.gift.MobileLiveGiftCoreImpl;
import com.yy.mobilelive.ui.gift.MobileLiveChatCoreImpl;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ClientRegistry;
import com.garvato.core.channellink.ChannelSendRequest;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.IAuthVCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.SendMessageFilter;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import com.garvato.core.webview.IWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the gift button. getHandler, checkActivityValid, isLogined,
 * toast, isNetworkAvailable, checkNetToast and getHostFragment come from Component, and the guards
 * below depend on their results.
 */
public class MobileLiveComponent extends Component implements View.OnClickListener {
    private static final String logTag = MobileLiveComponent.class.getSimpleName();
    /**
     * Static, so every instance shares it. onCreate and onJoinChannelSuccess write the current top
     * channel id under "key1", and the atmosphere menu click attaches it to its statistics report.
     */
    public static Property statisticProperty = new Property();
    /**
     * showGiftWindow looks up this tag to reuse a gift window that is already in the fragment
     * manager instead of adding a second one.
     */
    private static final String giftFragmentTag = "mobilelive_gift_fragment_tag";
    /**
     * Tags the slide-menu action built in setupAtmosphereMenu, and onDestroyView removes that
     * action from the menu by the same value.
     */
    private static final String atmosphereTag = "mobile_live_atmosphere";

    /**
     * Holds the current orientation. Only onScreenModeChanged sets it to true, and onDestroy sets
     * it back to false. It picks the gift button layout params and is passed to setReceiveGifts
     * and showGiftWindow.
     */
    private boolean isLandscape = false;
    private IMobileLiveGiftCore mobileLiveGiftCore;
    private IMobileLiveCore mobileLiveCore;

    private RecycleImageView giftButton;
    private RelativeLayout rootLayout;
    private RelativeLayout webViewContainer;
    private BasicFunctionApi basicFunctionApi;
    /**
     * Both parameter sets are null until init step 0 builds them, which is why onScreenModeChanged
     * null-checks them before use.
     */
    private RelativeLayout.LayoutParams normalGiftLayoutParams;
    private RelativeLayout.LayoutParams landscapeGiftLayoutParams;
    RelativeLayout nobleComeInContainer;

    private StreamLightBase streamLightController;
    private RelativeLayout giftStreamContainer;

    private BigGiftEffectController giftEffectController;
    private RelativeLayout giftEffectContainer;

    private HotBallView hotBallController;
    private RelativeLayout hotBallContainer;

    private MagicHatController magicHatController;
    private RelativeLayout magicHatContainer;

    NobleLightController nobleComeInController;
    private NobleSeatController nobleSeatController;
    private ActWebViewController webViewController;
    private ActMedalController medalController;
    private LuckyListController popupTipsController;
    private View extendView;

    private DiamondBroadcastViewController fullServiceBroadcastController;
    private TurnTableEntryController turntableController;

    /**
     * Fetched in onCreate. removePendingMessage does nothing while this is null.
     */
    private LiveSidebarApi chatSender;

    private static final String lampFragmentTag = "lamp_tag";
    /**
     * Static hashCode of the instance that most recently ran onCreate. onDestroy resets the shared
     * mobile live core only when it still matches, so an older instance destroyed after a newer
     * one was created leaves the core alone.
     */
    public static int instanceHash = 0;
    /**
     * Pixel sizes read from dimension resources at init step 0. They set the gift button's width,
     * height and bottom margin.
     */
    int giftIconSize;
    int giftIconMargin;

    /**
     * Maps each image view to the uid whose auth-V badge it should show. onGetAuthVList walks it
     * when results arrive. setupAuthVListeners replaces it with a new empty map, so a rejoin drops
     * earlier entries.
     */
    private Map<ImageView, Long> authVViewMap;

    /**
     * Built once by setupAtmosphereMenu and reused until onDestroyView nulls it. The inflated
     * atmosphereMenuView is returned through its callback.
     */
    private ActionInfo functionActionInfo;
    private View atmosphereMenuView;

    private RelativeLayout pluginCenterContainer;
    private RelativeLayout pluginCenterSmallContainer;
    private PluginCenterHost pluginCenterController;
    private PluginCenterContainer pluginCenterSmallController;
    /**
     * Kept from onCreate so initNobleComeIn, which runs later in the init sequence, can pass the
     * saved state to the noble controller.
     */
    Bundle savedBundle;
    /**
     * Obtained lazily in the chat filter setup. It is used only for the duplicate-message check.
     */
    private SendMessageFilter messageFilter;

    public MobileLiveComponent() {
    }

    @Override
    public void onAttach(Activity activity) {
        // The two registerCore calls come before any getCore call for those interfaces, and
        // onCreateView fetches IMobileLiveGiftCore. Mic mode is limited to the queue mode and
        // media is switched on; leaveCurrentChannel switches media off again.
        super.onAttach(activity);
        ClientRegistry.registerCore(IMobileLiveGiftCore.class, MobileLiveGiftCoreImpl.class, true);
        ClientRegistry.registerCore(DanMuQueueManager.class, MobileLiveChatCoreImpl.class, true);

        ArrayList<ChannelInfo.ChannelMode> list = new ArrayList<ChannelInfo.ChannelMode>();
        list.add(ChannelInfo.ChannelMode.MicQueue_Mode);
        ICoreManagerBase.getCore(IMicUiCore.class).setChannelModes(list);

        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).setMediaEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved bundle and instanceHash are recorded before anything else reads them. The
        // month-state request is sent only when logged in, and its reply in onUserLampState is
        // what sets lampStateLoaded. getCurrentChannelInfo must be non-null here, or reading
        // topSid throws.
        super.onCreate(savedInstanceState);
        Logger2.info(logTag, "zy onCreate() call");
        savedBundle = savedInstanceState;
        instanceHash = this.hashCode();
        if (isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
        statisticProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid));
        chatSender = ICoreManagerBase.getCore(LiveSidebarApi.class);
    }

    /**
     * Finds the window by tag or creates one. A window that is already added is shown again, and a
     * new one is added into the gift list container. commitAllowingStateLoss lets the commit go
     * through even after the host's state is saved. The statistics event name depends on
     * orientation, and the same window object is returned for further setup.
     */
    public GiftComponent showGiftWindow(boolean isLandScape, String sendSource) {
        GiftComponent giftWindow = (GiftComponent) getFragmentManager().findFragmentByTag(giftFragmentTag);
        if(giftWindow == null) {
            giftWindow = new GiftComponent();
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // A window found by tag is already added and only needs show. A newly created one is not
        // added, so the first call adds it and later calls only show it.
        if(giftWindow.isAdded()) {
            transaction.show(giftWindow).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.mobilelive_gift_list, giftWindow, giftFragmentTag).commitAllowingStateLoss();
        }

        // Set after every commit, so a reused window also gets the new sendSource.
        giftWindow.setSendSource(sendSource);
        giftWindow.registerBackPressed();
        if (!isLandScape) {
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportEvent(LoginUtil.getUid(), "ListGift", "GiftWindow");
        } else {
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportEvent(LoginUtil.getUid(), "LandListGift", "GiftWindow");
        }
        return giftWindow;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. Containers are found first, then the cores are fetched and
        // setReceiveGifts gets the current orientation, which is false on a fresh instance.
        // Controllers are only scheduled here, so none of them exist when this returns; they
        // appear over about 1.6 s.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.template_mobilelive_layout, null);
        giftButton = (RecycleImageView) rootLayout.findViewById(R.id.mobilelive_gift_btn);
        giftStreamContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobilelive_gift_stream);
        giftEffectContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobile_live_gift_effect);
        hotBallContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobile_live_hot_ball);
        magicHatContainer= (RelativeLayout) rootLayout.findViewById(R.id.mobile_live_magic_hat);
        nobleComeInContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobilelive_NobleComeInAniController);
        webViewContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobilelive_webview_controller);
        pluginCenterContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobilelive_plugincenter_controller);
        pluginCenterSmallContainer = (RelativeLayout) rootLayout.findViewById(R.id.mobilelive_plugincenter_small);
        mobileLiveGiftCore = ICoreManagerBase.getCore(IMobileLiveGiftCore.class);
        mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        basicFunctionApi = CoreApiManager.getInstance().getApi(BasicFunctionApi.class);
        mobileLiveGiftCore.setReceiveGifts(isLandscape);
        startInitSequence();
        bindGiftButton();
        setupAuthVListeners();
        setupShareCallback();
        return rootLayout;
    }


    /**
     * Installs two hooks that record a view and uid and ask IAuthVCore for that uid's auth-V; the
     * reply arrives in onGetAuthVList. onCreateView and onJoinChannelSuccess both call it.
     * onDestroyView and leaveCurrentChannel clear both hooks again.
     */
    public void setupAuthVListeners() {
        authVViewMap = new HashMap<>();
        if (ICoreManagerBase.getCore(AuthVManager.class) != null) {
            ICoreManagerBase.getCore(AuthVManager.class).setAuthVCallback(new AuthVManager.AuthVCallback() {
                @Override
                public Bitmap requestAuthV(long userId, ImageView imageView) {
                    if (!(authVViewMap.containsKey(System.identityHashCode(imageView)) && authVViewMap.containsValue(userId))) {
                        // The map is keyed by the view, so a view reused for another user
                        // overwrites its old uid.
                        authVViewMap.put(imageView, userId);
                        ICoreManagerBase.getCore(IAuthVCore.class).queryAuthV(userId, null);
                    }
                    // No bitmap is returned at request time; the badge is applied later in
                    // onGetAuthVList.
                    return null;
                }
            });
        }
        if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
            ICoreManagerBase.getCore(IProfileBasicCore.class).setOnSetAuthVListener(new IProfileBasicCore.OnSetAuthVListener() {
                @Override
                public void onAuthVChanged(long uid, ImageView imgView) {
                    if (!(authVViewMap.containsKey(System.identityHashCode(imgView)) && authVViewMap.containsValue(uid))) {
                        authVViewMap.put(imgView, uid);
                        ICoreManagerBase.getCore(IAuthVCore.class).queryAuthV(uid, null);
                    }
                }
            });
        }
    }

    /**
     * onDestroyView resets this to 0, so a recreated view runs the whole sequence again from the
     * first step.
     */
    private int initStep = 0;// 0~15 初始化步骤布局
    /**
     * Each post runs one init step and then schedules the next, so controller setup is spread over
     * separate message-loop turns. Step k runs about (k+1) × 100 ms after startInitSequence, so
     * step 15 runs near 1600 ms.
     */
    private Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // Step 1 has no case, so that turn only advances the counter. Step 0 needs giftButton,
            // which onCreateView has already found before the first post.
            switch (initStep) {
                case 0:
                    updateGiftLayoutParams();
                    break;
                case 2:
                    setupChatSender();
                    break;
                case 3:
                    setupFunctionMenu();
                    // The same call is made again in onJoinChannelSuccess.
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
                    break;
                case 4:
                    initStreamLight();
                    break;
                case 5:
                    initGiftEffect();
                    break;
                case 6:
                    initHotBall();
                    break;
                case 7:
                    initMagicHat();
                    break;
                case 8:
                    initNobleComeIn();
                    break;
                case 9:
                    initWebView();
                    break;
                case 10:
                    initMedal();
                    break;
                case 11:
                    initFullServiceBroadcast();
                    break;
                case 12:
                    setupAtmosphereMenu();
                    break;
                case 13:
                    showTurntable();
                    break;
                case 14:
                    initPopupTips();
                    break;
                case 15:
                    initPluginCenter();
                    break;
            }

            // The counter stops advancing once step 15 has run, and nothing reposts the runnable
            // after that.
            if (initStep < 15) {
                initStep += 1;
                // If the handler is null here, the sequence stops at the current step and the
                // later controllers are never created.
                if (getHandler() != null) {
                    // Removing first keeps at most one pending post of this runnable, so two
                    // starts cannot run interleaved chains.
                    getHandler().removeCallbacks(initRunnable);
                    getHandler().postDelayed(initRunnable, stepDelayMillis);
                }
            }

        }
    };

    /**
     * The 100 ms gap between steps, which is also the delay before step 0.
     */
    private final int stepDelayMillis = 100;

    /**
     * Resumes from the current initStep, which is 0 on a new instance or after onDestroyView. A
     * pending post is cancelled first so the chain is never doubled.
     */
    private void startInitSequence() {
        PrefUtil.getDefault().putString("openShow", " ");
        if (getHandler() != null) {
            getHandler().removeCallbacks(initRunnable);
            getHandler().postDelayed(initRunnable, stepDelayMillis);
        }
    }

    /**
     * A new controller is made on each call, and onDestroyView detaches the last one.
     */
    private void showTurntable() {
        turntableController = new TurnTableEntryController();
        turntableController.attach(getActivity());
    }

    /**
     * The menu item is built once. onDestroyView nulls functionActionInfo, so the next call builds
     * a new one. addActionInfo runs on every call, including the one from onJoinChannelSuccess.
     */
    private void setupAtmosphereMenu() {

        // The view and its click handler are created only while functionActionInfo is null. Repeat
        // calls reuse the same item, with its position 5 and business type 1, and register it
        // again.
        if (functionActionInfo == null) {
            functionActionInfo = new ActionInfo();
            functionActionInfo.showBusinessType = 1;
            functionActionInfo.actionPos = 5;
            functionActionInfo.actionTag = atmosphereTag;
            atmosphereMenuView = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_atmosphere_slide_menu_biz_item, null);
            atmosphereMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in click reports the menu event with statisticProperty. It then
                    // either returns early or opens a lamp popup, depending on the lamp flags.
                    if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51001", "0054", statisticProperty);

                        // lampStateLoaded becomes true only in onUserLampState, and until then a
                        // click only shows a toast. This return also skips hideSlideFunctions at
                        // the end.
                        if (!lampStateLoaded) {
                            Toast.makeText(getContext(), "数据加载中", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Either flag leads to the renew popup; only when both are false does the
                        // lamp web page open. For example, isMonthPaid false and hadMonthPaid true
                        // gives the renew popup and its report.
                        if (isMonthPaid || hadMonthPaid) {
                            ViewUtils.showPopup(getActivity(),
                                    getChildFragmentManager(),
                                    LikeLampRenewFragment.class,
                                    "LIKELAMP_RENEW_FRAGMENT");
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51016", "0004");
                        } else {
                            showLampWebFragment();
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51016", "0003");
                        }

                    } else {
                        if (CoreApiManager.getInstance().getApi(LoginApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) getContext(), "请先登录");
                        }
                    }
                    // Reached after the login dialog or after either popup, so the slide menu
                    // closes in those paths.
                    ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
                }
            });
            functionActionInfo.callBack = new ActionCallBack() {
                @Override
                public View getView() {
                    return atmosphereMenuView;
                }
            };
        }
        ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(functionActionInfo);

    }


    /**
     * Created at most once per view. onDestroyView destroys it and nulls the field, so the next
     * view creates a fresh controller.
     */
    private void initFullServiceBroadcast() {
        if (fullServiceBroadcastController == null) {
            fullServiceBroadcastController = new DiamondBroadcastViewController(getContext(), rootLayout);
        }
    }

    @CoreEvent(value = IWebViewClient.class)
    public void lampOpen(String lampGiftId, String lampGiftUrl) {
        if (isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }
    }

    /**
     * Uses the child fragment manager and reuses a fragment found by the lamp tag. show is called
     * only when it is not added, so repeated clicks do not add a second copy.
     */
    private void showLampWebFragment() {
        if (checkActivityValid()) {
            FragmentManager fm = getChildFragmentManager();
            LampWebFragment lampWebFragment = (LampWebFragment) fm.findFragmentByTag(lampFragmentTag);
            if (lampWebFragment == null) {
                lampWebFragment = new LampWebFragment();
            }
            if (!lampWebFragment.isAdded()) {
                lampWebFragment.show(fm, lampFragmentTag);
            }
        }

    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onJsCallHideWeb() {
        if (!Logger2.isDebug()) {
            Logger2.debug(this, "onJsCallHideWeb " + Thread.currentThread());
        }
        closeLampWeb();
    }


    private void closeLampWeb() {
        if (checkActivityValid()) {
            ICoreManagerBase.notifyClients(ILikeLampClient.class, "onLampCloseWeb");
        }
    }


    @CoreEvent(value = IRichTopClient.class)
    public void showGift() {
        showGiftWindow(isLandscape,"");
    }

    /**
     * The controller is always created but started only with a valid context and activity.
     * onDestroyView calls stop on it in either case.
     */
    private void initMedal() {
        medalController = new ActMedalController();
        if (getContext() != null && checkActivityValid()) {
            medalController.start(getContext());
        }
    }

    /**
     * Unlike initMedal, the controller is created only when the checks pass; otherwise the field
     * stays null and onDestroyView skips its release.
     */
    private void initPopupTips() {
        if (getContext() != null && checkActivityValid()) {
            popupTipsController = new LuckyListController(getContext(), this);
        }
    }

    @Override
    public void onDestroy() {
        Logger2.info(logTag, "zy onDestroy() call");
        try {
            isLandscape = false;
            if (pendingChatMessages != null) {
                pendingChatMessages.clear();
            }
            if (instanceHash == this.hashCode()) {
                ICoreManagerBase.getCore(IMobileLiveCore.class).reset();
            }
            if (giftButton != null) {
                giftButton.setOnClickListener(null);
                giftButton = null;
            }
            if (rootLayout != null) {
                rootLayout = null;
            }
            ICoreManagerBase.getCore(IMicUiCore.class).resetMicList();
            // Gift receiving is set back to true and the gift items are cleared, leaving the
            // shared gift core ready for the next user.
            mobileLiveGiftCore.setReceiveGifts(true);
            mobileLiveGiftCore.clearGiftItems();
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onDestroy() business error  throwable == " + throwable);
        }
        try {
            super.onDestroy();
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onDestroy() error  throwable == " + throwable);
        }
    }

    @Override
    public void onDestroyView() {
        Logger2.info(logTag, "zy onDestroyView call ");
        try {
            if (getHandler() != null) {
                getHandler().removeCallbacks(initRunnable);
            }
            initStep = 0;
            if (turntableController != null) {
                turntableController.detach();
            }
            if (streamLightController != null) {
                streamLightController.release();
            }
            if (giftEffectController != null) {
                giftEffectController.release();
            }
            if (hotBallController != null) {
                hotBallController.unregister();
            }
            if (magicHatController != null) {
                magicHatController.unregister();
            }
            if (nobleComeInController != null) {
                nobleComeInController.destroy();
            }
            if (nobleSeatController != null) {
                nobleSeatController.onDispose();
            }
            if (webViewController != null) {
                webViewController.destroy();
            }
            if (medalController != null) {
                medalController.stop();
            }
            if (popupTipsController != null) {
                popupTipsController.release();
            }
            if (fullServiceBroadcastController != null) {
                fullServiceBroadcastController.destroy();
                fullServiceBroadcastController = null;
            }
            if (ICoreManagerBase.getCore(AuthVManager.class) != null) {
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVCallback(null);
            }
            if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                ICoreManagerBase.getCore(IProfileBasicCore.class).setOnSetAuthVListener(null);
            }
            // Nulling this makes the next setupAtmosphereMenu inflate a fresh menu view.
            // removeActionInfo takes the item out of the slide menu by its tag.
            functionActionInfo = null;
            ICoreManagerBase.getCore(IBasicFunctionCore.class).removeActionInfo(atmosphereTag);
            if (pluginCenterSmallController != null) {
                pluginCenterSmallController.detach();
            }
            if (pluginCenterController != null) {
                pluginCenterController.destroy();
            }
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onDestroyView business error throwable == " + throwable);
        }
        try {
            super.onDestroyView();
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onDestroyView  error throwable == " + throwable);
        }
    }

    /**
     * onCreateView calls this after finding giftButton. onDestroy later clears the listener and
     * the field.
     */
    public void bindGiftButton() {
        giftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mobilelive_gift_btn) {
            Logger2.info(this,"zy gift button is onclick");
            if (ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo() != null
                    && ICoreManagerBase.getCore(IMobileLiveCore.class)
                    .getLiveInfo().anchorUid == LoginUtil.getUid()) {
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportEvent(LoginUtil.getUid(), "1917", "0008");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportEvent(LoginUtil.getUid(), "1917", "0001");
            }
            if (isNetworkAvailable()) {
                Logger2.info(logTag,"zy onclick() checkAnchor");
                showGiftWindow(isLandscape,"");
            } else {
                checkNetToast();
            }
        }
    }

    /**
     * No dialog appears when the activity check fails or either API lookup returns null.
     */
    public void showLoginRequiredDialog() {
        if (checkActivityValid()) {
            if (CoreApiManager.getInstance() != null) {
                if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                }
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo currentChannel) {
        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).setMediaEnabled(false);
        if (ICoreManagerBase.getCore(AuthVManager.class) != null) {
            ICoreManagerBase.getCore(AuthVManager.class).setAuthVCallback(null);
        }
        if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
            ICoreManagerBase.getCore(IProfileBasicCore.class).setOnSetAuthVListener(null);
        }
    }

    @CoreEvent(value = IAuthVClient.class)
    public void onGetAuthVList(int errorCode, HashMap<Long, Uint32> authVMap, Map<String, String> userinfoMap) {
        if (errorCode == 0 && authVMap != null && authVMap.size() > 0) {
            for (ImageView imgView : authVViewMap.keySet()) {
                Long uid = authVViewMap.get(imgView);
                if (authVMap.containsKey(uid)) {
                    Bitmap authVBm = null;
                    if (authVMap.get(uid).intValue() == 1) {
                        authVBm = BitmapFactory.decodeResource(getResources(), com.garvato.liveapi.R.drawable.common_portrait_auth_v_1);
                    } else if (authVMap.get(uid).intValue() == 2) {
                        authVBm = BitmapFactory.decodeResource(getResources(), com.garvato.liveapi.R.drawable.common_portrait_auth_v_10);
                    }
                    if (authVBm != null) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageBitmap(authVBm);
                    } else {
                        imgView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Fetches the core lazily if onCreateView has not stored it yet. The chat filter reads mute
     * state through this method.
     */
    public IMobileLiveCore getMobileLiveCore() {
        if (mobileLiveCore == null)
            mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        return mobileLiveCore;
    }

    /**
     * onJoinChannelSuccess calls this again, and each call installs a new filter object. Checks
     * run in order: empty text, sensitivity, mute, rate, user info, then duplicates. Every exit
     * clears selected. enabled stays true for rejections the user can retry, and is false after a
     * send or when user info is missing.
     */
    private void setupChatSender() {
        if (messageFilter == null) {
            messageFilter = SendMessageFilter.getInstance();
        }
        ICoreManagerBase.getCore(LiveSidebarApi.class).setItemFilter(new LiveSidebarApi.ItemFilter() {
            @Override
            public LiveSidebarApi.ItemState filterItem(final LiveSidebarApi.ItemState chatMsgInfo) {
                // Null or empty items pass through unchanged, with no toast and no send.
                if (chatMsgInfo == null || StringUtil.isEmpty(chatMsgInfo.msgToSend)) {
                    return chatMsgInfo;
                }
                Logger2.info(this, "[initSendMessageToPrivatePlace] chatMsgInfo.msgToSend;" + chatMsgInfo.msgToSend);
                final String message = chatMsgInfo.msgToSend;
                if (RichTextChecker.containsSensitive(message)
                        || RichTextFilter.isFiltered(message)) {
                    Logger2.info(this, "[initSendMessageToPrivatePlace] mobilelive forbid ticket");
                    // Rejected text still goes to removePendingMessage, which hands it to
                    // sendOwnMessage.
                    removePendingMessage(chatMsgInfo.msgToSend);
                    if (UiUtils.isNormalMode()) {
                        toast("禁止发送飞机票");
                    } else {
                        toast("现场模板禁止发送飞机票");
                    }

                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = true;
                    return chatMsgInfo;
                }
                if (!getMobileLiveCore().isSpeakAllowed()) {
                    Logger2.info(
                            this,
                            "[initSendMessageToPrivatePlace] 您已被禁言："
                                    + getMobileLiveCore().getForbidTime());
                    removePendingMessage(chatMsgInfo.msgToSend);

                    // A forbid time of zero or more picks the message that includes the time, and
                    // a negative value picks the plain mute message.
                    if (getMobileLiveCore().getForbidTime() >= 0) {
                        toast(getString(R.string.mobile_live_has_bean_forbid_send_message_with_time, getMobileLiveCore().getForbidTime()));
                    } else {
                        toast(getString(R.string.mobile_live_has_bean_forbid_send_message));
                    }

                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = true;
                    return chatMsgInfo;
                }
                final long currentTime = System.currentTimeMillis();
                // The texts "1" and "2" skip this check. Any other text is rejected when fewer
                // than 5 whole seconds have passed since lastMessageSendTime, using integer
                // division. For example, 4999 ms gives 4 and is rejected, while 5000 ms gives 5
                // and passes. lastMessageSendTime starts at 0, so the first message passes.
                if (!StringUtil.equals(chatMsgInfo.msgToSend, "1") && !StringUtil.equals(chatMsgInfo.msgToSend, "2") && (currentTime - lastMessageSendTime) / 1000 < 5) {
                    Logger2.info(this, "[initSendMessageToPrivatePlace] 发言太快");
                    toast(R.string.mobile_live_send_message_too_fast_notice);
                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = true;
                    return chatMsgInfo;
                }
                // When user info is missing, a request is made and the value is read again at
                // once. If it is still null, the message ends in the last branch below with the
                // server-error toast.
                UserInfo myUserInfo = ICoreManagerBase.getUserCore().getCurrentUserInfo();
                if (myUserInfo == null) {
                    ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
                    myUserInfo = ICoreManagerBase.getUserCore().getCurrentUserInfo();
                }
                String iconUrl = "";
                if (myUserInfo != null) {
                    // A positive iconIndex builds the URL from a string resource, or uses the
                    // 100×100 URL when there is no app context. Otherwise the first non-empty of
                    // the 100, 144 and 640 URLs is used. With no user info the URL stays empty.
                    if (myUserInfo.iconIndex > 0) {
                        if (AppConfig.getInstance().getAppContext() != null) {
                            iconUrl = AppConfig.getInstance().getAppContext()
                                    .getString(R.string.str_friend_head_index_url_format, myUserInfo.iconIndex);
                        } else {
                            iconUrl = myUserInfo.iconUrl_100_100;
                        }
                    } else {
                        if (!StringUtil.isEmpty(myUserInfo.iconUrl_100_100)) {
                            iconUrl = myUserInfo.iconUrl_100_100;
                        } else if (!StringUtil.isEmpty(myUserInfo.iconUrl_144_144)) {
                            iconUrl = myUserInfo.iconUrl_144_144;
                        } else if (!StringUtil.isEmpty(myUserInfo.iconUrl_640_640)) {
                            iconUrl = myUserInfo.iconUrl_640_640;
                        }
                    }
                } else {
                    ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
                }
                String curMsg;
                if (StringUtil.isEmpty(iconUrl)) {
                    curMsg = RichMessageFormatter.format(message, "");
                } else {
                    curMsg = RichMessageFormatter.format(message, iconUrl);
                }
                boolean isFilter = false;
                // "1" and "2" are never checked for duplicates. A true result from filterMessage
                // means the message counts as a repeat within the window of 10 passed here.
                if (!StringUtil.equals(chatMsgInfo.msgToSend, "1") && !StringUtil.equals(chatMsgInfo.msgToSend, "2")) {
                    // 重复消息过滤
                    isFilter = messageFilter.filterMessage(LoginUtil.getUid(), curMsg, 10);
                }
                if (myUserInfo != null && !isFilter) {
                    // The live info must be non-null at this point, because its anchorUid is read
                    // without a check.
                    long anchorUid = ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().anchorUid;

                    (ICoreManagerBase.getCore(IMobileLiveCore.class)).sendPrivateMessage(anchorUid, curMsg);
                    Logger2.info(this, "[initSendMessageToPrivatePlace] MobileLiveComponent send,[anchorUid=" + anchorUid + ", message=" + curMsg + "]");
                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = false;
                    // The msgToSend is replaced with the formatted text before it is handed on, so
                    // the channel request carries the formatted message rather than the raw input.
                    chatMsgInfo.msgToSend = curMsg;
                    // This now receives the formatted text, because msgToSend was replaced just
                    // above.
                    removePendingMessage(chatMsgInfo.msgToSend);
                    sendChatMessage(chatMsgInfo);
                } else if (myUserInfo != null && isFilter) {
                    Logger2.info(this, "[initSendMessageToPrivatePlace] Message is filtered：[userInfo = " + myUserInfo + ", message = " + curMsg + "]");
                    toast("短时间内请勿发送重复消息");
                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = true;
                } else {
                    Logger2.info(this, "[initSendMessageToPrivatePlace] Message is filtered：[userInfo = " + myUserInfo + ", message = " + curMsg + "]");
                    toast("服务器开小差了，发言失败");
                    chatMsgInfo.selected = false;
                    chatMsgInfo.enabled = false;
                }
                return chatMsgInfo;
            }
        });
    }

    /**
     * This list is cleared only in onDestroy. removePendingMessage calls chatSender.sendOwnMessage and
     * does not touch it.
     */
    private ArrayList<LiveSidebarApi.ItemState> pendingChatMessages = new ArrayList<>();
    private void removePendingMessage(String msg) {
        if (chatSender != null) {
            chatSender.sendOwnMessage(msg);
        }
    }
    /**
     * Updated only inside sendChatMessage after its login and channel checks pass, so rejected
     * messages do not restart the 5-second window.
     */
    private long lastMessageSendTime = 0;
    public void sendChatMessage(LiveSidebarApi.ItemState msg) {
        // The method returns quietly when not logged in, when msg is null or when not in a
        // channel. The request carries the top and sub channel ids, the length and the text, with
        // the gender code sent as decimal-string bytes. Any throwable is logged and not rethrown.
        try {
            if (!LoginUtil.isLoggedIn()) {
                Logger2.info(this.logTag, "[ChannelLinkCoreImp Request] => [sendMessage] is fail message is null or is not login");
                return;
            }
            if (msg == null || ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.In_Channel) {
                Logger2.info(this.logTag, "[ChannelLinkCoreImp Request] => [sendMessage] is fail and is not In_Channel");
                return;
            }
            ChannelSendRequest request = new ChannelSendRequest(31,
                    ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid,
                    ICoreManagerBase.getChannelCore().getCurrentChannelInfo().subSid,
                    msg.msgLength, msg.msgToSend);
            request.extraData = "0".getBytes();
            if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                request.senderGender = Integer.toString(this.getGenderCode(ICoreManagerBase.getUserCore().getCurrentUserInfo())).getBytes();
            } else {
                ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
                request.senderGender = Integer.toString(this.getGenderCode(ICoreManagerBase.getUserCore().getCurrentUserInfo())).getBytes();
            }
            // 每次发送成功，需要设置上次发送消息的时间
            lastMessageSendTime = System.currentTimeMillis();
            ICoreManagerBase.getChannelCore().sendRequest(request);
        } catch (Throwable e) {
            Logger2.error(this, e);
        }
    }

    private int getGenderCode(UserInfo userInfo) {
        // Female maps to 0, Male to 1 and any other value to 2; for Male, sendChatMessage sends
        // the bytes of "1". The gender must be non-null because equals is called on it.
        return userInfo.gender.equals(Gender.Female) ? 0 : (userInfo.gender.equals(Gender.Male) ? 1 : 2);
    }


    public void setupFunctionMenu() {
        // Only these two options are passed, in this order. Init step 3 and onJoinChannelSuccess
        // both call this.
        List<IBasicFunctionCore.FunctionMenuOption> list = new ArrayList<>();
        list.add(IBasicFunctionCore.FunctionMenuOption.LISTENSHOW);
        list.add(IBasicFunctionCore.FunctionMenuOption.PRIVATECHAT);
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setFunctionMenuOptions(list);
    }

    public void setupShareCallback() {
        // The share callback broadcasts onRequestLiveShare only when the context and
        // basicFunctionApi are both present; otherwise it logs a warning and does nothing else.
        ICoreManagerBase.getCore(IBasicFunctionCore.class).setCustomShareCallBack(new IBasicFunctionCore.CustomShareCallBack() {
            @Override
            public void onShare() {
                if (!Logger2.isDebug()) {
                    Logger2.debug(this, "[initMobileLiveShare] share CustomShareCallBack");
                }
                if (getContext() != null && basicFunctionApi != null) {
                    ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onRequestLiveShare");
                } else {
                    Logger2.warn("myf", "share info is null");
                }
            }
        });

    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo currentChannelInfo) {
        Logger2.info(logTag, "zy onJoinChannelSuccess call ");

        statisticProperty.putString("key1", String.valueOf(currentChannelInfo.topSid));
        if (mobileLiveGiftCore != null
                && mobileLiveGiftCore.getGiftItems() != null) {
            mobileLiveGiftCore.getGiftItems().clear();
        }

        setupChatSender();

        setupFunctionMenu();

        setupAuthVListeners();

        setupShareCallback();

        ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
        ICoreManagerBase.getCore(IMediaVideoBasicCore.class).setMediaEnabled(true);

        setupAtmosphereMenu();

        if (isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestMonthState(LoginUtil.getUid());
        }

    }

    /**
     * Each init method below has the same guard: if the context, container or activity check
     * fails, the controller field stays null, and resume, pause, orientation and release calls
     * skip it.
     */
    public void initStreamLight() {
        if (getContext() != null && giftStreamContainer != null && checkActivityValid()) {
            streamLightController = StreamLightFactory.getStreamLight(0, getChildFragmentManager());
            streamLightController.setAreaLocked(false);
            streamLightController.initLayouts(getContext(), giftStreamContainer);
        }
    }

    public void initGiftEffect() {
        if (getContext() != null && giftEffectContainer != null && checkActivityValid()) {
            giftEffectController = new BigGiftEffectController();
            giftEffectController.attach(getContext(), giftEffectContainer);
        }
    }

    public void initHotBall() {
        if (getContext() != null && hotBallContainer != null && checkActivityValid()) {
            hotBallController = new HotBallView(getContext(), hotBallContainer);
        }
    }

    public void initMagicHat() {
        if (getContext() != null && magicHatContainer != null && checkActivityValid()) {
            magicHatController = new MagicHatController(getContext(),magicHatContainer);
        }
    }

    /**
     * Needs the host fragment and casts the context to Activity. It attaches with the bundle saved
     * in onCreate.
     */
    public void initNobleComeIn() {
        if (getHostFragment() != null && nobleComeInContainer != null && checkActivityValid()) {
            nobleComeInController = new NobleLightController();
            nobleComeInController.setActivity((Activity)getContext());
            nobleComeInController.attach(savedBundle, nobleComeInContainer);
        }
    }

    /**
     * Builds the seat controller with the host fragment's FragmentManager rather than this
     * component's child manager.
     */
    public void initNobleSeat() {
        if (getHostFragment() != null && checkActivityValid()) {
            nobleSeatController = new NobleSeatController();
            nobleSeatController.init((Activity) getContext(), getHostFragment().getFragmentManager());
        }
    }

    @Override
    public void onResume() {
        Logger2.info(logTag, "zy onResume call ");
        try {
            if (streamLightController != null) {
                streamLightController.resume();
            }
            if (giftEffectController != null) {
                giftEffectController.resume();
            }
            if (nobleSeatController != null) {
                nobleSeatController.onShow();
            }
            if (pluginCenterSmallController != null) {
                pluginCenterSmallController.onResume();
            }
            if (webViewController != null) {
                webViewController.onResume();
            }
            if (pluginCenterController != null) {
                pluginCenterController.onHostResume();
            }
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onResume() business error throwable == " + throwable);
        }
        try {
            super.onResume();
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onResume() error throwable == " + throwable);
        }

    }

    @Override
    public void onPause() {
        Logger2.info(logTag, "zy onPause call ");
        try {
            if (streamLightController != null) {
                streamLightController.pause();
            }
            if (giftEffectController != null) {
                giftEffectController.pause();
            }
            if (webViewController != null) {
                webViewController.onConfigChanged();
            }
            if (fullServiceBroadcastController != null) {
                fullServiceBroadcastController.releaseViews();
            }
            if (pluginCenterSmallController != null) {
                pluginCenterSmallController.onPause();
            }
            if(pluginCenterController != null) {
                pluginCenterController.onHostPause();
            }
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onPause() business error throwable == " + throwable);
        }
        try {
            super.onPause();
        } catch (Throwable throwable) {
            Logger2.warn(logTag, "zy onPause() error throwable == " + throwable);
        }

    }

    /**
     * Copied from LikeLampCore in onUserLampState. lampStateLoaded starts false, becomes true
     * after the first reply, and is never set back to false in this instance, so later clicks use
     * whatever flags the last reply left.
     */
    private boolean isMonthPaid = false;
    private boolean hadMonthPaid = false;
    private boolean lampStateLoaded = false;

    @CoreEvent(value = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean chatInputSwitch) {
        Logger2.info(logTag, "zy onChatInputSwitch call chatInputSwitch == " + chatInputSwitch);
        if (chatInputSwitch) {
            if (giftButton != null) {
                giftButton.setVisibility(View.INVISIBLE);
            }
            if (extendView != null) {
                extendView.setVisibility(View.GONE);
            }
        } else {
            if (giftButton != null) {
                giftButton.setVisibility(View.VISIBLE);
            }
            if (extendView != null) {
                extendView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both parameter sets share the icon size, bottom-right alignment and bottom margin, and
     * differ only in right margin: 10 dp converted by DensityUtil in portrait, giftIconMargin in
     * landscape. The set for the current orientation is applied at once. getActivity must be
     * non-null at step 0.
     */
    private void updateGiftLayoutParams() {
        giftIconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.gift_bottom_icon_size);
        giftIconMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.gift_icon_margin);
        normalGiftLayoutParams = new RelativeLayout.LayoutParams(giftIconSize, giftIconSize);
        normalGiftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        normalGiftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        normalGiftLayoutParams.bottomMargin = giftIconMargin;
        normalGiftLayoutParams.rightMargin = (int) DensityUtil.dipToPx(10.0F, getActivity());

        landscapeGiftLayoutParams = new RelativeLayout.LayoutParams(giftIconSize, giftIconSize);
        landscapeGiftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        landscapeGiftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landscapeGiftLayoutParams.bottomMargin = giftIconMargin;
        landscapeGiftLayoutParams.rightMargin = giftIconMargin;

        if (giftButton != null) {
            if (isLandscape)
                giftButton.setLayoutParams(landscapeGiftLayoutParams);
            else
                giftButton.setLayoutParams(normalGiftLayoutParams);
        }
    }

    /**
     * The controller is always created, but init runs only with a valid context and activity,
     * using the container found in onCreateView.
     */
    private void initWebView() {
        webViewController = new ActWebViewController();
        if (getContext() != null && checkActivityValid()) {
            webViewController.init(getContext(), webViewContainer);
        }
    }

    /**
     * Both plugin controllers are always created and attached only when the checks pass. resume,
     * pause, orientation and destroy calls reach them whether or not they were attached.
     */
    private void initPluginCenter() {
        pluginCenterSmallController = new PluginCenterContainer();
        pluginCenterController = new PluginCenterHost();
        if (getContext() != null && checkActivityValid()) {
            pluginCenterSmallController.attach(getActivity(), pluginCenterSmallContainer);
            pluginCenterController.init(getActivity(), pluginCenterContainer);
        }
    }

    private void updateExtendLayout(boolean isLandscape) {
        // Shows the portrait or landscape sub-layout and hides the other. Nothing happens while
        // extendView is null.
        if (extendView != null) {
            if (isLandscape) {
                extendView.findViewById(R.id.extend_layout_portrait).setVisibility(View.GONE);
                extendView.findViewById(R.id.extend_layout_landscape).setVisibility(View.VISIBLE);
            } else {
                extendView.findViewById(R.id.extend_layout_portrait).setVisibility(View.VISIBLE);
                extendView.findViewById(R.id.extend_layout_landscape).setVisibility(View.GONE);
            }
        }

    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onUserLampState(String uid, String isMonthPay, String remainDays, String hadMonthPay) {
        isMonthPaid = ICoreManagerBase.getCore(LikeLampCore.class).isMonthPay();
        hadMonthPaid = ICoreManagerBase.getCore(LikeLampCore.class).hadMonthPay();
        if (!Logger2.isDebug()) {
            Logger2.debug(this, "[onUserLampState],uid=" + uid + ",isMonthPay=" + isMonthPay + ",remainDays" + remainDays + ",hadMonthPay" + hadMonthPay);
        }
        if (isMonthPay != null && isMonthPay.equals("1")) {
            if (remainDays != null && (Integer.valueOf(remainDays) <= 3)) {
                if (!UiUtils.isNormalMode()) {
                    if (PrefUtil.getDefault().getString(LoginUtil.getUid() + "first") == null) {//第一次提醒
                        PrefUtil.getDefault().putString(LoginUtil.getUid() + "first", "1");
                    }
                }
            }
        }
        // Set after both flags are assigned, so a menu click that sees it true also sees the fresh
        // flags.
        lampStateLoaded = true;
    }

    @Override
    public void onScreenModeChanged(boolean isLandscape) {
        this.isLandscape = isLandscape;
        Logger2.info(this, logTag + "onOrientationChanged==" + this.isLandscape);
        mobileLiveGiftCore.setReceiveGifts(isLandscape);
        updateExtendLayout(isLandscape);
        if (this.isLandscape) {
            if (giftButton != null && landscapeGiftLayoutParams != null)
                giftButton.setLayoutParams(landscapeGiftLayoutParams);
            mobileLiveGiftCore.clearGiftItems();
        } else {
            if (giftButton != null && normalGiftLayoutParams != null)
                giftButton.setLayoutParams(normalGiftLayoutParams);
        }


        if (streamLightController != null) {
            streamLightController.setExpanded(isLandscape);
        }
        if (giftEffectController != null) {
            giftEffectController.setLandscape(isLandscape);
        }
        if (fullServiceBroadcastController != null) {
            fullServiceBroadcastController.onOrientationChange(isLandscape);
        }
        if (hotBallController != null) {
            hotBallController.setCompactMode(isLandscape);
        }
        if (nobleComeInController != null) {
            nobleComeInController.onOrientationChanged(isLandscape);
        }

        if (webViewController != null) {
            webViewController.updateOrientation(isLandscape);
        }
        if (pluginCenterSmallController != null) {
            pluginCenterSmallController.onOrientationChange(isLandscape);
        }
    }
}

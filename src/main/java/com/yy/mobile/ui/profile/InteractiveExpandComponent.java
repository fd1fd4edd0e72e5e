/*
 * Builds and drives the button row shown over a live room in both portrait and landscape: share,
 * private chat with a long-press hot-words list, danmu toggle, rotate, lianmai, VR, slide menu, an
 * account strip, loss tips and a business sub-layout. onCreateView inflates one layout that holds
 * a portrait panel and a landscape panel, looks up every button, and wires twin buttons to shared
 * listeners. It also applies template flags and plugin settings. onOrientationChanged then flips
 * which panel and which twin of each button is visible. Methods tagged @CoreEvent receive
 * notifications from the core managers and update the same view fields, and several of them use
 * those fields without null checks, so they rely on onCreateView having run. Timed hiding of the
 * loss text and the tip popup runs through Runnables posted on the component's Handler and removed
 * in onDestroyView.
 */
package com.yy.mobile.ui.profile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.module.business.LiveBusinessViewBinder;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.chat.panel.SidebarSpeechApi;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.info.VideoViewerLossInfo;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.LiveShareModule;
import com.yy.mobile.ui.basicfunction.ScreenOrientation;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.chatemotion.ChatEmotionPopupComponent;
import com.yy.mobile.ui.chatemotion.HotWordsAdapter;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.lianmai.LianMainComponent;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.NoRepeatClickListener;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.FollowTipPopup;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiApplyRsInfo;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.plugincenter.PluginLivePropKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InteractiveExpandComponent extends Component {
    public static final String TAG = "InteractiveExpandComponent";
    /**
     * Account shown in the strip and copied to the clipboard. It is static, so every instance
     * shares it and it outlives a single view. Null means no strip, and leaveCurrentChannel sets
     * it back to null.
     */
    public static String playWithMcAccount = null;
    /**
     * Label placed before the account in the strip text and compared with fixed values in
     * isAppInstalled and showAddFriendDialog; leaveCurrentChannel resets it to empty.
     */
    public static String playWithMcAccountType = "";

    private View rootView = null;
    /**
     * Set by onOrientationChanged and read by nearly every visibility helper; it is false until
     * the first orientation callback and reset to false in onDestroyView.
     */
    private boolean isLandscape = false;
    /**
     * Whether the business sub-layout should be shown; it is taken from the profile core in
     * onResume and changed by showExpandBusinessLayout.
     */
    private boolean hasBusinessLayout = false;

    private View sharePortraitButton = null;
    private View shareLandscapeButton = null;
    private View privateChatPortraitButton = null;
    private View privateChatLandscapeButton = null;
    private ImageView danmuLandscapeButton = null;
    private View rotatePortraitButton = null;
    private View rotateLandscapeButton = null;
    private CircleImageView lianMaiPortraitButton = null;
    private CircleImageView lianMaiLandscapeButton = null;
    private CircleImageView vrPortraitButton = null;
    private CircleImageView vrLandscapeButton = null;
    private View slideMenuLandscapeButton = null;
    private View slideMenuPortraitButton = null;

    private ViewGroup rightLayoutPortrait = null;
    private ViewGroup rightLayoutLandscape = null;
    /**
     * Container of the pay button; updatePayOneLayout keeps it to the right of whichever expand
     * panel is visible.
     */
    private ViewGroup payOneContainer;

    /**
     * Business view supplied through the profile core; it is moved between the portrait and
     * landscape right layouts rather than duplicated.
     */
    private ViewGroup businessLayout = null;

    /**
     * Both panels live in the same inflated layout; onOrientationChanged and onChatInputSwitch
     * keep at most one of them visible.
     */
    private View interactiveExpandPortrait = null;
    private View interactiveExpandLandscape = null;

    private IProfileBasicCore profileBasicCore = null;

    private LiveShareModule shareModule;

    private static final String LEAK_NETWORK_STATE_KEY = "tag_show_leak_network_text";
    /**
     * Saved into and restored from the instance state under LEAK_NETWORK_STATE_KEY, and set back
     * to 0 by resetLossState.
     */
    private int lossState = 0;
    private View leakNetworkIcon;
    private TextView leakNetworkText;

    // 连麦
    private LianMaiAuthExInfo lianMaiAuthInfo = null;

    /**
     * Number of loss tips granted since the view was created. allowLossTip caps it at 3, and only
     * onDestroyView resets it, so joining another channel does not lift the cap.
     */
    private int lossTipCount = 0;

    private IBasicFunctionCore basicFunctionCore;

    private ImageView slideMenuRedDotPortrait;
    private ImageView slideMenuRedDotLandscape;
    /**
     * Mirrors whether the media core reports the camera as opened; it decides whether any VR
     * button is shown.
     */
    private boolean isVrMotionEnabled = false;
    /**
     * Mirrors the media core's VR sensor flag; it picks the open or closed drawable for the VR
     * button.
     */
    private boolean isVrTouchEnabled = false;
    private TextView playWithMcTextPortrait;
    private TextView playWithMcTextLandscape;
    /**
     * Created once by initHotWordsPopup and reused for every long press, with hotWordsView as its
     * content.
     */
    private PopupWindow hotWordsPopup;
    private View hotWordsView;
    private HotWordsAdapter hotWordsAdapter;
    private TextView hotWordsLoadingText;
    private ListView hotWordsList;
    private static final int STATE_NONE = 0;
    private static final int STATE_PORTRAIT = 1;
    private static final int STATE_LANDSCAPE = 2;
    /**
     * Rotate, danmu, swipe and teardown all collapse or show the sidebar through this one
     * controller.
     */
    private SidebarController sidebarController = new SidebarController();


    /**
     * Sets an empty argument Bundle, so getArguments() returns a non-null Bundle for this
     * component.
     */
    public static InteractiveExpandComponent newInstance() {
        InteractiveExpandComponent component = new InteractiveExpandComponent();
        component.setArguments(new Bundle());
        return component;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for the share-tip runnable and onCreateView, which read the field directly;
        // getBasicFunctionCore loads it again if it is still null.
        this.basicFunctionCore = ICoreManagerBase.getCore(IBasicFunctionCore.class);

        profileBasicCore = ICoreManagerBase.getCore(IProfileBasicCore.class);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only lossState is saved; onCreateView reads it back when a saved state is present.
        outState.putInt(LEAK_NETWORK_STATE_KEY, lossState);
    }

    private View.OnClickListener rotateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A forcedScreenMode of 2 blocks leaving
            // portrait, and 1 blocks leaving landscape. The sidebar collapses when going landscape
            // and is shown again when going portrait.
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                if (checkActivityValid() && forcedScreenMode != 2)
                    ScreenOrientation.setLandscape(getActivity());
                sidebarController.collapseSidebar();
            } else {
                if (checkActivityValid() && forcedScreenMode != 1)
                    ScreenOrientation.setPortrait(getActivity());
                sidebarController.setSidebarVisible(true);
            }
            // The rotate statistic is reported on every click, including clicks where the forced
            // mode stopped the rotation.
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTest(LoginUtil.getUid(), "51001", "0051");
        }
    };

    private View.OnClickListener playWithMcClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger2.info(TAG, "play with mc on click ");
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "53702", "0012");
            // Copies the account again and shows the add-friend or notice dialog, the same path
            // onActivityCreated takes on entry.
            copyAccountAndShare();
        }
    };

    private View.OnClickListener vrClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // No local state changes here; the media video clients decide what a VR click does.
            ICoreManagerBase.notifyClients(IMediaVideoBasicClient.class, "onClickVrSensor");
        }
    };

    private View.OnClickListener lianMaiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // There are three outcomes: a login dialog when logged out, a no-permission dialog
            // when auth info is present without permission, and otherwise a LianMainComponent
            // added with no container. A null lianMaiAuthInfo falls through to the last branch.
            try {
                if (!isLogined()) {
                    if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                    }
                } else if (null != lianMaiAuthInfo && !lianMaiAuthInfo.hasPermission) {
                    // 未获取连麦权限开通的
                    final DialogLinkManager dialogManager = new DialogLinkManager(getContext());
                    // Cancel only dismisses the dialog; OK opens the page given by
                    // NavigationUtilApi.toLianMaiFailed.
                    dialogManager.showOkCancelDialog(
                            getContext().getString(R.string.have_no_lianmai_permission), "查看原因", "关闭", true,
                            true, new DialogLinkManager.OkCancelDialogListener() {
                                @Override
                                public void onCancel() {
                                    dialogManager.dismiss();
                                }

                                @Override
                                public void onOk() {
                                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLianMaiFailed(getActivity());
                                }
                            });
                    CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "51306", "0013");
                } else {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    LianMainComponent lianMainComponent = LianMainComponent.newInstance();
                    fragmentTransaction.add(lianMainComponent, "LianMainComponent");
                    // commitAllowingStateLoss avoids the IllegalStateException a plain commit
                    // throws after the activity has saved its state. Other failures are caught
                    // below and only logged.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.error(this, "checkFragmentManager Exception " + e);
            }
            // Reported after whichever branch ran, with a property that depends on whether lianmai
            // is already on.
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn()) {
                CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "51029", "0004");
            } else {
                CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "51029", "0001");
            }
        }
    };

    private View.OnClickListener slideMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slide menu button opens the slide menu and reports.
            getBasicFunctionCore().showSlideFunctions();
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTest(LoginUtil.getUid(), "51001", "0053");
        }
    };

    private Runnable hideLeakNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the icon with INVISIBLE, which keeps its space in the layout, but removes the
            // text with GONE. A tap posts this after 1 s, and showAnchorLossTip posts it after 3
            // s.
            if (leakNetworkIcon != null) {
                leakNetworkIcon.setVisibility(View.INVISIBLE);
            }
            if (leakNetworkText != null) {
                leakNetworkText.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener leakNetworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkActivityValid()) {
                return;
            }

            // A tap acts only while the text is hidden, so repeated taps while it shows do not
            // restart the timer.
            if (leakNetworkText != null && leakNetworkText.getVisibility() != View.VISIBLE) {
                // 显示文本提示
                SpannableString netLossTx = new SpannableString(
                        getString(R.string.sty_video_publisher_loss));
                netLossTx.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, netLossTx.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                leakNetworkText.setText(netLossTx);
                leakNetworkText.setVisibility(View.VISIBLE);
                Handler handler = getHandler();
                if (handler != null) {
                    // Removing before posting leaves a single pending hide, so the text disappears
                    // 1 s after this tap even if an earlier hide was queued.
                    handler.removeCallbacks(hideLeakNetworkRunnable);
                    handler.postDelayed(hideLeakNetworkRunnable, 1000);
                }
            }
        }
    };

    /**
     * NoRepeatClickListener filters rapid repeats. The share itself is left to the room's LiveShareModule,
     * the IBasicFunctionClient that handles onRequestLiveShare.
     */
    private View.OnClickListener shareClickListener = new NoRepeatClickListener() {
        @Override
        public void onNoRepeatClick(View v) {
            Logger2.info(this, "[devuser] onLiveRoomShare trigger share");
            ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onRequestLiveShare");
        }
    };

    private View.OnClickListener privateChatClickListener = new NoRepeatClickListener() {
        @Override
        public void onNoRepeatClick(View v) {
            // The checks run in this order: sending blocked, whole channel muted for non-managers,
            // visitors muted for a guest, this user muted. The first match wins. Only when none
            // match does landscape open the emotion popup and portrait open the sidebar chat
            // input.
            if (checkActivityValid()) {
                if (LoginUtil.isLogined()) {
                    // When the send checker blocks sending, the click only logs. The
                    // statistic below is still reported.
                    if (!ICoreManagerBase.getCore(LiveSidebarApi.class).isSendBlocked()) {
                        IChannelLinkCore channelCore = ICoreManagerBase.getChannelLinkCore();
                        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();
                        if (channelInfo.disableAllText && !isChannelManager()) {
                            toast(getString(R.string.str_chat_chan_disable_text_tip));
                        } else if (channelCore.getChannelUserCore().isChannelGuest(channelInfo.topSid, channelInfo.subSid) && channelInfo.disableVisitorText) {
                            toast(getString(R.string.str_chat_visitor_disalbe_text_tip));
                        } else if (channelCore.getChannelUserCore().disableText) {
                            toast(getString(R.string.str_chat_usr_disable_text_tip));
                        } else if (isLandscape) {
                            // Clients are told the emotion component is showing before it is
                            // added, so they are notified even if the transaction below fails.
                            ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatEmotionComponentShow");

                            try {
                                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                ChatEmotionPopupComponent chatEmotionPopupComponent = ChatEmotionPopupComponent.newInstance();
                                fragmentTransaction.add(chatEmotionPopupComponent, "ChatEmotionComponent");
                                fragmentTransaction.commitAllowingStateLoss();
                            } catch (IllegalStateException e) {
                                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
                            } catch (Exception e) {
                                Logger2.error(this, "checkFragmentManager Exception " + e);
                            }
                        } else {
                            ICoreManagerBase.getCore(LiveSidebarApi.class).broadcastShowChatInput(true);
                        }
                    } else {
                        Logger2.info(this, "[devuser] business disable user chat");
                    }
                } else {
                    // Logged-out users get either the login page or a login dialog, depending on
                    // login page mode.
                    if (UiUtils.isLoginPageMode()) {
                        if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(LoginApi.class) != null)
                            CoreApiManager.getInstance().getApi(LoginApi.class).goToLogin(getActivity());
                    } else {
                        if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                        }
                    }

                }
            }
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty2(LoginUtil.getUid(), "51001", "0024");
        }
    };
    private View.OnClickListener danmuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isOpening holds the state before the toggle. For example, with danmu enabled the
            // toast reads str_danmu_closed, the manager is set to false and property 0001 is
            // reported.
            boolean isOpening = GiftDanmuManager.getInstance().isDanmuEnabled();
            toast(isOpening ? R.string.str_danmu_closed : R.string.str_danmu_opened);
            // When the manager has no danmu view attached, clients receive the new state through
            // switchShowDanmuStatus.
            if (GiftDanmuManager.getInstance().getDanmukuView() == null) {
                ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", !isOpening);
            }
            GiftDanmuManager.getInstance().setDanmuEnabled(!isOpening);
            updateDanmuIcon();
            String property = isOpening ? "0001" : "0002";
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "51038", property);

            // Every danmu toggle hides the sidebar.
            sidebarController.setSidebarVisible(false);
        }
    };

    private View.OnLongClickListener privateChatLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns true, so the long press is consumed and no click follows. It reports the top
            // channel id and current uid whatever the login state.
            if (isLogined()) {
                showHotWordsPopup(v);
            } else {
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                }
            }
            Property property = new Property();
            property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
            property.putString("key3", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentUid()));
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty3(LoginUtil.getUid(), "51012", "0003", property);
            return true;
        }
    };

    private AdapterView.OnItemClickListener hotWordsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes first. The chosen sentence is sent only when a SidebarSpeechApi
            // component with a speech API is found and the item's value is non-empty.
            dismissHotWordsPopup();
            if (null != getComponentRoot() && null != getComponentRoot().findComponent(SidebarSpeechApi.class)) {
                SidebarSpeechApi speechApi = getComponentRoot().findComponent(SidebarSpeechApi.class).getSpeechApi();
                if (null != speechApi) {
                    String sentence = hotWordsAdapter.getItemValue(position);
                    if (sentence != null && !sentence.isEmpty())
                        speechApi.sendSpeech(sentence);
                }

            }
            // Only items of view type 0 are reported.
            if (hotWordsAdapter.getItemViewType(position) == 0) {
                Property property = new Property();
                property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
                property.putString("key3", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentUid()));
                CoreFactory.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty3(LoginUtil.getUid(), "51012", "0004", property);
            }
        }
    };
    private Runnable showShareTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 180000 ms after view creation and does nothing if the activity is gone or the
            // fragment is not resumed at that moment.
            if (!checkActivityValid() || !isResumed()) {
                return;
            }

            // After a tip is shown, setSubChannelVisible(true) makes later onCreateView calls skip
            // scheduling, so no new tip is queued while that flag stays true.
            if (!basicFunctionCore.isSubChannelVisible() && ICoreManagerBase.getCore(ITouchCore.class) != null
                    && !ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
                if (isLandscape) {
                    showLandscapeTip("把精彩直播分享给朋友吧", rootView.findViewById(R.id.btn_share_landscape));
                } else {
                    showPortraitTip("把精彩直播分享给朋友吧", rootView.findViewById(R.id.btn_share_portrait));
                }
                basicFunctionCore.setSubChannelVisible(true);
            }
        }
    };

    private Runnable dismissTipRunnable = new Runnable() {
        @Override
        public void run() {
            dismissTip();
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // If inflation fails, the method returns early without finding or wiring any view.
        try {
            rootView = inflater.inflate(R.layout.fragment_interactive_expand, container, false);
        } catch (InflateException e) {
            Logger2.error(this, "InteractiveExpandComponent onCreateView()" + e);
            return rootView;
        } catch (OutOfMemoryError e) {
            Logger2.error(this, "InteractiveExpandComponent onCreateView()" + e);
            return rootView;
        }

        // lossState comes back only on recreation with saved state; otherwise it keeps its current
        // value.
        if (null != savedInstanceState) {
            lossState = savedInstanceState.getInt(LEAK_NETWORK_STATE_KEY);
        }

        sharePortraitButton = rootView.findViewById(R.id.btn_share_portrait);
        sharePortraitButton.setOnClickListener(shareClickListener);
        shareLandscapeButton = rootView.findViewById(R.id.btn_share_landscape);
        shareLandscapeButton.setOnClickListener(shareClickListener);
        // The share module is created for each view and detached in onDestroyView.
        shareModule = new LiveShareModule(getActivity());
        payOneContainer = (ViewGroup) rootView.findViewById(R.id.btn_pay_one);
        interactiveExpandPortrait = rootView.findViewById(R.id.interactive_expand_portrait);
        interactiveExpandLandscape = rootView.findViewById(R.id.interactive_expand_landscape);

        privateChatPortraitButton = rootView.findViewById(R.id.btn_private_chat_portrait);
        privateChatPortraitButton.setOnClickListener(privateChatClickListener);

        privateChatPortraitButton.setOnLongClickListener(privateChatLongClickListener);
        privateChatLandscapeButton = rootView.findViewById(R.id.btn_private_chat_landscape);
        privateChatLandscapeButton.setOnClickListener(privateChatClickListener);
        privateChatLandscapeButton.setOnLongClickListener(privateChatLongClickListener);

        danmuLandscapeButton = (ImageView) rootView.findViewById(R.id.btn_danmu_landscape);
        danmuLandscapeButton.setOnClickListener(danmuClickListener);
        // Sets the danmu icon from the manager's current state as soon as the button is found.
        updateDanmuIcon();
        rightLayoutPortrait = (ViewGroup) rootView.findViewById(R.id.right_layout_portrait);
        rightLayoutLandscape = (ViewGroup) rootView.findViewById(R.id.right_layout_landscape);
        rotatePortraitButton = rootView.findViewById(R.id.btn_rotate_portrait);
        rotatePortraitButton.setOnClickListener(rotateClickListener);
        rotateLandscapeButton = rootView.findViewById(R.id.btn_rotate_landscape);
        rotateLandscapeButton.setOnClickListener(rotateClickListener);
        lianMaiPortraitButton = (CircleImageView) rootView.findViewById(R.id.btn_lianmai_portrait);
        lianMaiLandscapeButton = (CircleImageView) rootView.findViewById(R.id.btn_lianmai_landscape);
        lianMaiPortraitButton.setOnClickListener(lianMaiClickListener);
        lianMaiLandscapeButton.setOnClickListener(lianMaiClickListener);
        vrPortraitButton = (CircleImageView) rootView.findViewById(R.id.btn_vr_portrait);
        vrLandscapeButton = (CircleImageView) rootView.findViewById(R.id.btn_vr_landscape);
        vrPortraitButton.setOnClickListener(vrClickListener);
        vrLandscapeButton.setOnClickListener(vrClickListener);
        slideMenuLandscapeButton = rootView.findViewById(R.id.btn_slide_menu_landscape);
        slideMenuPortraitButton = rootView.findViewById(R.id.btn_slide_menu_portrait);
        slideMenuLandscapeButton.setOnClickListener(slideMenuClickListener);
        slideMenuPortraitButton.setOnClickListener(slideMenuClickListener);
        leakNetworkIcon = rootView.findViewById(R.id.basic_live_leak_network_icon);
        leakNetworkIcon.setOnClickListener(leakNetworkClickListener);
        leakNetworkText = (TextView) rootView.findViewById(R.id.live_leak_network_text_tips);

        slideMenuRedDotPortrait = (ImageView) rootView.findViewById(R.id.img_slide_menu_red_dot_portrait);
        slideMenuRedDotLandscape = (ImageView) rootView.findViewById(R.id.img_slide_menu_red_dot_landscape);

        // Builds the popup now so long presses find it ready; later calls to initHotWordsPopup do
        // nothing.
        initHotWordsPopup();
        playWithMcTextPortrait = (TextView) rootView.findViewById(R.id.tv_play_with_mc_account_portical);
        playWithMcTextLandscape = (TextView) rootView.findViewById(R.id.tv_play_with_mc_account_landscape);
        playWithMcTextPortrait.setOnClickListener(playWithMcClickListener);
        playWithMcTextLandscape.setOnClickListener(playWithMcClickListener);

        Logger2.info(TAG, "is from play with mc : " + playWithMcAccountType + ":" + playWithMcAccount);
        // The strip shows only in the current orientation's twin. For example, type T and account
        // 123 render as T号：123  |  复制, while onOrientationChanged rebuilds it with single spaces
        // around the bar.
        if (playWithMcAccount != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                playWithMcTextPortrait.setVisibility(View.VISIBLE);
                playWithMcTextPortrait.setText(playWithMcAccountType + "号：" + playWithMcAccount + "  |  复制");
                playWithMcTextLandscape.setVisibility(View.GONE);
            } else {
                playWithMcTextLandscape.setVisibility(View.VISIBLE);
                playWithMcTextLandscape.setText(playWithMcAccountType + "号：" + playWithMcAccount + "  |  复制");
                playWithMcTextPortrait.setVisibility(View.GONE);
            }
        } else {
            playWithMcTextPortrait.setVisibility(View.GONE);
            playWithMcTextLandscape.setVisibility(View.GONE);
        }

        // The share tip is scheduled only when the sub-channel flag is false, the template does
        // not disable tips, and the ShareTips plugin property (default true) allows it. Any
        // Throwable from these lookups or the boolean cast is logged, and view creation continues.
        try {
            if (ICoreManagerBase.getCore(PluginConfigCore.class) != null) {
                boolean isShowPluginTips = (boolean) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.ShareTips.getKey(), true);
                if (!basicFunctionCore.isSubChannelVisible() && !TemplateSelector.getInstance().getTemplateHandler().isTipsDisabled() && isShowPluginTips) {
                    // 分享提示
                    getHandler().postDelayed(showShareTipRunnable, 180000L);
                }
            }
        } catch (Throwable e) {
            Logger2.printThrowable(this, e);
        }

        // Uses isLandscape as it stands at creation, which is false unless an orientation callback
        // already ran, so the portrait twin shows until onOrientationChanged runs.
        if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiEnabled() && !UiUtils.isLoginPageMode()) {
            lianMaiPortraitButton.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            lianMaiLandscapeButton.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
            if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn()) {
                lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
                lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
            }
        }
        // The cast requires the lianmai core to be a LianMaiCoreExt. The auth info read here is
        // what the lianmai click listener checks until onLianMaiSwitchChanged replaces it.
        lianMaiAuthInfo = ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).getLianMaiAuthInfo();
        // Template flags hide only the portrait share and rotate buttons, and applySwitchSet runs
        // afterwards, so its settings win.
        if (TemplateSelector.getInstance().getTemplateHandler().isShareHidden()) {
            sharePortraitButton.setVisibility(View.INVISIBLE);
        }
        if (TemplateSelector.getInstance().getTemplateHandler().isRotateHidden()) {
            rotatePortraitButton.setVisibility(View.GONE);
        }

        // Calls the same method the profile client event calls, so the VR buttons start from the
        // current camera state.
        showVRMotionWithTouchWrapper();

        applySwitchSet();

        if (rootView instanceof ViewGroup) {
            // The binder receives the whole root together with the pay button id.
            LiveBusinessViewBinder.bindBusinessView(getActivity(), R.id.btn_pay_one, (ViewGroup) rootView);
        }

        return rootView;
    }

    private void applySwitchSet() {
        // The property is read as a HashMap from a tag to a View visibility constant such as
        // View.GONE. A null or non-HashMap value leaves every view unchanged, and tags other than
        // ShareView and RotateView are ignored.
        PluginConfigCore pluginConfigCore = ICoreManagerBase.getCore(PluginConfigCore.class);
        Object obj = pluginConfigCore.getPluginProperty(PluginLivePropKey.InteractiveExpandSwitchSet.getKey(), null);
        if (null != obj) {
            if (obj instanceof HashMap) {
                for (String tag : ((Map<String, Integer>) obj).keySet()) {
                    int visibility = ((Map<String, Integer>) obj).get(tag);
                    switch (tag) {
                        case "ShareView":
                            sharePortraitButton.setVisibility(visibility);
                            shareLandscapeButton.setVisibility(visibility);
                            break;
                        case "RotateView":
                            rotatePortraitButton.setVisibility(visibility);
                            rightLayoutLandscape.setVisibility(visibility);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Entering with an account copies it at once and shows a dialog, without any click.
        if (playWithMcAccount != null) {
            copyAccountAndShare();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The business state is read again on every resume, so a layout provided while paused is
        // picked up. It is placed only by updateBusinessLayoutPosition or addExpandBusinessLayout.
        if (null != profileBasicCore) {
            hasBusinessLayout = profileBasicCore.isExpandBusinessShown();
            businessLayout = profileBasicCore.getExpandBusinessLayout();
        }
        if (ICoreManagerBase.getCore(LiveSidebarApi.class) != null) {
            ICoreManagerBase.getCore(LiveSidebarApi.class).requestQuickSpeech();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears listeners on the share, rotate, slide menu and private chat buttons, detaches the
        // share module, and tells the profile core to drop its business layout.
        if (null != sharePortraitButton) {
            sharePortraitButton.setOnClickListener(null);
        }
        if (null != shareLandscapeButton) {
            shareLandscapeButton.setOnClickListener(null);
        }
        if (null != shareModule) {
            shareModule.detach();
        }
        if (null != rotatePortraitButton) {
            rotatePortraitButton.setOnClickListener(null);
        }
        if (null != rotateLandscapeButton) {
            rotateLandscapeButton.setOnClickListener(null);
        }

        if (null != slideMenuPortraitButton) {
            slideMenuPortraitButton.setOnClickListener(null);
        }
        if (null != slideMenuLandscapeButton) {
            slideMenuLandscapeButton.setOnClickListener(null);
        }

        if (null != privateChatPortraitButton) {
            privateChatPortraitButton.setOnClickListener(null);
        }

        if (null != privateChatLandscapeButton) {
            privateChatLandscapeButton.setOnClickListener(null);
        }

        if (null != profileBasicCore) {
            profileBasicCore.clearExpandBusinessLayout();
        }

        // With these references null, updateBusinessLayoutPosition's null checks skip the layouts
        // until a new view finds them.
        businessLayout = null;

        rightLayoutPortrait = null;

        rightLayoutLandscape = null;

        resetLossState();

        dismissTip();

        // Pending hide and tip-dismiss callbacks are removed along with the tip itself.
        getHandler().removeCallbacks(hideLeakNetworkRunnable);
        getHandler().removeCallbacks(dismissTipRunnable);

        // The loss-tip cap, the orientation flag and sidebar visibility return to their starting
        // values for the next view.
        lossTipCount = 0;
        isLandscape = false;
        sidebarController.setSidebarVisible(true);
    }

    private void updatePayOneLayout() {
        // Anchors the pay container to the right of the visible expand panel; in landscape, for
        // example, the RIGHT_OF rule points at interactive_expand_landscape.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) payOneContainer.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, -1);
        lp.addRule(RelativeLayout.RIGHT_OF, isLandscape ? R.id.interactive_expand_landscape : R.id.interactive_expand_portrait);
        payOneContainer.setLayoutParams(lp);
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        // The field is set first because every helper below reads isLandscape.
        this.isLandscape = isLandscape;
        interactiveExpandPortrait.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        interactiveExpandLandscape.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        updatePayOneLayout();

        // Runs only when lianmai is enabled and login page mode is off; otherwise the buttons keep
        // whatever visibility they had.
        if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiEnabled() && !UiUtils.isLoginPageMode()) {
            lianMaiPortraitButton.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            lianMaiLandscapeButton.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        }

        if (playWithMcAccount != null) {
            if (isLandscape) {
                playWithMcTextLandscape.setVisibility(View.VISIBLE);
                playWithMcTextLandscape.setText(playWithMcAccountType + "号：" + playWithMcAccount + " | " + "复制");
                playWithMcTextPortrait.setVisibility(View.GONE);
            } else {
                playWithMcTextPortrait.setVisibility(View.VISIBLE);
                playWithMcTextPortrait.setText(playWithMcAccountType + "号：" + playWithMcAccount + " | " + "复制");
                playWithMcTextLandscape.setVisibility(View.GONE);
            }
        }
        // refreshVrButtons sets both drawable and visibility for the new orientation. The business
        // layout then moves to the matching right layout, and the red dot follows.
        refreshVrButtons();
        updateBusinessLayoutPosition();
        updateRedDot();
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoViewerLossNotifyInfo(VideoViewerLossInfo videoViewerLossInfo) {
        if (!checkActivityValid() && !isResumed() && !isVisible()) {
            return;
        }

        // The loss type is read from the params map: 1 shows the anchor tip, 2 the network tip,
        // and any other value shows nothing.
        int lossType = (int) videoViewerLossInfo.params.get(EncodeKeys.LossKeys.LOSS_TYPE);

        // No tip is shown when the touch core is missing or reports dismissed.
        if (ICoreManagerBase.getCore(ITouchCore.class) != null && !ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
            switch (lossType) {
                case 1:
                    showAnchorLossTip();
                    break;
                case 2:
                    showNetworkLossTip();
                    break;
            }
        }
    }

    /**
     * Counts as it grants. With lossTipCount at 0, 1 and 2 it returns true and raises the count to
     * 1, 2 and 3. The fourth call and every later one return false and leave the count unchanged.
     */
    private boolean allowLossTip() {
        if (lossTipCount >= 3) {
            return false;
        }

        lossTipCount++;

        return true;
    }

    private void showNetworkLossTip() {
        // The NetWorkLossTips property defaults to true. allowLossTip is checked last, so the
        // count rises only when the template and the property both allow the tip.
        boolean isShowTips = (boolean) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.NetWorkLossTips.getKey(), true);
        if (!TemplateSelector.getInstance().getTemplateHandler().isLossTipDisabled() && isShowTips && allowLossTip()) {
            // 显示文本提示
            SpannableString netLossTx = new SpannableString(
                    getString(R.string.str_video_viewer_loss));
            netLossTx.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, netLossTx.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The tip is anchored to the slide menu button of the current orientation, and the
            // statistic is reported whenever that button exists.
            if (isLandscape && slideMenuLandscapeButton != null) {
                showLandscapeTip(netLossTx.toString(), slideMenuLandscapeButton);
                reportLossStatistic();
            } else if (slideMenuPortraitButton != null) {
                showPortraitTip(netLossTx.toString(), slideMenuPortraitButton);
                reportLossStatistic();
            }
        }
    }

    private void showAnchorLossTip() {
        // A null icon returns before allowLossTip is called, so no count is used; a reached cap
        // returns with the same log line.
        if (leakNetworkIcon == null || !allowLossTip()) {
            Logger2.info(this, "on Anchor Loss : layout is null");
            return;
        }
        // The icon shows whenever a tip is allowed, but the text and the statistic also need the
        // text view.
        leakNetworkIcon.setVisibility(View.VISIBLE);

        if (leakNetworkText != null) {
            leakNetworkText.setVisibility(View.VISIBLE);
            SpannableString netLossTx = new SpannableString(
                    getString(R.string.sty_video_publisher_loss));
            netLossTx.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, netLossTx.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            leakNetworkText.setText(netLossTx);
            reportLossStatistic();
        }

        if (getHandler() != null) {
            getHandler().removeCallbacks(hideLeakNetworkRunnable);
            // Reschedules the hide to 3 s after this tip, replacing any earlier pending hide.
            getHandler().postDelayed(hideLeakNetworkRunnable, 3000);
        }
    }

    private void reportLossStatistic() {
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "51803", "0002");
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(final ChannelInfo channelInfo) {
        Logger2.info(TAG, "onJoinChannelSuccess");
        // Joining a channel clears the loss views and drops any forced orientation from the
        // previous room; the tip cap in lossTipCount is kept.
        resetLossState();
        forcedScreenMode = 0;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo currentChannelInfo) {
        Logger2.info(TAG, "onLeaveCurrentChannel");
        // Leaving clears the loss state, red dots, lianmai buttons, forced orientation and the
        // static account fields, so the account strip does not carry over to the next room.
        resetLossState();
        if (null!=slideMenuRedDotLandscape&&null!=slideMenuRedDotPortrait){
            slideMenuRedDotLandscape.setVisibility(View.GONE);
            slideMenuRedDotPortrait.setVisibility(View.GONE);
        }
        hideLianMaiButtons();
        forcedScreenMode = 0;
        playWithMcAccount = null;
        playWithMcAccountType = "";
        playWithMcTextLandscape.setVisibility(View.GONE);
        playWithMcTextPortrait.setVisibility(View.GONE);
    }

    private void resetLossState() {
        // Uses the same INVISIBLE icon and GONE text as hideLeakNetworkRunnable, and also cancels
        // any pending run of it.
        if (leakNetworkIcon != null) {
            leakNetworkIcon.setVisibility(View.INVISIBLE);
        }
        if (leakNetworkText != null) {
            leakNetworkText.setVisibility(View.GONE);
        }
        lossState = 0;
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideLeakNetworkRunnable);
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showVRMotionWithTouchWrapper() {
        // In login page mode nothing changes, and the VR buttons keep their visibility.
        if (!UiUtils.isLoginPageMode()) {
            isVrMotionEnabled = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isCameraOpened();
            vrPortraitButton.setVisibility(isVrMotionEnabled && !isLandscape ? View.VISIBLE : View.GONE);
            vrLandscapeButton.setVisibility(isVrMotionEnabled && isLandscape ? View.VISIBLE : View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void setVRMotionWithTouchWrapper() {
        // The sensor flag only changes drawables; visibility still depends on isVrMotionEnabled.
        isVrTouchEnabled = ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).isVrSensorEnabled();
        refreshVrButtons();
    }

    private void copyAccountAndShare() {
        // Copies the account under the label account, then picks the dialog by whether the app
        // matched to the account type is installed.
        ClipData clip = ClipData.newPlainText("account", playWithMcAccount);
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        if (isAppInstalled()) {
            showAddFriendDialog();
        } else {
            showCopiedNoticeDialog();
        }
    }

    /**
     * Scans the installed packages for the one fixed for each of the two type labels checked in
     * the loop and returns on the first match. Any other type, including the empty default,
     * returns false, which leads to showCopiedNoticeDialog.
     */
    private boolean isAppInstalled() {
        boolean res = false;
        PackageManager packageManager = getContext().getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (playWithMcAccountType.equals("微信")) {
                    if (packageName.equals("com.tencent.mm"))
                        return true;
                } else if (playWithMcAccountType.equals("QQ")) {
                    if (packageName.equals("com.tencent.mobileqq"))
                        return true;
                }
            }
        }
        return res;
    }

    private void showCopiedNoticeDialog() {
        // Reports its statistic when shown; the single button only closes the dialog.
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "53702", "0011");
        final DialogLinkManager dialogLinkManager = new DialogLinkManager(getContext());
        dialogLinkManager.showOkDialog("主播" + playWithMcAccountType + "号" + playWithMcAccount + "已复制，请尽快去" + playWithMcAccountType + "添加好友，以便让主播带你上分", "我知道了", true, true, new DialogLinkManager.OkDialogListener() {
            @Override
            public void onOk() {
                dialogLinkManager.dismiss();
            }
        });
    }

    private void showAddFriendDialog() {
        final DialogLinkManager dialogLinkManager = new DialogLinkManager(getContext());
        // OK launches the launcher activity of the app chosen by the type label. Any label other
        // than the one tested in the if falls to the else branch's package.
        dialogLinkManager.showOkCancelDialogWithOption("主播" + playWithMcAccountType + "号" + playWithMcAccount + "已复制，请尽快去" + playWithMcAccountType + "添加好友，以便让主播带你上分", "去添加", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onOk() {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisticAbTestWithProperty(LoginUtil.getUid(), "53702", "0010");
                ComponentName cn;
                Intent intent = new Intent();
                if (playWithMcAccountType.equals("QQ")) {
                    cn = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
                } else {
                    cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                }

                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of this
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                startActivity(intent);
                dialogLinkManager.dismiss();
            }

            @Override
            public void onCancel() {
                dialogLinkManager.dismiss();
            }
        }, true);
    }

    private void refreshVrButtons() {
        // Only the button for the current orientation gets a new drawable; the other twin is
        // refreshed when onOrientationChanged calls this again. Visibility is recomputed for both.
        if (!UiUtils.isLoginPageMode()) {
            if (isVrMotionEnabled) {
                if (isLandscape) {
                    if (isVrTouchEnabled) {
                        vrLandscapeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_basic_vr_open_selector));
                    } else {
                        vrLandscapeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_basic_vr_close_selector));
                    }
                } else {
                    if (isVrTouchEnabled) {
                        vrPortraitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_basic_vr_open_selector));
                    } else {
                        vrPortraitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_basic_vr_close_selector));
                    }
                }
            }
            vrPortraitButton.setVisibility(isVrMotionEnabled && !isLandscape ? View.VISIBLE : View.GONE);
            vrLandscapeButton.setVisibility(isVrMotionEnabled && isLandscape ? View.VISIBLE : View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean isShow, LianMaiAuthExInfo ex) {
        Logger2.info(this, "onLianMaiSwitchChanged  isShow = " + isShow + "  lianMaiAuthExInfo.result = " + (ex != null ? ex.result : null));
        // 根据开关，控制连麦入口显示与否
        if (isShow && ex != null) {
            showLianMaiButtons();
            showLianMaiSwitchToast(true);
        } else {
            hideLianMaiButtons();
            showLianMaiSwitchToast(false);
        }
        this.lianMaiAuthInfo = ex;
    }

    private void showLianMaiSwitchToast(boolean isOpen) {
        // Toasts only when lianmai is not disabled for the anchor and the extended core reports
        // the switch enabled.
        if (!ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiDisabledForAnchor() && ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiSwitchEnabled()) {
            if (isOpen) {
                toast(R.string.anchor_lianmai_open);
            } else {
                toast(R.string.anchor_lianmai_close);
            }
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onSwitchSlideRedDot(boolean isVisable) {
        // Both dots must have been found and the activity must be valid; otherwise the event is
        // dropped.
        if (null == slideMenuRedDotPortrait || null == slideMenuRedDotLandscape || !checkActivityValid()) {
            return;
        }
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. The dot for the other orientation
        // is always hidden, and the current one follows isVisable.
        if (1 == getResources().getConfiguration().orientation) {
            slideMenuRedDotLandscape.setVisibility(View.GONE);
            if (isVisable) {
                slideMenuRedDotPortrait.setVisibility(View.VISIBLE);
            } else {
                slideMenuRedDotPortrait.setVisibility(View.GONE);
            }
        } else {
            slideMenuRedDotPortrait.setVisibility(View.GONE);
            if (isVisable) {
                slideMenuRedDotLandscape.setVisibility(View.VISIBLE);
            } else {
                slideMenuRedDotLandscape.setVisibility(View.GONE);
            }
        }
    }

    private void updateRedDot() {
        // A red dot is shown when the basic function core holds at least one tag. With no tags the
        // method returns without hiding either dot.
        if (!checkActivityValid() || (null == getBasicFunctionCore().getTags() || getBasicFunctionCore().getTags().size() <= 0)) {
            return;
        }
        if (1 == getResources().getConfiguration().orientation) {
            slideMenuRedDotLandscape.setVisibility(View.GONE);
            slideMenuRedDotPortrait.setVisibility(View.VISIBLE);
        } else {
            slideMenuRedDotLandscape.setVisibility(View.VISIBLE);
            slideMenuRedDotPortrait.setVisibility(View.GONE);
        }


    }

    private void updateBusinessLayoutPosition() {
        // The same view is removed from one right layout before being added to the other, because
        // a View that already has a parent cannot be added again. removeView on a layout that does
        // not hold it changes nothing.
        if (hasBusinessLayout) {
            if (isLandscape) {
                if (null != businessLayout) {
                    rightLayoutPortrait.removeView(businessLayout);
                    rightLayoutLandscape.addView(businessLayout);
                }
            } else {
                if (null != businessLayout) {
                    rightLayoutLandscape.removeView(businessLayout);
                    rightLayoutPortrait.addView(businessLayout);
                }
            }
        }

        // Each right layout is visible only when a business layout is wanted and the orientation
        // matches. For example, hasBusinessLayout true in landscape shows rightLayoutLandscape and
        // hides rightLayoutPortrait.
        if (rightLayoutPortrait != null && rightLayoutLandscape != null && !UiUtils.isLoginPageMode()) {
            rightLayoutPortrait.setVisibility(hasBusinessLayout && !isLandscape ? View.VISIBLE : View.GONE);
            rightLayoutLandscape.setVisibility(hasBusinessLayout && isLandscape ? View.VISIBLE : View.GONE);
        }
    }

    private void updateDanmuIcon() {
        // Shows the open drawable when danmu is enabled and the closed one otherwise; called at
        // view creation and after each toggle.
        boolean isOpening = GiftDanmuManager.getInstance().isDanmuEnabled();
        danmuLandscapeButton.setImageResource(isOpening ? R.drawable.btn_basic_danmu_open_selector : R.drawable.btn_basic_danmu_close_selector);
    }

    private boolean isChannelManager() {
        // Returns isChannelMA for the current top and sub channel ids; the private chat listener
        // uses it to let such users through when all text is disabled.
        IChannelLinkCore channelCore = ICoreManagerBase.getChannelLinkCore();

        long topSid = channelCore.getChannelInfo().topSid;
        long subSid = channelCore.getChannelInfo().subSid;

        return ICoreManagerBase.getChannelLinkCore().getChannelUserCore().isChannelMA(topSid, subSid);
    }

    /**
     * Computes a view's screen rectangle from getLocationOnScreen plus its size. For example,
     * location (40, 900) with width 100 and height 120 gives left 40, top 900, right 140, bottom
     * 1020.
     */
    private static Rect getViewScreenRect(View v) {
        Rect outRect = null;
        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
            outRect = new Rect();
            outRect.left = location[0];
            outRect.top = location[1];
            outRect.right = outRect.left + v.getWidth();
            outRect.bottom = outRect.top + v.getHeight();

        } catch (NullPointerException e) {
            // 无法取得位置时返回 null
        }
        return outRect;
    }

    public void initHotWordsPopup() {
        // Builds the popup once; later calls, including the one in showHotWordsPopup, return at
        // once. The animation style is picked from isLandscape at build time and is not changed
        // afterwards.
        if (hotWordsPopup == null) {
            hotWordsView = getActivity().getLayoutInflater().inflate(R.layout.hot_words_list, null);
            hotWordsLoadingText = (TextView) hotWordsView.findViewById(R.id.hot_words_list_loading);
            hotWordsList = (ListView) hotWordsView.findViewById(R.id.lv_hot_words_list);
            hotWordsAdapter = new HotWordsAdapter(getActivity());
            hotWordsList.setAdapter(hotWordsAdapter);
            hotWordsList.setOnItemClickListener(hotWordsItemClickListener);
            hotWordsPopup = new PopupWindow(getActivity());
            hotWordsPopup.setContentView(hotWordsView);
            // A background drawable is set so that touches outside the popup can dismiss it.
            hotWordsPopup.setBackgroundDrawable(new BitmapDrawable());
            hotWordsPopup.setOutsideTouchable(true);
            hotWordsPopup.setFocusable(true);
            if (isLandscape)
                hotWordsPopup.setAnimationStyle(R.style.left_popup_menu_animation);
            else
                hotWordsPopup.setAnimationStyle(R.style.left_bottom_popup_scale_menu_animation);
            hotWordsPopup.setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_width));
            hotWordsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                }
            });
        }
    }

    public void showHotWordsPopup(View view) {
        initHotWordsPopup();
        Rect rect = getViewScreenRect(view);

        // Nothing is shown if the anchor's screen rectangle cannot be read.
        if (rect != null) {
            // Portrait uses x = rect.left minus hot_words_list_left. Since rect.height() equals
            // view.getHeight(), y is the view height plus hot_words_list_bottom, measured up from
            // the bottom under BOTTOM|LEFT gravity; height 120 and a bottom of 30 give y 150.
            int hotWordsX = rect.left - getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_left);
            int hotWordsY = (view.getHeight() + rect.height()) / 2
                    + getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_bottom);
            // Landscape places the popup right of the anchor, with x = rect.right plus
            // hot_words_list_left_landscape. y is the converted display height minus
            // hot_words_list_bottom_landscape, measured from the top left because NO_GRAVITY is
            // used.
            if (isLandscape) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                hotWordsX = rect.right + getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_left_landscape);
                hotWordsY = (int) DensityUtil.dip2px(dm.heightPixels, getContext())
                        - getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_bottom_landscape);

                // Background and height are set on every show because one popup serves both
                // orientations.
                hotWordsView.setBackgroundResource(R.drawable.landscape_hot_words_list_bkg);
                hotWordsPopup.setHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_height_landscape));
                hotWordsPopup.showAtLocation(view, Gravity.NO_GRAVITY, hotWordsX, hotWordsY);
            } else {
                hotWordsView.setBackgroundResource(R.drawable.hot_words_list_bkg);
                hotWordsPopup.setHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.hot_words_list_height));
                hotWordsPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, hotWordsX, hotWordsY);
            }

        }
    }

    private void dismissHotWordsPopup() {
        if (hotWordsPopup != null && hotWordsPopup.isShowing()) {
            hotWordsPopup.dismiss();
        }
    }

    private void showHotWords(List<String> speeches) {
        // A list that StringUtils reports non-empty fills the adapter and hides the loading text.
        // An empty one shows the loading text instead and leaves the adapter's previous data in
        // place.
        if (!StringUtils.isEmpty(speeches) && speeches.size() > 0) {
            hotWordsLoadingText.setVisibility(View.GONE);
            hotWordsList.setVisibility(View.VISIBLE);
            hotWordsAdapter.setData(speeches);
        } else {
            hotWordsLoadingText.setVisibility(View.VISIBLE);
            hotWordsList.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onGetSpeechList(List<PanelEntry> entryList) {
        if (!checkActivityValid()) {
            return;
        }
        // Only the words of the first panel entry are shown; other entries are ignored.
        if (!StringUtils.isEmpty(entryList)) {
            showHotWords(entryList.get(0).words);
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showExpandBusinessLayout(boolean isVisible) {
        if (!checkActivityValid())
            return;
        // Only the flag changes here; placement waits for addExpandBusinessLayout or the next
        // orientation change.
        hasBusinessLayout = isVisible;
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void addExpandBusinessLayout(ViewGroup viewGroup) {
        // When hasBusinessLayout is false, the new view is neither stored nor added. Otherwise it
        // replaces the old business view in the right layout for the current orientation, and that
        // layout is shown.
        if (!UiUtils.isLoginPageMode()) {

            if (hasBusinessLayout) {
                if (isLandscape) {
                    if (null != businessLayout) {
                        rightLayoutLandscape.removeView(businessLayout);
                    }
                    businessLayout = viewGroup;

                    rightLayoutLandscape.addView(businessLayout);
                } else {
                    if (null != businessLayout) {
                        rightLayoutPortrait.removeView(businessLayout);
                    }
                    businessLayout = viewGroup;
                    rightLayoutPortrait.addView(businessLayout);
                }
                rightLayoutPortrait.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
                rightLayoutLandscape.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IProfileBasicClient.class)
    public void showPrivateChatFragment(long uid) {
        // AbstractPrivateChatComponent.isChatDismissed acts as a shared guard: once it is true,
        // later events return here until it is set back to false.
        if (getComponentRoot() == null || AbstractPrivateChatComponent.isChatDismissed) {
            return;
        }

        AbstractPrivateChatComponent.isChatDismissed = true;
        PrivateChatComponent privateChatComponent = (PrivateChatComponent) (getComponentRoot()
                .getPopupComponent(PrivateChatComponent.class));
        // The component from the root is initialised with the last private message and the uid,
        // and shown only if it is not already added.
        if (!privateChatComponent.isAdded()) {
            privateChatComponent.initData(ICoreManagerBase.getCore(PrivateChatCore.class).getLastMessage(), uid);
            privateChatComponent.show(getFragmentManager(), "AbstractPrivateChatComponent");
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isShow) {
        // While the chat input shows, the current panel hides. When the input closes, the panel
        // matching isLandscape returns and the other is hidden.
        if (isShow) {
            if (isLandscape) {
                interactiveExpandLandscape.setVisibility(View.GONE);
            } else {
                interactiveExpandPortrait.setVisibility(View.GONE);
            }
        } else {
            if (isLandscape) {
                interactiveExpandLandscape.setVisibility(View.VISIBLE);
                interactiveExpandPortrait.setVisibility(View.GONE);
            } else {
                interactiveExpandPortrait.setVisibility(View.VISIBLE);
                interactiveExpandLandscape.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onCancelLianMai() {
        // Cancel, timeout, and an invite addressed to the current uid all reset both lianmai
        // buttons to the idle drawable.
        lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
        lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiAppRsp(boolean success, LianMaiApplyRsInfo lianMaiApplyRsInfo) {
        // The log line reads lianMaiApplyRsInfo.result, so the info must be non-null even on
        // success.
        Logger2.info(TAG, "onLianMaiAppRsp : success=" + success + ", lianMaiApplyRsInfo.result=" + lianMaiApplyRsInfo.result);

        if (success) {
            lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
            lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
        } else {
            // Failure codes -1, 2 and 1 each pick their own string resource; any other code, such
            // as 5, shows lianmai_failed followed by the code.
            if(lianMaiApplyRsInfo.result==-1){
                Toast.makeText(getContext(), getString(R.string.lianmai_timeout), Toast.LENGTH_LONG).show();
            }else if(lianMaiApplyRsInfo.result==2){
                Toast.makeText(getContext(), getString(R.string.lianmai_auth_arg_errot), Toast.LENGTH_LONG).show();
            }else if(lianMaiApplyRsInfo.result==1){
                Toast.makeText(getContext(), getString(R.string.lianmai_auth_error), Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getContext(), getString(R.string.lianmai_failed)+", 返回码:"+lianMaiApplyRsInfo.result, Toast.LENGTH_LONG).show();
            }
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteLianMai(long uid, long topSid, long subSid, long inviterUid) {
        if (ICoreManagerBase.getChannelLinkCore().getCurrentUid() == uid) {
            lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
            lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiTimeout() {
        lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
        lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
    }

    private void showLianMaiButtons() {
        // Returns without change when the template disables tips or in login page mode. Otherwise
        // both twins become visible, with the drawable picked from isLianMaiOn.
        if (TemplateSelector.getInstance().getTemplateHandler().isTipsDisabled() || UiUtils.isLoginPageMode()) {
            return;
        }

        lianMaiLandscapeButton.setVisibility(View.VISIBLE);
        lianMaiPortraitButton.setVisibility(View.VISIBLE);

        if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn()) {
            lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
            lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmaiing_selector);
        } else {
            lianMaiPortraitButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
            lianMaiLandscapeButton.setBackgroundResource(R.drawable.btn_basic_lianmai_selector);
        }
    }

    private void hideLianMaiButtons() {
        lianMaiLandscapeButton.setVisibility(View.GONE);
        lianMaiPortraitButton.setVisibility(View.GONE);
    }

    public IBasicFunctionCore getBasicFunctionCore() {
        // Returns the cached core, loading it first when the field is still null.
        if (null == this.basicFunctionCore) {
            this.basicFunctionCore = ICoreManagerBase.getCore(IBasicFunctionCore.class);
        }
        return basicFunctionCore;
    }

    /**
     * Only one tip popup exists at a time: the show methods dismiss a showing one before creating
     * the next, and dismissTip clears the reference.
     */
    private FollowTipPopup tipPopup;

    private void showPortraitTip(String tips, View view) {
        if (!checkActivityValid() || !isResumed()) {
            return;
        }

        // The first branch is empty, so a null or hidden popup is simply replaced by the new one
        // below.
        if (tipPopup == null || !tipPopup.isShowing()) {
        } else {
            tipPopup.dismiss();
            tipPopup = null;
        }
        // The old dismiss callback is removed so the new tip gets its full 3000 ms.
        getHandler().removeCallbacks(dismissTipRunnable);

        tipPopup = new FollowTipPopup(getActivity(), tips, 2);
        tipPopup.setTipText(tips);
        // The x offset moves the popup 5 dp left. The y offset of minus (measured height + arrow
        // height) lifts it from below the anchor to one arrow height above the anchor's top;
        // height 60 and arrow 12 give -72.
        tipPopup.showAsDropDown(view, -(int) DensityUtil.dip2px(5.0F, getActivity()), -(view.getMeasuredHeight() + tipPopup.getArrowHeight()));

        getHandler().postDelayed(dismissTipRunnable, 3000);
    }

    private void showLandscapeTip(String tips, View view) {
        if (!checkActivityValid() || !isResumed()) {
            return;
        }

        if (tipPopup == null || !tipPopup.isShowing()) {
        } else {
            tipPopup.dismiss();
            tipPopup = null;
        }
        getHandler().removeCallbacks(dismissTipRunnable);

        tipPopup = new FollowTipPopup(getActivity(), tips, 3);
        tipPopup.setTipText(tips);

        // An x offset of the anchor's width and a y offset of minus its height put the popup's
        // top-left corner at the anchor's top-right corner.
        tipPopup.showAsDropDown(view, view.getMeasuredWidth(), -view.getMeasuredHeight());

        getHandler().postDelayed(dismissTipRunnable, 3000);
    }

    private void dismissTip() {
        if (tipPopup == null) {
            return;
        }

        if (tipPopup.isShowing()) {
            tipPopup.dismiss();
        }

        tipPopup = null;
    }

    /**
     * 0 means no forced orientation. Only onForceSwitchScreenOrientation sets another value, and
     * channel join and leave reset it to 0.
     */
    private int forcedScreenMode = 0;

    @CoreEvent(coreClientClass = ILiveComponentClient.class)
    public void onForceSwitchScreenOrientation(int contextId, int screenMode) {
        Logger2.info(this, "[onForceSwitchScreenOrientation] context=" + contextId + ", forceScreenMode=" + screenMode);
        // Events for another context id are ignored. The mode is stored even when the activity is
        // not valid, so it still limits the rotate button later. Mode 1 moves portrait to
        // landscape and mode 2 moves landscape to portrait.
        if (contextId == getContextId()) {
            forcedScreenMode = screenMode;
            if (checkActivityValid()) {
                if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                    if (screenMode == 1)
                        ScreenOrientation.setLandscape(getActivity());
                } else {
                    if (screenMode == 2)
                        ScreenOrientation.setPortrait(getActivity());
                }
                Logger2.info(this, "[onForceSwitchScreenOrientation] call sucess context=" + contextId + ", forceScreenMode=" + screenMode);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> list, long oldTopUid, long newTopUid, boolean changeTop) {
        Logger2.info(TAG, "updateCurrentChannelMicQueue : micList=" + list + " , oldTopUid=" + oldTopUid + " , newTopUid=" + newTopUid + " , changeTop=" + changeTop);
        // Acts only when the queue's top uid changes from 0 to a non-zero value, for example 0 to
        // 12345. Lianmai is then turned on for the current mobile live channel unless it is
        // disabled for the anchor.
        if (oldTopUid == 0 && newTopUid != 0) {
            ChannelInfo channelInfo = ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentChannelInfo();
            if (channelInfo != null && !ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiDisabledForAnchor()) {
                ICoreManagerBase.getCore(ILianMaiCore.class).setLianMai(true, channelInfo.topSid, channelInfo.subSid);
            }
        }
    }

    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeLandScape(String type) {
        // Any landscape swipe, whatever its type, hides the sidebar.
        sidebarController.setSidebarVisible(false);
    }
}

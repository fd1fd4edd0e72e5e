/*
 * Shows a centred popup card for one anchor, chosen by uid, with the profile view, follow and
 * unfollow, report and block, private chat, daily sign-in, impression labels and channel admin
 * actions such as muting, the mic queue and role changes. The newInstance factories put the uid
 * and display flags into the arguments, and onCreate reads them back, preferring saved state when
 * present. onCreateView builds the views, wires every click handler and sends the first queries.
 * Replies then arrive in the @CoreEvent methods, which update shared fields such as isFollowed,
 * inBlackList, signHolder and isAdminChanging and refresh the views. onDestroyView releases the
 * user view, disposes the noble event subscription, turns knight badges off and forwards any held
 * task tip.
 */
package com.yy.mobile.ui.anchorInfoCard;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.anchorInfoCard.userview.UserInfoView2;
import com.yy.mobile.ui.anchortag.AnchorImpressionComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicfunction.report.ReportModule;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.subscribeNotify.SubscribedNotify;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.social.statistic.SocialHiidoReport;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.anchortag.IAnchorTagClient;
import com.garvato.core.anchortag.IAnchorTagCore;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.artist.IsSignin2EntValue;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.im.IImCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.event.NobleEvent;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.report.IReportCore;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.HiidoStatisticExt;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.truelove.TrueLoveInfo;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorInfoCardPopupComponent extends BasePopupComponent {


    /**
     * Built in onCreateView by UserInfoViewFactory. Both onDestroyView and dismiss release it and
     * set it to null, and each checks for null first, so whichever runs second does nothing.
     */
    private UserInfoView2 userInfoView;

    /**
     * Fetched in onCreate. It answers the owner and manager checks, the forbidden-uid list, the
     * mic uids and the current channel ids, and it sends the mute, mic and role requests.
     */
    private IChannelLinkCore channelCore;
    private AnchorLabelAdapter labelAdapter;
    /**
     * Assigned near the end of onCreateView, after the click listeners that use it are registered.
     * Those listeners only run on later clicks, and the same holds for showReportMenu and
     * confirmUnsubscribe.
     */
    private DialogLinkManager dialogManager;

    /**
     * Created in onCreate only when isViewAttached returns true. onDestroy detaches it and sets it
     * to null. The report menu uses it for the screenshot report whenever skipForbidCheck is
     * false.
     */
    private ReportModule reportHelper;
    private Button addLabelButton;
    private TextView forbidSpeechText;
    private RecyclerView labelRecyclerView;

    /**
     * onChangeVPSuccess reads this to pick its toast. The mark-yellow items set it before sending
     * the role request, while the admin confirm dialogs set it after sending.
     */
    private boolean isAdminChanging; // 最近一次身份变更是否为提升
    /**
     * Set on every click of report by a logged-in user. onIsInBlackListRes clears it only when a
     * matching successful reply arrives.
     */
    private boolean awaitingBlackListCheck; // 点击举报后等待黑名单状态查询结果
    /**
     * Decides the block button label and action in showReportMenu. It is set from the query reply,
     * from a successful block notify and from a successful batch removal. onUnSubscribeResult also
     * reads it to skip the unfollow toast that follows a block.
     */
    private boolean inBlackList;

    /**
     * Holds the sequence number of the last remove-from-blacklist request, taken from
     * nextRequestSeq just before sending. onImDelBlackListBatchRes ignores replies whose seq
     * differs. It starts at 0 before any request.
     */
    private int blackListRequestSeq;

    /**
     * Fragment tag for TreasureNewMainEntrance, so repeated calls to openNewTreasureWeb find and
     * reuse the fragment already added.
     */
    private final String trueLoveTag = "truelove_tag";

    /**
     * Used as the log tag when building report JSON or reading labels throws JSONException.
     */
    public static final String COMPONENT_TAG = "ANCHORINFOCARD_COMPENENT";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;


    /**
     * The uid whose card is shown. Every query, click action and callback filter in this class
     * compares against it.
     */
    private long anchorUid = 0;
    private String anchorIconUrl = "";
    /**
     * Decides whether the follow row subscribes or asks to unsubscribe. It is saved in instance
     * state and is not an argument, so a fresh card starts at false until a follow-state reply
     * sets it.
     */
    private boolean isFollowed = false;

    private boolean isLandscape = false;
    /**
     * True between onPause and onResume. The subscribe result callbacks check it and show no
     * toasts while it is true.
     */
    private boolean isPaused = false;

    private boolean hasDimBehind = false;// 半透明背景
    private boolean isTreasureLove = false;
    private boolean hidePrivateChat = false;
    /**
     * Set only through setSkipForbidCheck and not written to saved state, so a recreated card sees
     * false. When true, it hides the mute entry and makes report call openLiveReport instead of
     * the screenshot upload.
     */
    private boolean skipForbidCheck = false;

    /**
     * Statistics property whose key1 holds the current top channel id. It is set in onCreateView
     * and again in onJoinChannelSuccess, and it is attached to the card's click reports.
     */
    public final Property statProperty = new Property();

    /**
     * Portrait card. isTreasureLove and the hide-chat key are never put, so onCreate reads both as
     * false.
     */
    public static AnchorInfoCardPopupComponent newInstance(long uid, String iconUrl, boolean hasDimBehind) {
        AnchorInfoCardPopupComponent component = new AnchorInfoCardPopupComponent();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("iconUrl", iconUrl);
        data.putBoolean("islandscape", false);
        data.putBoolean("hasDimBehind", hasDimBehind);
        component.setArguments(data);
        return component;
    }

    /**
     * @param hasDimBehind 半透明背景
     */
    public static AnchorInfoCardPopupComponent newInstanceTreasureLove(long uid, String iconUrl, boolean hasDimBehind, boolean isTreasureLove) {
        // Same bundle as newInstance plus isTreasureLove. In onCreateView that flag calls
        // enableTrueLove before binding and disables the follow control.
        AnchorInfoCardPopupComponent component = new AnchorInfoCardPopupComponent();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("iconUrl", iconUrl);
        data.putBoolean("islandscape", false);
        data.putBoolean("isTreasureLove", isTreasureLove);
        data.putBoolean("hasDimBehind", hasDimBehind);
        component.setArguments(data);
        return component;
    }

    /**
     * hasDimBehind is not put here, so onCreate reads false and onCreateDialog clears the dim
     * flag.
     */
    public static AnchorInfoCardPopupComponent newInstanceLandscape(long uid, boolean isLandscape, String iconUrl) {
        AnchorInfoCardPopupComponent component = new AnchorInfoCardPopupComponent();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("iconUrl", iconUrl);
        data.putBoolean("islandscape", isLandscape);
        component.setArguments(data);
        return component;
    }

    /**
     * @param hasDimBehind 半透明背景
     */
    public static AnchorInfoCardPopupComponent newInstanceLandscapeDim(long uid, boolean isLandscape, String iconUrl,
                                                                       boolean hasDimBehind) {
        // Same as newInstanceLandscape, but it also passes hasDimBehind, so the caller chooses
        // whether the window behind is dimmed.
        AnchorInfoCardPopupComponent component = new AnchorInfoCardPopupComponent();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("iconUrl", iconUrl);
        data.putBoolean("islandscape", isLandscape);
        data.putBoolean("hasDimBehind", hasDimBehind);
        component.setArguments(data);
        return component;
    }

    /**
     * The same key is used in the arguments, in saved state and in onCreate, so the hide-chat
     * choice survives recreation.
     */
    public static final String KEY_HIDE_PRIVATE_CHAT = "flag_hide_private_chat";

    /**
     * Portrait card with the private chat row hidden. onCreate reads the flag with a default of
     * false.
     */
    public static AnchorInfoCardPopupComponent newInstanceHidePrivateChat(long uid, String iconUrl) {
        AnchorInfoCardPopupComponent component = new AnchorInfoCardPopupComponent();
        Bundle data = new Bundle();
        data.putLong("uid", uid);
        data.putString("iconUrl", iconUrl);
        data.putBoolean("islandscape", false);
        data.putBoolean(KEY_HIDE_PRIVATE_CHAT, true);
        component.setArguments(data);
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setStyle and the field reads, as the fragment lifecycle requires.
        super.onCreate(savedInstanceState);

        // Full-screen, title-less theme. onCreateDialog then shrinks the window to a fixed centred
        // size.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Saved state wins over arguments, because only saved state carries isFollowed and any
        // values changed since creation.
        if (savedInstanceState != null) {
            anchorUid = savedInstanceState.getLong("uid");
            anchorIconUrl = savedInstanceState.getString("iconUrl");
            isFollowed = savedInstanceState.getBoolean("isFollowed");
            isLandscape = savedInstanceState.getBoolean("islandscape");
            hasDimBehind = savedInstanceState.getBoolean("hasDimBehind");
            isTreasureLove = savedInstanceState.getBoolean("isTreasureLove");
            // Defaults to false so that state saved without this key still restores.
            hidePrivateChat = savedInstanceState.getBoolean(KEY_HIDE_PRIVATE_CHAT, false);
        } else {
            Bundle args = getArguments();
            // With no arguments, the fields keep their defaults: uid 0 and an empty icon URL.
            if (args != null) {
                anchorUid = args.getLong("uid");
                anchorIconUrl = args.getString("iconUrl");
                isLandscape = args.getBoolean("islandscape", false);
                hasDimBehind = args.getBoolean("hasDimBehind");
                isTreasureLove = args.getBoolean("isTreasureLove");
                hidePrivateChat = args.getBoolean(KEY_HIDE_PRIVATE_CHAT, false);
            }
        }
        // Taken here, before onCreateView, because the forbid-speech visibility check there calls
        // isOwner and isManager on it.
        channelCore = ICoreManagerBase.getChannelLinkCore();
        if(isViewAttached()){
            reportHelper = new ReportModule(getActivity());
        }
        // Requests the anchor's detailed user info as soon as the card is created. The reply goes
        // to whichever clients handle it.
        ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorUid, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("uid", anchorUid);
        outState.putString("iconUrl", anchorIconUrl);
        outState.putBoolean("isFollowed", isFollowed);
        outState.putBoolean("islandscape", isLandscape);
        outState.putBoolean("hasDimBehind", hasDimBehind);
        outState.putBoolean("isTreasureLove", isTreasureLove);
        outState.putBoolean(KEY_HIDE_PRIVATE_CHAT, hidePrivateChat);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Starts from the base dialog and then changes only its window. Gravity and layout are set
        // after the feature and flag calls so they apply to the final window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the card cancels it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        // The transparent window background lets the layout's own shape show, instead of a
        // rectangular backdrop.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setGravity(Gravity.CENTER);
        float width = 300;
        float height = 337;
        // Fixed size of 300 by 337 density-independent pixels, converted to pixels for this
        // activity's screen density.
        dialog.getWindow().setLayout((int)DensityUtil.dipToPx(width, getActivity()),
                (int)DensityUtil.dipToPx(height, getActivity()));
        if (hasDimBehind) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[zqv hasDimBehind=true]");
            }
            // With hasDimBehind, dimAmount 0.55 darkens what lies behind to about halfway between
            // none (0) and full (1). The FLAG_DIM_BEHIND flag is what turns dimming on.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[zqv hasDimBehind=false]");
            }
            // Clearing the flag makes sure no dimming is left over from the theme or the base
            // dialog.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stamps the current top channel id into statProperty before any click can report with it.
        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
        HiidoStatisticExt hiidoStatisticService = StatisticManager.getInstance().getService(HiidoStatisticExt.class);
        hiidoStatisticService.reportViewShow();
        View view;
        // Inflation is wrapped so that any Throwable is logged and null is returned instead of
        // crashing, which leaves the dialog with no content view.
        try {
            view = inflater.inflate(R.layout.anchorinfocard_layout_corelink, null);
        } catch (Throwable e) {
            Logger2.warn(this, e.getMessage());
            return null;
        }

        //关闭按钮
        view.findViewById(R.id.btn_close_infoCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        TextView reportView = (TextView) view.findViewById(R.id.view_jb);
        if (UiUtils.isSimpleMode()) reportView.setText("举报");
        // A logged-in user in normal mode first asks whether the anchor is blacklisted, and
        // onIsInBlackListRes opens the menu with the right block label. Simple mode opens the menu
        // at once, and that menu has no block item. A user who is not logged in gets the login
        // dialog, but only when the fragment API is registered.
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null){
                    if(LoginUtil.isLogined()){
                        awaitingBlackListCheck = true;
                        if (!UiUtils.isSimpleMode()) {
                            IImBlackListCore imBlacklistCore = ICoreManagerBase.getCore(IImBlackListCore.class);
                            imBlacklistCore.queryInBlackList(anchorUid);
                        } else {
                            showReportMenu();
                        }
                    } else {
                        if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
                        }
                    }
                }
            }
        });

        //私聊
        if (hidePrivateChat || UiUtils.isSimpleMode()
                || TemplateSelector.getInstance().getTemplateHandler().isChatHidden()) {
            view.findViewById(R.id.rl_chat_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.rl_chat_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginUtil.isLogined()) {
                        // Two guards stop a second chat window: a fragment already under that tag,
                        // and the static isChatDismissed flag, which is set to true before the new
                        // component is shown.
                        if (getFragmentManager().findFragmentByTag("AbstractPrivateChatComponent") == null
                                && !AbstractPrivateChatComponent.isChatDismissed) {
                            AbstractPrivateChatComponent.isChatDismissed = true;
                            PrivateChatComponent component = PrivateChatComponent.newInstance();
                            if (!component.isAdded()) {
                                PrivateChatCore privateChatCore = ICoreManagerBase.getCore(PrivateChatCore.class);
                                // The chat component is seeded with the last private message and
                                // the anchor uid before it is shown, and it is shown only while
                                // this card is still attached.
                                component.initData(privateChatCore.getLastMessage(), anchorUid);
                                if (isViewAttached()) {
                                    component.show(getFragmentManager(), "AbstractPrivateChatComponent");
                                }
                            }
                        }
                    } else {
                        if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null){
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
                        }
                    }
                }
            });
        }

        // enableTrueLove must come before bindUser so the bound view is built in true-love mode.
        // Follow is then enabled unless the card is in treasure-love mode.
        userInfoView = UserInfoViewFactory.INSTANCE.build(getActivity());
        if (isTreasureLove) {
            userInfoView.enableTrueLove();
        }
        userInfoView.bindUser(anchorUid, anchorIconUrl);
        if (isTreasureLove) {
            userInfoView.setFollowEnabled(false);
        } else {
            userInfoView.setFollowEnabled(true);
        }
        userInfoView.setZhuboLevelVisible(true);
        userInfoView.setShowFans(false);
        ViewGroup infocardContent = (ViewGroup) view.findViewById(R.id.userinfo_common_contaier);
        // The built profile view is placed inside the card's common container, so its layout lives
        // apart from the card layout.
        infocardContent.addView(userInfoView.getRootView());

        //关注
        followView = view.findViewById(R.id.followTv);
        view.findViewById(R.id.rl_follow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNetworkAvailable is false, checkNetToast is called only for its side effects; its
                // result is ignored. The statistic below is reported whichever branch ran.
                if(!isNetworkAvailable()){
                    checkNetToast();
                }else if(LoginUtil.isLogined()){
                    // Not following means a subscribe request whose outcome arrives in
                    // onSubscribeResult. Already following goes through confirmUnsubscribe.
                    if(!isFollowed){
                        ISubscribeCore subscribeCore = CoreFactory.getCore(ISubscribeCore.class);
                        subscribeCore.subscribe(anchorUid);
                    }else{
                        confirmUnsubscribe();
                    }
                }else{
                    if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null){
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
                    }
                }
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(),
                        "51004", "0010", statProperty);
            }
        });

        // Opens more profile detail. If IMobileLiveCore reports live, it opens the profile
        // activity through ProgramInfoApi. Otherwise it navigates to anchor info with the argument
        // 2. Both branches send the same statistic.
        View calendarView = view.findViewById(R.id.rl_profile_layout);
        //获取更多资料
        calendarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()){
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(),
                            "51004", "0002", statProperty);
                    if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null){
                        CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showProfileActivity(getContext(), anchorUid, 0, true);
                    }
                } else {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(),
                            "51004", "0002", statProperty);
                    if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null){
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toAnchorInfo(getActivity(), anchorUid, 2);
                    }
                }
                // A second statistic is sent for every profile click, whichever branch ran.
                SocialHiidoReport.reportEvent(LoginUtil.getCurrentUid(), "52701", "0023");
            }
        });
        if (UiUtils.isSimpleMode()) {
            calendarView.setVisibility(View.GONE);
        }

        //签到
        signHolder.signLayout = view.findViewById(R.id.rl_sign_layout);
        signHolder.signText = (TextView) view.findViewById(R.id.tv_sign_layout);
        signHolder.signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LoginUtil.isLogined()){
                    // On your own card the click opens your own sign-in records page with your uid
                    // and never signs.
                    if (isSelf(anchorUid)) {//自己的uid
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getCurrentUid(), "0901", "0009");
                        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), LinkUriProvider.SIGN_IN_RECORDS_ANCHOR_URL + "?owUid=" + LoginUtil.getCurrentUid());
                        }
                    } else {
                        // On another anchor's card, punchedToday decides the action. False sends
                        // artistSign, whose reply arrives in onArtistSign. True opens the records
                        // page for signUid, the uid taken from the last sign-info reply.
                        if(!signHolder.punchedToday) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(), "51004",
                                    "0019", statProperty);
                            IArtistCore artistCore = CoreFactory.getCore(IArtistCore.class);
                            artistCore.artistSign(LoginUtil.getCurrentUid(), anchorUid, 1, 1, 1, 1, 1, "1");
                        } else {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(), "51004",
                                    "0020", statProperty);
                            if(CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null){
                                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), LinkUriProvider.SIGN_IN_RECORDS_URL + "?owUid=" + signUid);
                            }
                            // An extra click statistic is sent only when the anchor counts as a
                            // true-love user for the current viewer.
                            if (TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(anchorUid))) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getCurrentUid(), "1201", "0006");
                            }
                        }
                    }
                } else {
                    if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null){
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
                    }
                }
            }
        });
        // Asks for the follow state of the anchor. isFollowed itself changes only in
        // onQueryBookAnchorBatchResult and the subscribe result callbacks.
        ICoreManagerBase.getCore(ISubscribeCore.class).queryState(anchorUid);

        // Sign info is queried only for other anchors. Your own card keeps the sign row's initial
        // text and the records link.
        if(!isSelf(anchorUid)){//自己的id过滤
            Set<Uint32> uids = new HashSet<>();
            uids.add(Uint32.toUInt(anchorUid));
            IArtistCore artistCore = CoreFactory.getCore(IArtistCore.class);
            artistCore.queryArtistSignInfo(0L, uids, "", 1, 1, 1, 1);
        }

        //标签
        labelRecyclerView = (RecyclerView) view.findViewById(R.id.label_recyclerview);
        addLabelButton = (Button) view.findViewById(R.id.addlabel_btn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        labelRecyclerView.setLayoutManager(layoutManager);
        labelAdapter = new AnchorLabelAdapter();
        // The adapter's add item works like addLabelButton. In landscape it shows a toast and does
        // nothing more. In portrait it opens the impression component for the anchor and closes
        // this card.
        labelAdapter.setAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getCurrentUid(), "51004", "0011");
                if (isLogined()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(getContext(),"抱歉，不支持横屏操作",Toast.LENGTH_SHORT).show();
                    }else{
                        AnchorImpressionComponent.newInstance(anchorUid).show(getFragmentManager(),AnchorImpressionComponent.TAG);
                        dismissPopup();
                    }
                } else {
                    if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                    }
                }
            }
        });
        labelAdapter.setAnchorId(anchorUid);
        labelAdapter.setActivity(getActivity());
        labelRecyclerView.setAdapter(labelAdapter);
        IAnchorTagCore anchorTagCore = ICoreManagerBase.getCore(IAnchorTagCore.class);
        anchorTagCore.requestAnchorLabels(anchorUid);
        // The plugin property ImpressionLayout defaults to true when it is not configured.
        // onAnchorLabelResponse checks it again.
        boolean showImpression = (boolean)ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.ImpressionLayout.getKey(), true);
        // Initial state of the add button: hidden in simple mode or when impressions are off,
        // shown to logged-out viewers and on other users' cards, and hidden on your own card.
        if(UiUtils.isSimpleMode() || !showImpression) {
            addLabelButton.setVisibility(View.GONE);
        } else if(!LoginUtil.isLogined() || (LoginUtil.getCurrentUid() != anchorUid)){
            addLabelButton.setVisibility(View.VISIBLE);
        }else{
            addLabelButton.setVisibility(View.GONE);
        }
        labelRecyclerView.setVisibility(View.GONE);
        addLabelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getCurrentUid(), "51004", "0011");
                if(isLogined()){
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(getContext(),"抱歉，不支持横屏操作",Toast.LENGTH_SHORT).show();
                    }else{
                        AnchorImpressionComponent.newInstance(anchorUid).show(getFragmentManager(),AnchorImpressionComponent.TAG);
                        dismissPopup();
                    }
                }else{
                    if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                    }
                }
            }
        });

        //禁止发言
        forbidSpeechText = (TextView) view.findViewById(R.id.anchor_info_forbid);
        if (!skipForbidCheck && (channelCore.isOwner() || channelCore.isManager())
                && !UiUtils.isSimpleMode()) {
            forbidSpeechText.setVisibility(View.VISIBLE);
        } else {
            forbidSpeechText.setVisibility(View.GONE);
        }
        forbidSpeechText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkNetToast is checked first and may stop the click. The view must still be
                // attached before any dialog is built.
                if(!checkNetToast()){
                    return;
                }
                if (!isViewAttached()) {
                    return;
                }
                if (isLogined()) {
                    Property property = new Property();
                    // The channel is read at click time. The statistic falls back to an empty key1
                    // when no channel info is returned.
                    final ChannelInfo channelInfo = channelCore.getCurrentChannelInfo();
                    property.putString("key1", channelInfo != null ? String.valueOf(channelInfo.topSid) : "");
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportWithProperty(LoginUtil.getCurrentUid(), "51305", "0001", property);
                    List<ButtonItem> buttons = new ArrayList<>();
                    int role = RoleUtil.getRole(anchorUid);
                    // The mute or unmute item appears only when the anchor's role is below 255 and
                    // the anchor is not the viewer. Membership in the forbidden-uid list picks
                    // which of the two labels is offered.
                    if (role < 255 && LoginUtil.getCurrentUid() != anchorUid) {
                        boolean isSpeakForbidden = channelCore.getForbiddenUids()
                            .contains(anchorUid);
                        if (isSpeakForbidden) {
                            buttons.add(new ButtonItem("解除禁言", new ButtonItem.OnClickListener() {
                                @Override
                                public void onClick() {
                                    IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                    iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0002");
                                    // Unmute passes false for the same top and sub channel that
                                    // were current when the menu was built.
                                    channelCore.setForbidSpeech(channelInfo.topSid, channelInfo.subSid,
                                            false, anchorUid, null);
                                }
                            }));
                        } else {
                            buttons.add(new ButtonItem("禁止发言", new ButtonItem.OnClickListener() {
                                @Override
                                public void onClick() {
                                    IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                    iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0001");
                                    channelCore.setForbidSpeech(channelInfo.topSid, channelInfo.subSid,
                                            true, anchorUid, null);


                                    // After a mute, a report is also sent with fixed numeric
                                    // arguments and the two JSON strings built below. The 32L
                                    // matches the chid in buildReportExtParams.
                                    IReportCore reportCore = ICoreManagerBase.getCore(IReportCore.class);
                                    reportCore.sendReport(
                                            1,
                                            32L,
                                            5,
                                            anchorUid,
                                            buildReportJson(),
                                            buildReportExtParams(),
                                            null,
                                            null);
                                }
                            }));
                        }
                    }

                    // 麦序操作
                    List<Long> micUids = channelCore.getMicUids();
                    boolean isAdminEnabled = TemplateSelector.getInstance().getTemplateHandler().isAdminEnabled();
                    if(!UiUtils.isSimpleMode() && isAdminEnabled){

                        if (channelCore.isManager() || channelCore.isOwner()){
                            if(micUids.contains(anchorUid)){
                                buttons.add(new ButtonItem("从麦序移除", new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                            IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                            iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0009");
                                            channelCore.removeFromMic(anchorUid);
                                        }
                                    }
                                }));
                            }else{
                                buttons.add(new ButtonItem("抱上麦序", new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                            IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                            iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0008");
                                            channelCore.upMic(anchorUid);
                                        }
                                    }
                                }));
                            }
                        }
                    }

                    //卡黄
                    if (channelCore.isOwner()) {
                        int userRole = RoleUtil.getRole(anchorUid);
                        if (userRole < 230) {
                            if (userRole == 200) {
                                buttons.add(new ButtonItem("撤销卡黄", new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        isAdminChanging = false;
                                        if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                            IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                            iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0006");
                                            channelCore.setUserRole((int)channelCore.getCurrentChannelInfo().topSid,
                                                    (int)channelCore.getCurrentChannelInfo().subSid, anchorUid, 200,
                                                    100);
                                        }
                                    }
                                }));
                            } else {
                                buttons.add(new ButtonItem("卡黄", new ButtonItem.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        isAdminChanging = true;
                                        if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                            IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                            iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0005");
                                            channelCore.setUserRole((int)channelCore.getCurrentChannelInfo().topSid,
                                                    (int)channelCore.getCurrentChannelInfo().subSid, anchorUid, userRole, 200);
                                        }
                                    }
                                }));
                            }
                        }

                        // 管理员设置
                        int currentRole = RoleUtil.getRole(anchorUid);
                        if(currentRole < 230) {
                            buttons.add(new ButtonItem("设为管理员(VP)", new ButtonItem.OnClickListener() {
                                @Override
                                public void onClick() {
                                    if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                        dialogManager.showOkCancelDialog("确定将此用户设置为管理员？",
                                                "确定","取消",true, true, new DialogLinkManager.OkCancelDialogListener() {
                                                    @Override
                                                    public void onCancel() {
                                                    }

                                                    @Override
                                                    public void onOk() {
                                                        IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                                        iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0003");
                                                        channelCore.setUserRole((int) channelCore.getCurrentChannelInfo().topSid,
                                                                (int) channelCore.getCurrentChannelInfo().subSid, anchorUid, currentRole,
                                                                230);
                                                        isAdminChanging = true;
                                                    }
                                                }, true);
                                    }
                                }
                            }));
                        } else if(currentRole == 230) {
                            buttons.add(new ButtonItem("撤销管理员权限", new ButtonItem.OnClickListener() {
                                @Override
                                public void onClick() {
                                    if (ChannelState.In_Channel == channelCore.getChannelState()) {
                                        dialogManager.showOkCancelDialog("确定撤销管理员？",
                                                "撤销管理", "取消",true, true, new DialogLinkManager.OkCancelDialogListener() {
                                                    @Override
                                                    public void onCancel() {
                                                    }

                                                    @Override
                                                    public void onOk() {
                                                        IHiidoStatisticCore iHiidoStatisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                                        iHiidoStatisticCore.reportAdminAction(LoginUtil.getCurrentUid(), "51022", "0004");
                                                        channelCore.setUserRole((int) channelCore.getCurrentChannelInfo().topSid,
                                                                (int) channelCore.getCurrentChannelInfo().subSid, anchorUid, 230,
                                                                100);
                                                        isAdminChanging = false;
                                                    }
                                                }, true);
                                    }
                                }
                            }));
                        }
                    }

                    // The sheet opens only if at least one item was added. Otherwise the click
                    // shows nothing.
                    if (buttons != null && buttons.size() > 0) {
                        dialogManager.showButtonDialog((String)null, buttons, "取消", true, true);
                    }
                } else {
                    if (CoreApiManager.getInstance() != null
                            && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
                    }
                }
            }

        });

        signDivider = view.findViewById(R.id.rl_sign_line);
        PluginConfigCore pluginConfigCore = ICoreManagerBase.getCore(PluginConfigCore.class);
        // The OpenAnchorCardSignLayout property defaults to true. When it is off, or in simple
        // mode, the sign row and its divider are both hidden.
        boolean showCheckIn = (boolean) pluginConfigCore.getPluginProperty(PluginPropertyKey.OpenAnchorCardSignLayout.getKey(), true);
        if (!showCheckIn || UiUtils.isSimpleMode()) {
            signDivider.setVisibility(View.GONE);
            signHolder.signLayout.setVisibility(View.GONE);
        }

        // The add-friend row is wired only in simple mode. With no network or no IM core, a tap
        // silently does nothing. A blacklisted anchor gets a toast and no request. Otherwise a
        // friend request with an empty message is sent.
        if (UiUtils.isSimpleMode()) {
            View addFriendLayout = view.findViewById(R.id.rl_addFriend_layout);
            addFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(getActivity()) || ICoreManagerBase.getCore(IImCore.class) == null) {
                        return;
                    }
                    boolean inBlacklist = ICoreManagerBase.getCore(IImCore.class).isInBlackList(
                            anchorUid);
                    if (inBlacklist) {
                        toast("好友请求失败，对方在您黑名单中", 0);
                        return;
                    }

                    ICoreManagerBase.getCore(IImCore.class).sendFriendRequest(anchorUid, 0, "");
                    showToast("好友申请已发出");
                }
            });

            // 已经是好友，不显示加好友
            boolean isFriend = ICoreManagerBase.getCore(IImCore.class).isFriend(anchorUid);
            if (!isFriend) {
                view.findViewById(R.id.rl_addFriend_line).setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.VISIBLE);
            }
        }


        StatisticManager.getInstance().getService(HiidoStatisticExt.class).reportViewReady();
        // The dialog manager is created here, after all listeners are set. Admin, report, block
        // and unfollow dialogs all go through it.
        dialogManager = new DialogLinkManager(getContext());
        // Badges are turned on while the card's view exists and turned off again in onDestroyView.
        KnightBadgeManager.getInstance().setBadgeEnabled(true);



        nobleBg = (RecycleImageView) view.findViewById(R.id.noble_type_bg);
        nobleTag = (RecycleImageView) view.findViewById(R.id.noble_tag);
        // Every NobleEvent on the event bus is handled, and its message must be an Integer level.
        // The view update runs on the UI thread. The tag is shown only for a level above 0 and
        // below the core's max noble type, while the background icon is loaded for any level.
        Consumer<NobleEvent> nobleResponse = new Consumer<NobleEvent>() {
            @Override
            public void accept(@NonNull NobleEvent nobleEvent) {
                handleNobleEvent(nobleEvent);
            }

            public void handleNobleEvent(@NonNull final NobleEvent nobleEvent) {
                if (getActivity() != null) {
                    final int level = (Integer) nobleEvent.getMessage();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(level > 0 && level < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()){
                                nobleTag.setVisibility(View.VISIBLE);
                            }
                            if (nobleBg!= null) {
                                ImageLoader.displayImage(KnightIconHelper.getLevelIconUrl(level),nobleBg,
                                        ImageOptions.getDefault());
                            }
                        }
                    });
                }
            }
        };
        // The subscription is kept so onDestroyView can dispose of it. Without that, events after
        // destruction would still reach this card.
        nobleDisposable = EventBus.getDefault().ofType(NobleEvent.class).subscribe(nobleResponse);

        return view;
    }

    /**
     * Holds a task tip key while the card is open. sendPendingTaskTip forwards it when the view is
     * destroyed.
     */
    private String pendingTaskTip;

    @CoreEvent(client = ICavalierClient.class)
    public void onTaskFinishDelayTips(String key) {
        // Only the key "8" is stored, and another "8" simply overwrites it. Empty or other keys
        // are ignored.
        if (!StringUtils.isEmpty(key) && key.equals("8")) {
            Logger2.info(this, "onTaskFinishDelayTips-- key=" + key);
            pendingTaskTip = key;
        }
    }

    @CoreEvent(client = IImBlackListClient.class)
    public void onMoveBuddyToBackListNotify(long peerYyid,int resCode){
        // Ignored unless the card is resumed. The failure branch covers both a non-200 code and a
        // notify about a different peer.
        if (isResumed()) {
            if (anchorUid == peerYyid && resCode == 200) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "onMoveBuddyToBackListNotify OK");
                }
                // Setting inBlackList before the unsubscribe means that unsubscribe's success
                // toast is suppressed in onUnSubscribeResult.
                inBlackList = true;
                Toast.makeText(getContext(), "已添加到黑名单，可到设置页面管理", Toast.LENGTH_SHORT).show();

                // 拉黑成功取消关注
                if (isFollowed)
                    CoreFactory.getCore(ISubscribeCore.class).unsubscribe(anchorUid);
            } else {
                Logger2.warn(this, "onMoveBuddyToBackListNotify Fail");
                Toast.makeText(getContext(), "拉黑失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @CoreEvent(client = IImBlackListClient.class)
    public void onImDelBlackListBatchRes(List<Long> peerUids,int seq,int resCode) {
        // Only the reply to this card's latest removal request counts. Success needs code 200 and
        // a returned uid list that contains the anchor. Anything else with a matching seq shows
        // the failure toast.
        if (blackListRequestSeq == seq) {
            if(resCode == 200 && peerUids != null && peerUids.contains(anchorUid)) {
                inBlackList = false;
                Toast.makeText(getActivity(), "移出黑名单成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "移出黑名单失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @CoreEvent(client = IImBlackListClient.class)
    public void onIsInBlackListRes(int resCode, int seq, long peerUid, boolean inBlacklist) {
        // Acts only on a reply the report click is waiting for, with code 200 and the anchor's
        // uid. Clearing the flag first means later replies do not reopen the menu. A failed reply
        // leaves the flag set and shows nothing.
        if (awaitingBlackListCheck &&
                resCode == 200 &&
                peerUid == anchorUid) {
            awaitingBlackListCheck = false;
            inBlackList = inBlacklist;
            showReportMenu();
        }
    }

    /**
     * Builds the report sheet. Report is always the first item, and a block or unblock item
     * follows in normal mode.
     */
    public void showReportMenu() {
        List<ButtonItem> buttons = new ArrayList<>();
        ButtonItem reportButton = new ButtonItem("举报", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // skipForbidCheck chooses the report path: the live-room report from
                // IMobileLiveCore, or a screenshot upload through reportHelper.
                if (skipForbidCheck) {
                    IMobileLiveCore core = ICoreManagerBase.getCore(IMobileLiveCore.class);
                    core.openLiveReport();
                } else {
                    reportHelper.captureAndUploadScreenshot();
                }
            }
        });

        ButtonItem blockOrCancelBlockButton = null;
        if (!UiUtils.isSimpleMode()) {
            // The label is fixed from inBlackList when the menu is built. The click reads
            // inBlackList again, so the action matches the state at tap time.
            String blockText = inBlackList ?  "取消拉黑" : "拉黑";
            blockOrCancelBlockButton = new ButtonItem(blockText, new ButtonItem.OnClickListener() {
                @Override
                public void onClick() {
                    if(inBlackList) {
                        List<Long> peerUids = new ArrayList<>();
                        peerUids.add(anchorUid);
                        // The new seq is stored before the request goes out, so the matching reply
                        // in onImDelBlackListBatchRes passes its seq check.
                        blackListRequestSeq = ICoreManagerBase.getCore(IImBlackListCore.class).nextRequestSeq();
                        ICoreManagerBase.getCore(IImBlackListCore.class).removeBlackList(peerUids, blackListRequestSeq);
                    } else {
                        dialogManager.showOkCancelDialog(getString(R.string.str_blacklist_tip),
                                "确定", "取消",true,
                                true,
                                new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onOk() {
                                        // Adding only happens after confirmation. The outcome
                                        // arrives in onMoveBuddyToBackListNotify.
                                        ICoreManagerBase.getCore(IImBlackListCore.class).addToBlackList(anchorUid);
                                    }
                                }, true);
                    }

                }
            });
        }

        buttons.add(reportButton);
        if (blockOrCancelBlockButton != null) {
            buttons.add(blockOrCancelBlockButton);
        }
        dialogManager.showButtonDialog((String)null, buttons, "取消", true, true );
    }

    /**
     * Builds the report body. For anchor 1001 and viewer 2002 the id is
     * "default_report_1001_2002", type is 4, title comes from the current live info, and
     * createTime is formatted to the minute. If a put throws JSONException, whatever fields were
     * added so far are still returned.
     */
    private String buildReportJson() {
        JSONObject json = new JSONObject();
        try {
            Date date = new Date();
            String createDate = DateFormats.getDateFormat("yyyy-MM-dd HH:mm").format(date);
            json.put("id", "default_report_" + anchorUid + "_" + LoginUtil.getCurrentUid());
            json.put("title", ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().title);
            json.put("type", 4);
            json.put("createTime", createDate);

        } catch (JSONException e) {
            Logger2.error(COMPONENT_TAG, e);
        }
        return json.toString();
    }

    /**
     * Extra report parameters: chid 32 matches the channel argument of sendReport. uid and ruid
     * are both the viewer, suid is the anchor, and sid is the current top channel id. On
     * JSONException the partial object is returned.
     */
    private String buildReportExtParams () {
        JSONObject json = new JSONObject();
        try {
            json.put("chid", 32);
            json.put("uid", LoginUtil.getCurrentUid());
            json.put("ruid", LoginUtil.getCurrentUid());
            json.put("suid", anchorUid);
            json.put("sid", ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);

        } catch (JSONException e) {
            Log.e("AnchorInfoCardPopupC..", "Empty Catch on buildExtParUrlEncoder", e);
        }

        return json.toString();
    }

    /**
     * Adds the card only when no fragment holds the tag, so a second show with the same tag does
     * nothing. commitAllowingStateLoss allows the commit after state is saved. Exceptions are
     * logged and swallowed, so the card just does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction trx = manager.beginTransaction();
                trx.add(this, tag);
                trx.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.warn(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.warn(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the card paused so the result callbacks skip their toasts.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @CoreEvent(client = IAnchorTagClient.class)
    public void onAnchorLabelResponse(int code, long uid, JSONArray labels) {
        boolean enabled = (boolean)ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.ImpressionLayout.getKey(),true);
        if (!isResumed() || !enabled){
            return;
        }
        if(UiUtils.isSimpleMode()) return;
        if(code == 0 && uid == anchorUid && isViewAttached()){
            //主播没有任何印象标签
            if(labels != null && labels.length() == 0){
                if(LoginUtil.isLogined() && LoginUtil.getCurrentUid() == anchorUid){
                    addLabelButton.setVisibility(View.GONE);
                }else{
                    addLabelButton.setVisibility(View.VISIBLE);
                }
                labelRecyclerView.setVisibility(View.GONE);
            }else if(labels != null && labels.length() > 0){
                addLabelButton.setVisibility(View.GONE);
                labelRecyclerView.setVisibility(View.VISIBLE);
                ArrayList<String> labelArray = new ArrayList<>();
                for (int i = 0; i < labels.length(); i++) {
                    // At most the first three labels are shown. With five labels, indexes 0 to 2
                    // are added and the loop stops at 3. A label that cannot be read is logged and
                    // skipped.
                    if (i >= 3) break;
                    try {
                        labelArray.add(labels.getString(i));
                    } catch (JSONException e) {
                        Logger2.error(COMPONENT_TAG, e);
                    }
                }
                if(labelAdapter != null){
                    labelAdapter.setLabels(labelArray);
                }
            }
        }
    }

    @CoreEvent(client = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"onQueryBookAnchorBatchResult anchorUid="+uid +",friendList="+friendList);
        }
        // Only results for the logged-in user are used. The map key is unboxed and compared
        // numerically with anchorUid, and the first match sets isFollowed and repaints the follow
        // text.
        if (uid == LoginUtil.getCurrentUid()) {
            for (Map.Entry<Long, Boolean> entry : friendList.entrySet()) {
                if (entry.getKey() == anchorUid) {
                    isFollowed = entry.getValue();
                    refreshFollowView();
                    break;
                }
            }
        }
    }

    /**
     * Must be called before the view is created for the mute entry to be hidden. It is read again
     * when report is tapped, and it is lost on recreation because it is not saved.
     */
    public void setSkipForbidCheck(boolean skipForbidCheck) {
        this.skipForbidCheck = skipForbidCheck;
    }

    /**
     * Counts below 10000 are returned as plain digits. Larger counts become tenths of 10000 with
     * the unit appended. For 12345: c = 1.2345, round(12.345) = 12, and 12 / 10.0f prints as 1.2,
     * giving 1.2 plus the unit. 9999 stays "9999".
     */
    private String formatFansCount(long count) {
        String text = count + "";
        double c = count / 10000.0;
        if (c >= 1) {
            text = (int)Math.round(10.0 * c) / 10.0f + "";
            text = text + "万";
        }

        return text;
    }



    @CoreEvent(client = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // After login the follow state is queried again for another anchor's card, and the
        // anchor's profile is refreshed either way.
        if (!isSelf(anchorUid)) {
            CoreFactory.getCore(ISubscribeCore.class).queryState(anchorUid);
        }
        CoreFactory.getCore(IProfileCore.class).refreshProfile(anchorUid);
    }

    @CoreEvent(client = ISubscribeClient.class)
    public void onSubscribeResult(long suid, boolean success, String message) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + suid + ",success=" + success);
        // On success the local subscribe state is updated for any uid, not only this card's. The
        // card's own UI changes only when suid matches anchorUid.
        if (success) {
            ICoreManagerBase.getCore(ISubscribeCore.class).updateLocalState(suid, true);
        }
        if (suid == anchorUid) {
            if (success) {
                isFollowed = true;
                refreshFollowView();
                // The toast and the subscribed notice appear only while not paused. The broadcast,
                // the fan count increase and the push permission prompt happen regardless.
                if (!isPaused) {
                    showToast("关注成功，以后能收到TA的直播通知哦");
                    SubscribedNotify.getInstance().show(getContext(), SubscribedNotify.TYPE.Subcribe);
                }

                // 关注成功后，发送通知
                ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(suid));

                userInfoView.increaseFansNum();
                // Prompts for push permission for this anchor, with the nickname when the user
                // view still exists and an empty string otherwise.
                SubscribedNotifyOpenPushPermissionManager.showPushPermission(this,
                        anchorUid, userInfoView != null ? userInfoView.getNikeName() : "");
            } else if (!isPaused) {
                if (!StringUtil.isEmpty(message)) {
                    showToast(message);
                } else {
                    showToast("关注失败");
                }
            }
        }
    }

    @CoreEvent(client = ISubscribeClient.class)
    public void onUnSubscribeResult(long suid, boolean success) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + suid + ",success=" + success);
        // The local state is set to not subscribed whether or not the request succeeded.
        ICoreManagerBase.getCore(ISubscribeCore.class).updateLocalState(suid, false);
        if (suid == anchorUid) {
            if (success) {
                isFollowed = false;
                refreshFollowView();
                // The success toast is skipped while paused or when the unfollow came from
                // blocking, which sets inBlackList before unsubscribing.
                if (!isPaused && !inBlackList) {
                    Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
                }
                userInfoView.decreaseFansNum();
                // Undoes the subscribe side effects: the fan count goes down and any push
                // permission prompt for this anchor is dismissed.
                SubscribedNotifyOpenPushPermissionManager.dismissPushPermission(anchorUid);
            } else if (!isPaused) {
                Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private View followView;

    private View signDivider;

    /**
     * Repaints the follow control. On your own card it is made non-clickable. When following, it
     * shows grey "取消关注". Otherwise it shows black "关注". Every branch checks followView for null,
     * so it is harmless before onCreateView.
     */
    private void refreshFollowView() {
        if(isSelf(anchorUid)){
            if(followView != null){
                followView.setClickable(false);
            }
        }else if(isSelf(anchorUid)){
            if(followView != null){
                followView.setClickable(false);
            }
            ((TextView)signHolder.signLayout).setText("打卡记录");
        } else if (isFollowed) {
            if(followView != null){
                ((TextView)followView).setTextColor(Color.parseColor("#666666"));
                ((TextView)followView).setText("取消关注");
            }
        } else {
            if(followView != null){
                ((TextView)followView).setTextColor(Color.parseColor("#000000"));
                ((TextView)followView).setText("关注");
            }
        }
    }

    /**
     * Holds the sign row's views and sign state for the card. punchedToday decides whether a sign
     * click sends a sign request or opens the records page.
     */
    public class SignViewHolder{
        private View signLayout;
        private TextView signText;
        private final int maxDisplayDays = 15;
        private boolean checked = false;
        private boolean punchedToday = false;
        private boolean enabled = false;
        private int lastSignDay = -1;
        private int signCount = 0;
        private boolean loaded = false;
    }

    /**
     * False whenever no one is logged in, even if uid matches the last known current uid.
     */
    protected boolean isSelf(long uid) {
        return LoginUtil.isLogined() && LoginUtil.getCurrentUid() == uid;
    }

    /**
     * Set from the first uid in a successful sign-info reply and used in the records URL. It stays
     * 0 until such a reply arrives.
     */
    private long signUid = 0;

    private final SignViewHolder signHolder = new SignViewHolder();

    @CoreEvent(client = IArtistClient.class)
    public void onArtistSignInfo(int code, int index, long uid, Set<Long> yyuids, String sign, int seq, int seqArr, int limit, int displayNum, int isSign, Map<Long, IsSignin2EntValue> isSigninInfo, String animId) {
        // Acts only on code 0 replies to the current user's query. Only the first uid in yyuids is
        // used. A positive seq in its entry means signed today, which shows the day count.
        // Otherwise only the text colour is reset. A missing entry changes nothing.
        if (code == 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("xjt", "NewAnchorInfoActivity onArtistSignInfo isSigninInfo=" + isSigninInfo);
            }
            if (LoginUtil.getCurrentUid() == uid && yyuids.iterator().hasNext()) {
                signUid = yyuids.iterator().next();
                IsSignin2EntValue signVal = isSigninInfo.get(signUid);
                if(signVal != null){
                    if (signVal.seq > 0) {
                        setSignDays(signVal.contCount);
                        signHolder.punchedToday = true;
                    } else {
                        signHolder.signText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));
                        signHolder.punchedToday = false;
                    }
                }
             }
        }
    }
    @CoreEvent(client = IArtistClient.class)
    public void onArtistSign(int retCode, int seq, long uid, long experienceIncreasePerTime, int isContinue, int contCount, int progress, int needProgressCount, int experienceUpgradeNeed, int userLevel, int contProgress) {
        // For a successful sign by the current user, a positive isContinue shows contCount days
        // and marks today as signed. Otherwise the label returns to the plain sign text.
        if (retCode == 0) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("xjt", "NewAnchorInfoActivity onArtistSign uid=" + uid + ";userExperience=" + progress);
            }
            if (LoginUtil.getCurrentUid() == uid) {
                if (isContinue > 0) {
                    setSignDays(contCount);
                    signHolder.punchedToday = true;
                }else{
                    signHolder.signText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));
                    signHolder.signText.setText("打卡");
                    signHolder.punchedToday = false;
                }
            }
        }
    }

    /**
     * 设置打卡天数
     * @param signed 签到的天数
     */
    private void setSignDays(int signed) {
        // Caps the displayed count, so 1200 days shows as "999天".
        if (signed > 999) {
            signed = 999;
        }
        signHolder.signText.setTextColor(Color.parseColor("#1D1D1D"));
        signHolder.signText.setText(signed + "天");

        Drawable drawable = getResources().getDrawable(com.garvato.liveapi.R.drawable.me_tab_icon_punch_card);
        // The icon is drawn left of the text with bounds 1 to 48, a 47 by 47 pixel square.
        // setCompoundDrawables needs bounds set to draw the icon.
        drawable.setBounds(1, 1, 48, 48);
        // 设置图片在文本的左边
        signHolder.signText.setCompoundDrawables(drawable, null, null, null);
    }

    @CoreEvent(client = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onJoinChannelSuccess],@@@@@@@@@@@");
        }

        // Keeps later statistics tied to the channel just joined.
        statProperty.putString("key1", String.valueOf(channelInfo.topSid));
    }

    /**
     * The card closes when the channel reports this change, and likewise when the current channel
     * is left.
     */
    @CoreEvent(client = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo channelInfo) {
        dismissPopup();
    }

    @CoreEvent(client = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        dismissPopup();
    }

    /**
     * 卡片退出销毁
     */
    @Override
    public void onDestroyView() {
        // Cleanup runs before super.onDestroyView, while the fragment still holds its views.
        if(userInfoView != null){
            userInfoView.release();
            userInfoView = null;
        }
        if (nobleDisposable != null) {
            nobleDisposable.dispose();
            nobleDisposable = null;
        }
        KnightBadgeManager.getInstance().setBadgeEnabled(false);
        // The held task tip is sent only once the card's view is gone, as an onShowTaskFinishTips
        // notice to ICavalierClient clients.
        sendPendingTaskTip();
        super.onDestroyView();
    }

    private void sendPendingTaskTip() {
        // Clearing the key after sending means a later destroy does not send it again.
        if (pendingTaskTip != null) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onShowTaskFinishTips", pendingTaskTip);
            pendingTaskTip = null;
        }
    }

    /**
     * 卡片退出销毁
     */
    @Override
    public void onDestroy() {
        // The report helper lives from onCreate to onDestroy, longer than the view.
        if(reportHelper != null){
            reportHelper.detach();
            reportHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        if(userInfoView != null){
            userInfoView.release();
            userInfoView = null;
        }
        super.dismiss();
    }


    /**
     * Asks before unsubscribing. Both buttons close the dialog through dismissDialog. The request
     * itself is sent from onOk, and its result arrives in onUnSubscribeResult.
     */
    private void confirmUnsubscribe() {
        dialogManager.showConfirmDialog("是否取消关注", "取消后将不再收到主播的直播通知",
                "是", "暂不取消", true, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogManager.dismissDialog();
                    }

                    @Override
                    public void onOk() {
                        // isNetworkAvailable is checked again on confirm, since it may have changed
                        // while the dialog was open.
                        if(isNetworkAvailable()){
                            ISubscribeCore subscribeCore = CoreFactory.getCore(ISubscribeCore.class);
                            subscribeCore.unsubscribe(anchorUid);
                        }else{
                            checkNetToast();
                        }
                        dialogManager.dismissDialog();
                    }
                });
    }

    private RecycleImageView nobleTag;
    private RecycleImageView nobleBg;
    private Disposable nobleDisposable;

    /**
     * Logged in and viewing someone else: builds the recharge URL if the anchor already counts as
     * a true-love user for the viewer, and the open URL if not, each with its own statistic. The
     * card closes only if navigation is available. On your own card nothing happens.
     */
    private void openTrueLoveWeb() {
        if (LoginUtil.isLogined()) {
            if(anchorUid != LoginUtil.getCurrentUid()){
                String trueLoveUrl;
                if(TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(anchorUid))){
                    trueLoveUrl = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveRecharge, anchorUid, channelCore.getCurrentChannelInfo().topSid,
                            channelCore.getCurrentChannelInfo().subSid, LoginUtil.getCurrentUid());
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            reportWithProperty(LoginUtil.getCurrentUid(),"51004","0006", statProperty);
                }else{
                    trueLoveUrl = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveOpen, anchorUid, channelCore.getCurrentChannelInfo().topSid,
                            channelCore.getCurrentChannelInfo().subSid, LoginUtil.getCurrentUid());
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            reportWithProperty(LoginUtil.getCurrentUid(),"51004","0005", statProperty);
                }
                if(CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), trueLoveUrl);
                    dismissPopup();
                }
            }
        } else {
            if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null){
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
            }
        }
    }

    /**
     * Reuses a TreasureNewMainEntrance already added under trueLoveTag. Only a new one gets a URL
     * built from the channel's treasure love id and the current channel. It is shown only if it is
     * not yet added.
     */
    private void openNewTreasureWeb() {
        if (LoginUtil.isLogined()) {
            if(this != null && isViewAttached()) {
                FragmentManager fm = getFragmentManager();
                TreasureNewMainEntrance treasureOpenProgress = (TreasureNewMainEntrance) fm.findFragmentByTag(trueLoveTag);
                if (treasureOpenProgress == null) {
                    treasureOpenProgress = new TreasureNewMainEntrance();
                    String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.ture_love_new_web, channelCore.getTreasureLoveId(),
                            channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid, LoginUtil.getCurrentUid());
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "[toNewTreasureWeb] url=" + url);
                    }
                    Bundle args = new Bundle();
                    args.putString("url", url);
                    treasureOpenProgress.setArguments(args);
                }
                if (!treasureOpenProgress.isAdded()) {
                    treasureOpenProgress.show(fm, trueLoveTag);
                }
            }
        } else {
            if(CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null){
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"请先登录");
            }
        }
    }

    /**
     * Shows the toast picked by isAdminChanging, meaning the direction of the last role change
     * made from this card.
     */
    @CoreEvent(client = IChannelLinkClient.class)
    public void onChangeVPSuccess() {
        if (isAdminChanging) {
            showToast( R.string.set_user_channel_roler_owner);
        } else {
            showToast(R.string.remove_user_channel_roler_owner);
        }
    }
}

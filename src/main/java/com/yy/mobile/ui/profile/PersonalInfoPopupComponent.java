/*
 * Shows a centered card dialog for one user, identified by mUid, with buttons to follow, send a
 * private message, start a lianmai, report or blacklist, and moderate (speak ban, mic queue, role
 * changes). The static factories pack the uid and scene flags into the fragment arguments.
 * onCreate unpacks them, onCreateView builds and wires the views, and onResume calls
 * refreshUserInfo to bind the user view and start the profile, follow-state and label queries. The
 * answers come back through the @CoreEvent handlers, which update the shared state fields and
 * redraw. Paired flags such as mWaitingLianMaiAuth, mWaitingBlackListCheck and mIsSubscribing make
 * a handler act only on the result of a request this card started. The constructor enables lianmai
 * on the shared core, and onDestroy disables it again.
 */
package com.yy.mobile.ui.profile;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.liveapi.user.PersonalInfoCardButton;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.anchorInfoCard.UserInfoViewFactory;
import com.yy.mobile.ui.anchorInfoCard.AnchorLabelAdapter;
import com.yy.mobile.ui.anchorInfoCard.userview.UserInfoView2;
import com.yy.mobile.ui.anchortag.AnchorImpressionComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicfunction.report.ReportModule;
import com.yy.mobile.ui.privatechat.uicore.IPrivateChatClient;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.profile.uicore.IPersonalInfoBehavior;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.yy.social.statistic.SocialHiidoReport;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchortag.IAnchorTagClient;
import com.garvato.core.anchortag.IAnchorTagCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.im.IImCore;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.event.NobleEvent;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.report.IReportCore;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.HiidoStatisticExt;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息卡片弹窗
 * 居中显示，宽：300DP，高：332DP
 */
public class PersonalInfoPopupComponent extends BasePopupComponent implements IPersonalInfoBehavior {
    /**
     * Key for the target uid. The factories use it in the argument bundle, onSaveInstanceState
     * writes it, and onCreate reads it back from whichever bundle it uses. The other public keys
     * below follow the same pattern for the scene flags.
     */
    public static final String Extra_Uid = "Extra_Uid";
    public static final String Extra_Params = "Extra_Params";
    public static final String flag_dim_behind = "flag_dim_behind";
    public static final String flag_hide_private_chat = "flag_hide_private_chat";
    public static final String flag_open_nobel = "flag_open_nobel";
    public static final String flag_scene_replay = "flag_scene_replay";
    public static final String flag_treasureLove = "flag_treasureLove";
    public static final String flag_is_anchor_myself = "flag_is_anchor_myself";
    /**
     * Log tag passed to Logger2.logThrowable when a JSONException is caught while reading labels
     * or building the report JSON.
     */
    public static final String TAG = "Personal_Info_Popup_-Fragment";

    private LinearLayout mBtnsLayout;  //默认按钮容器
    private RecyclerView mLabelRecyclerView;
    private Button mAddLabelButton;
    private AnchorLabelAdapter mLabelAdapter;
    private View mLabelLayout;
    /**
     * Holds a copy of the last list given to setCardButtons. Its size only grows, to the longest
     * list passed so far.
     */
    private List<PersonalInfoCardButton> mCardButtons;
    /**
     * Container that receives the root view of mUserInfoView in refreshUserInfo, and any view
     * delivered through AddRevenueBusinessView.
     */
    private ViewGroup mRevenueBusinessLayout = null;

    /**
     * 加载后数据填充ui的控件
     */
    private View mFollowLayout = null;
    private View mLianMaiLayout = null;
    private TextView mLianMaiText = null;
    private TextView mFollowText = null;
    private TextView mPrivateChatText = null;
    private TextView mUnreadCountText = null;
    private TextView mReportText = null;
    private TextView mExternalText = null;
    private RelativeLayout mExternalLayout = null;
    private View mPrivateChatLayout = null;
    private TextView mForbidView = null;
    private View mProfileView = null;

    /**
     * 用户信息
     */
    private EntUserInfo mEntUserInfo = null;
    private UserInfo mUserInfo = null;
    /**
     * Last known follow state for mUid. It is set by onQueryBookAnchorBatchResult and by a
     * successful subscribe, and updateFollowButton reads it to pick the label and colours.
     */
    private boolean mIsFollowing = false;
    /**
     * True while a subscribe started from this card is in flight. updateFollowButton leaves the
     * follow button untouched until onSubscribeResult clears the flag.
     */
    private boolean mIsFollowPending = false;
    protected long mUid = 0L;
    /**
     * Set in refreshUserInfo when mUid is nonzero and equals the logged-in uid. It hides the
     * report entry and selects the self variants of the statistics codes.
     */
    private boolean mIsSelf = false;
    /**
     * Gates onSubscribeResult so that only the first subscribe result after this card's own
     * subscribe call is processed. The handler clears it on that first result, whatever its uid.
     */
    private boolean mIsSubscribing = false;
    private boolean mDimBehind = false;
    private boolean mHidePrivateChat = false;

    /**
     * 是否进入就需要展开贵族信息
     */
    private boolean mOpenNoble = false;
    /**
     * 是否进入就需要显示被点赞
     */
    private boolean mTreasureLove = false;
    /**
     * 是否这场直播主人是自己
     */
    private boolean mIsAnchorMyself = false;

    /**
     * 各种组件接口
     */
    private IChannelLinkCore mChannelLinkCore = null;
    private IMobileLiveCore mMobileLiveCore = null;
    private IMediaCore mMediaCore;
    private ReportModule mReportDialog;
    private DialogLinkManager mDialogLinkManager;

    private UserInfoView2 mUserInfoView = null;

    /**
     * 当前是否在录播／回放
     */
    private boolean mSceneReplay = false;
    /**
     * 被标记为提升为管理员
     */
    private boolean mIsVp;
    /**
     * 是否是用户主动触发订阅／取消订阅操作
     */
    private boolean mIsSubscribeAction = false;
    /**
     * Sequence number of the last removeBlackList request. onImDelBlackListBatchRes compares it so
     * that only the matching batch response shows a toast.
     */
    private int mBlackListRequestId;

    /**
     * 是否正在等待检查权限
     */
    private boolean mWaitingLianMaiAuth = false;

    /**
     * 是否正在等待加入黑名单查询结果
     */
    private boolean mWaitingBlackListCheck;
    /**
     * 是否已经被加入黑名单
     */
    private boolean mIsInBlackList;

    /**
     * 扩展参数
     */
    private HashMap<String, String> mExtraParams = new HashMap<>();
    /**
     * Name-to-view map, kept in insertion order and returned by getViewMap. onCreateView adds the
     * built-in entries ("mPrivateChatView", "mFollowLayout", "mExternalLayout", "mLianMaiLayout",
     * "mProfileView", and "addFriendView" in lite mode). setCardButtons adds each button under its
     * widget name, and a repeated name replaces the earlier view.
     */
    private LinkedHashMap<String, View> mViewMap = new LinkedHashMap<>();

    /**
     * Filled by setExternalLink and applied only inside onCreateView. A call made after the view
     * exists therefore changes nothing on screen.
     */
    private String mExternalTextValue = "";
    private boolean mHasExternal = false;
    private View.OnClickListener mExternalClickListener = null;
    /**
     * Default avatar/profile click: reports two statistics events, then opens the profile page,
     * passing true while the mobile-live core reports live and false otherwise.
     * setOnClickHeadIconListener can replace it.
     */
    private View.OnClickListener mHeadIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportOnce(LoginUtil.getUid(), "51001", "0050");
            SocialHiidoReport.reportEvent(LoginUtil.getUid(), "52701", "0013");
            if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()) {
                showProfile(false);
            } else {
                showProfile(true);
            }
        }
    };
    /**
     * Follow button click. With no network it returns at once. A logged-in user who already
     * follows gets a confirm dialog and then an unsubscribe. A logged-in user who does not follow
     * starts a subscribe. A user who is not logged in gets the login dialog.
     */
    private View.OnClickListener mFollowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isNetworkAvailable()) {
                return;
            }
            if (isLogined()) {
                if (mIsFollowing) {
                    mDialogLinkManager.showOkCancelDialog("确定不再关注吗？", "不再关注", "取消", true,
                            true, new DialogLinkManager.OkCancelDialogListener() {
                                @Override
                                public void onOk() {
                                    // When the profile has not loaded, confirming does nothing,
                                    // because the user type needed later by requestFollowInfo is
                                    // unknown.
                                    if (mEntUserInfo != null) {
                                        // Marks the coming onUnSubscribeResult as user-initiated,
                                        // so that it shows success or failure toasts and handles
                                        // the push dialog.
                                        mIsSubscribeAction = true;
                                        CoreFactory.getCore(ISubscribeCore.class).unsubscribe(mUid);

                                        Property property = new Property();
                                        property.putString("key4", "0");
                                        property.putString("key5", String.valueOf(mUid));
                                        CoreFactory.getCore(IHiidoStatisticCore.class)
                                                .reportWithProps(LoginUtil.getUid(), "51002", "0005", property);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    if (mEntUserInfo != null) {
                        // All three flags are set together. Pending freezes the button,
                        // subscribing lets onSubscribeResult accept the answer, and action enables
                        // its toasts.
                        mIsFollowPending = true;
                        mIsSubscribing = true;
                        mIsSubscribeAction = true;
                        ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(mUid);
                    }
                    // Redraws the button 500 ms later. If a subscribe was started, the pending
                    // flag is still set unless the result has already arrived, so the button keeps
                    // its old look. If the profile was missing, nothing was sent and the button is
                    // simply redrawn from mIsFollowing.
                    mFollowText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFollowButton();
                        }
                    }, 500);
                }
            } else {
                if (CoreApiManager.getInstance() != null) {
                    if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                    }
                }
            }
        }
    };
    /**
     * Lianmai button click. The checks run in order and the first failure shows a toast and stops:
     * network, ChannelFlags.getSecondFlag(), the room mode from StatsApi, and then
     * checkLianMaiAuth, which shows its own toasts.
     */
    private View.OnClickListener mLianMaiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 先检查权限，有权限则发起连麦请求，没权限则toast
            if (!isNetworkAvailable()) {
                Toast.makeText(getContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                return;
            }
            if (ChannelFlags.getSecondFlag()) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_lianmai_auth_reason_11), Toast.LENGTH_SHORT).show();
                return;
            }
            if(ICoreManagerBase.getCore(StatsApi.class)!=null){
                // Room modes 1 and 2 each block with their own message. Any other mode, or a
                // missing StatsApi core, lets the click go on.
                if( ICoreManagerBase.getCore(StatsApi.class).getRoomMode()==1){
                    Toast.makeText(getContext(), getResources().getString(R.string.no_lianmai_auth_reason_13), Toast.LENGTH_SHORT).show();
                    return;
                }else if(ICoreManagerBase.getCore(StatsApi.class).getRoomMode()==2){
                    Toast.makeText(getContext(), getResources().getString(R.string.no_lianmai_auth_reason_14), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (checkLianMaiAuth()) {
                // Set before the request so that onCheckLianMaiAuth acts on the next auth result
                // only. The request passes the logged-in uid twice, then the target uid, then the
                // current top and sub channel ids.
                mWaitingLianMaiAuth = true;
                ChannelInfo info = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo();
                ICoreManagerBase.getCore(ILianMaiCore.class).requestLianMai(LoginUtil.getUid(), LoginUtil.getUid(), mUid, info.topSid, info.subSid);
            }

            // This exposure event is reported whenever the click gets past the earlier checks,
            // whether or not checkLianMaiAuth passed.
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportExpose(LoginUtil.getUid(), "51306", "0009");
        }
    };
    /**
     * Private chat click. A logged-in user triggers a client notification asking for the chat
     * screen for mUid. Otherwise, when the fragment is added, the login dialog is shown. A click
     * statistic is reported in both cases, with codes chosen by mIsSelf.
     */
    private View.OnClickListener mPrivateChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLogined()) {
                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "showPrivateChatFragment", mUid);
            } else {
                if (isFragmentAdded()) {
                    if (CoreApiManager.getInstance() != null) {
                        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                        }
                    }
                }
            }

            if(mIsSelf){
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportClick(LoginUtil.getUid(), "51001", "0032");
            }else{
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportClick(LoginUtil.getUid(), "51002", "0004");
            }

        }
    };

    /**
     * Enables lianmai on the shared core for as long as this card lives. onDestroy sets it back to
     * false.
     */
    public PersonalInfoPopupComponent() {
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiEnabled(true);
    }

    /**
     * Callback invoked near the end of onCreateView, after mDialogLinkManager exists and before
     * the noble views are bound.
     */
    public interface OnReadyListener {
        public void onReady();
    }

    private OnReadyListener mReadyListener;

    /**
     * Each factory puts the uid under Extra_Uid plus a chosen set of flags. onCreate reads any
     * flag that is not set as false.
     */
    public static PersonalInfoPopupComponent newInstance(long uid) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        popup.setArguments(data);
        return popup;
    }

    /**
     * The params map is stored as Serializable and read back in onCreate as mExtraParams. If it is
     * missing there, an empty map is used.
     */
    public static PersonalInfoPopupComponent newInstanceWithParams(long uid, HashMap<String, String> params) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putSerializable(Extra_Params, params);
        popup.setArguments(data);
        return popup;
    }

    public static PersonalInfoPopupComponent newInstanceDimBehind(long uid, boolean dim) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putBoolean(flag_dim_behind, dim);
        popup.setArguments(data);
        return popup;
    }

    public static PersonalInfoPopupComponent newInstanceTreasureLove(long uid, boolean treasureLove) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putBoolean(flag_treasureLove, treasureLove);
        popup.setArguments(data);
        return popup;
    }

    public static PersonalInfoPopupComponent newInstanceOpenNoble(long uid, boolean openNoble) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putBoolean(flag_open_nobel, openNoble);
        popup.setArguments(data);
        return popup;
    }

    /**
     * Besides the given flags, this variant always dims the background and hides the private chat
     * button.
     */
    public static PersonalInfoPopupComponent newInstanceWithSceneFlags(long uid, boolean replay, boolean treasureLove, boolean isAncherMyself) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putBoolean(flag_dim_behind, true);
        data.putBoolean(flag_hide_private_chat, true);
        data.putBoolean(flag_scene_replay, replay);
        data.putBoolean(flag_treasureLove, treasureLove);
        data.putBoolean(flag_is_anchor_myself, isAncherMyself);
        popup.setArguments(data);
        return popup;
    }

    /**
     * Hides private chat and sets the replay and treasure-love flags, but does not dim the
     * background.
     */
    public static PersonalInfoPopupComponent newInstanceHidePrivateChat(long uid, boolean replay, boolean treasureLove) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);

        data.putBoolean(flag_hide_private_chat, true);
        data.putBoolean(flag_scene_replay, replay);
        data.putBoolean(flag_treasureLove, treasureLove);
        popup.setArguments(data);
        return popup;
    }

    /**
     * 当前是否在录播
     */
    public static PersonalInfoPopupComponent newInstanceSceneReplay(long uid, boolean replay) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);

        data.putBoolean(flag_hide_private_chat, true);
        data.putBoolean(flag_scene_replay, replay);
        popup.setArguments(data);
        return popup;
    }

    /**
     * The replay argument is stored under flag_dim_behind, so it controls dimming. The
     * scene-replay flag is left unset.
     */
    public static PersonalInfoPopupComponent newInstanceDimOpenNoble(long uid, boolean replay, boolean isOpenNobel) {
        PersonalInfoPopupComponent popup = new PersonalInfoPopupComponent();
        Bundle data = new Bundle();
        data.putLong(Extra_Uid, uid);
        data.putBoolean(flag_dim_behind, replay);
        data.putBoolean(flag_open_nobel, isOpenNobel);
        popup.setArguments(data);
        return popup;
    }

    /**
     * 修改头像点击事件
     */
    public void setOnClickHeadIconListener(View.OnClickListener listener) {
        if (listener != null) {
            mHeadIconClickListener = listener;
        }
        if (mProfileView != null) {
            mProfileView.setOnClickListener(mHeadIconClickListener);
        }
    }

    /**
     * 设置底部按钮
     */
    public void setCardButtons(List<PersonalInfoCardButton> list) {
        // A null list is treated as empty. The copy into mCardButtons still runs, and nothing is
        // added to the layout.
        if (list == null) {
            list = Collections.emptyList();
        }
        if (CollectionUtils.isEmpty(mCardButtons) || mCardButtons.size() < list.size()) {
            // Collections.copy below needs the destination to be at least as long as the source,
            // so this list is sized again whenever a call brings a longer list. A later call with
            // a shorter list overwrites only the leading slots.
            mCardButtons = new ArrayList(Arrays.asList(new PersonalInfoCardButton[list.size()]));
        }

        Collections.copy(mCardButtons, list);

        // Buttons are added only when mBtnsLayout exists, that is after onCreateView. A list
        // passed earlier is only copied into mCardButtons.
        if (!CollectionUtils.isEmpty(list) && mBtnsLayout != null) {
            // Width 0 with weight 1 makes the buttons share the row equally. The 45 dp height is
            // converted to pixels for the current density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DensityUtil.dip2px(getContext(), 45f));
            lp.weight = 1;
            for (PersonalInfoCardButton button : list) {
                button.setBackgroundResource(R.drawable.personal_btn_text_selector);
                mBtnsLayout.addView(button, lp);
                mViewMap.put(button.getWidgetName(), button);
            }
        }
    }

    public LinkedHashMap<String, View> getViewMap() {
        return mViewMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Cleared on every create so that a recreated card does not start with the follow button
        // frozen.
        mIsFollowPending = false;
        if (getArguments() != null) {
            mUid = getArguments().getLong(Extra_Uid, mUid);
            mDimBehind = getArguments().getBoolean(flag_dim_behind, false);
            mHidePrivateChat = getArguments().getBoolean(flag_hide_private_chat, false);
            mOpenNoble = getArguments().getBoolean(flag_open_nobel, false);
            mSceneReplay = getArguments().getBoolean(flag_scene_replay, false);
            mTreasureLove = getArguments().getBoolean(flag_treasureLove, false);
            mIsAnchorMyself = getArguments().getBoolean(flag_is_anchor_myself, false);
            mExtraParams = (HashMap<String, String>) getArguments().getSerializable(Extra_Params);
        } else if (savedInstanceState != null) {
            mUid = savedInstanceState.getLong(Extra_Uid, mUid);
            mDimBehind = savedInstanceState.getBoolean(flag_dim_behind, false);
            mHidePrivateChat = savedInstanceState.getBoolean(flag_hide_private_chat, false);
            mOpenNoble = savedInstanceState.getBoolean(flag_open_nobel, false);
            mSceneReplay = savedInstanceState.getBoolean(flag_scene_replay, false);
            mTreasureLove = savedInstanceState.getBoolean(flag_treasureLove, false);
            mIsAnchorMyself = savedInstanceState.getBoolean(flag_is_anchor_myself, false);
            mExtraParams = (HashMap<String, String>) savedInstanceState.getSerializable(Extra_Params);
        }
        // Extra_Params is absent for every factory except newInstanceWithParams, so the null from
        // getSerializable is replaced by an empty map.
        if (mExtraParams == null) {
            mExtraParams = new HashMap<>();
        }
        // Cached here for the click listeners and handlers. getLiveSid still looks up the media
        // core itself on each call.
        mChannelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
        mMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        mMediaCore = (ICoreManagerBase.getMediaCore());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout((int) (ResolutionUtils.convertDpToPixel(300, getActivity())), (int) (ResolutionUtils.convertDpToPixel(332, getActivity())));
        if (mDimBehind) {
            final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /**
     * Stores the listener before show so that onCreateView can call it once the views are wired.
     */
    public void showWithListener(FragmentManager fragmentManager, String tag, OnReadyListener listener) {
        mReadyListener = listener;
        show(fragmentManager, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.warn(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.warn(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    @CoreEvent(value = IAuthClient.class)
    public void onKickOff(byte[] serverIp, int cookie) {
        this.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        StatisticManager.getInstance().getService(HiidoStatisticExt.class).recordPageShow();

        ViewGroup view = null;

        try {
            // Inflated with no parent, so the card's size comes from the window layout set in
            // onCreateDialog.
            view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_personal_info_card, null);
        } catch (InflateException e) {
            Logger2.error(this, "onCreateView ", e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger2.error(this, "onCreateView ", e);
            return null;
        }

        mBtnsLayout = (LinearLayout) view.findViewById(R.id.personal_btns_layout);
        mRevenueBusinessLayout = (ViewGroup) view.findViewById(R.id.revenue_business_layout);

        /**
         * 默认按钮1
         * 私信
         */
        mPrivateChatLayout = view.findViewById(R.id.tv_personal_info_chat_layout);
        mPrivateChatLayout.setOnClickListener(mPrivateChatClickListener);
        mPrivateChatText = (TextView) view.findViewById(R.id.tv_personal_info_chat);
        //私信未读数通知
        mUnreadCountText = (TextView) view.findViewById(R.id.tv_personal_chat_tips);
        mViewMap.put("mPrivateChatView", mPrivateChatLayout);

        /**
         * 默认按钮2
         * 关注
         */
        mFollowText = (TextView) view.findViewById(R.id.personal_info_follow);
        mFollowLayout = view.findViewById(R.id.personal_info_follow_layout);
        mFollowLayout.setOnClickListener(mFollowClickListener);
        mViewMap.put("mFollowLayout", mFollowLayout);

        /**
         * 默认按钮3
         */
        mExternalLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_info_external);
        mExternalText = (TextView) view.findViewById(R.id.tv_personal_info_external);
        // Applies only what setExternalLink stored before this point. Otherwise the layout keeps
        // its inflated visibility.
        if (mHasExternal) {
            mExternalText.setText(mExternalTextValue);
            mExternalLayout.setOnClickListener(mExternalClickListener);
            mExternalLayout.setVisibility(View.VISIBLE);
        }
        mViewMap.put("mExternalLayout", mExternalLayout);

        /**
         * 默认按钮4
         * 连麦
         */
        mLianMaiLayout = view.findViewById(R.id.personal_info_lianmai_layout);
        mLianMaiLayout.setOnClickListener(mLianMaiClickListener);
        mLianMaiText = (TextView) view.findViewById(R.id.personal_info_lianmai);

        // The lianmai row is shown only while live and when the live config type is not
        // LIANMAI_2st, and it starts from the core's current lianmai state.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()
                && ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig2().type != LiveConfig.Type.LIANMAI_2st) {
            mLianMaiLayout.setVisibility(View.VISIBLE);

            updateLianMaiState(ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiState());
            Logger2.info(this, "show the LianMai Layout");
        } else {
            mLianMaiLayout.setVisibility(View.GONE);
        }

        // Runs after the block above and overrides it: a PK in progress hides the row, and an
        // active trans-channel session shows it greyed with a click that only shows a toast.
        if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress()) {
            mLianMaiLayout.setVisibility(View.GONE);
        } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelOn()) {
            mLianMaiLayout.setVisibility(View.VISIBLE);
            mLianMaiText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_4));
            mLianMaiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(getContext(), "请先结束一起播");
                }
            });
        }
        mViewMap.put("mLianMaiLayout", mLianMaiLayout);

        /**
         * 关闭按钮
         */
        view.findViewById(R.id.personal_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        //举报按钮计算逻辑
        mReportText = (TextView) view.findViewById(R.id.personal_info_report);

        /**
         * 当前用户是主播本人，不允许举报自己
         */
        if(mIsAnchorMyself){
            mReportText.setVisibility(View.INVISIBLE);
        }

        /**
         * 举报支持精简模板
         */
        if (UiUtils.isLiteMode()) {
            mReportText.setText("举报");
        }
        mReportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Report click. No network does nothing. A logged-in user in non-lite mode first
                // asks whether mUid is blacklisted, and onIsInBlackListRes then opens the menu
                // with the right blacklist label. Lite mode opens the menu at once.
                if (!isNetworkAvailable()) {
                    return;
                }

                if (isFragmentAdded()) {
                    if (isLogined()) {

                        //先查询是否已加入黑名单，若已加入则显示取消拉黑，否则显示加入黑名单
                        if (!UiUtils.isLiteMode()) {
                            mWaitingBlackListCheck = true;
                            ICoreManagerBase.getCore(IImBlackListCore.class).queryInBlackList(mUid);
                        } else {
                            showReportMenu();
                        }
                    } else {
                        if (CoreApiManager.getInstance() != null) {
                            if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                            }
                        }
                    }
                }
            }
        });

        // The moderation entry is visible only outside lite mode for a channel admin or owner.
        // refreshUserInfo hides it again on the user's own card.
        mForbidView = (TextView) view.findViewById(R.id.personal_info_forbid);
        if (!UiUtils.isLiteMode()
                && (mChannelLinkCore.isAdmin() || mChannelLinkCore.isOwner())) {
            mForbidView.setVisibility(View.VISIBLE);
        } else {
            mForbidView.setVisibility(View.GONE);
        }
        mForbidView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isNetworkAvailable()) {
                    return;
                }

                if (isFragmentAdded()) {
                    if (isLogined()) {

                        // The channel info may be null here, in which case the statistics key
                        // falls back to an empty string. The menu items below use channelInfo
                        // without this check.
                        Property property = new Property();
                        final ChannelInfo channelInfo = mChannelLinkCore.getChannelInfo();
                        property.putString("key1", channelInfo != null ? String.valueOf(channelInfo.topSid) : "");
                        CoreFactory.getCore(IHiidoStatisticCore.class)
                                .reportClickWithProps(LoginUtil.getUid(), "51305", "0001", property);

                        // The menu is built from up to three sections: speak ban, mic queue, and
                        // role changes. The dialog is shown only if at least one item was added.
                        List<ButtonItem> list = new ArrayList<>();

                        //  设置禁言
                        //Role的值255代表超级管理员，此时不能设置禁言
                        if (RoleUtil.getRole(mUid) < 255) {
                            // No ban toggle is offered on the user's own card.
                            if (LoginUtil.getUid() != mUid) {
                                // The label comes from the local forbidden set, which
                                // onForbiddenUserText keeps in step with the ban results.
                                if (mChannelLinkCore.getForbiddenUids().contains(mUid)) {
                                    list.add(new ButtonItem("解除禁言", new ButtonItem.OnClickListener() {
                                        public void onClick() {
                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                    .reportClick(LoginUtil.getUid(), "51022", "0002");
                                            mChannelLinkCore.setForbidden(channelInfo.topSid, channelInfo.subSid, false, mUid, null);
                                        }
                                    }));
                                } else {
                                    list.add(new ButtonItem("禁止发言", new ButtonItem.OnClickListener() {
                                        public void onClick() {
                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                    .reportClick(LoginUtil.getUid(), "51022", "0001");
                                            // Banning also files a report carrying the JSON from
                                            // buildReportJson and buildExtParamsJson. Unbanning
                                            // sends no report.
                                            mChannelLinkCore.setForbidden(channelInfo.topSid, channelInfo.subSid, true, mUid, null);
                                            ICoreManagerBase.getCore(IReportCore.class).
                                                    sendReport(1, 32L,
                                                            5, mUid,
                                                            buildReportJson(), buildExtParamsJson(), null, null);
                                        }
                                    }));
                                }
                            }
                        }
                        // 连麦抱麦序
                        List<Long> micUids = mChannelLinkCore.getMicUids();
                        boolean supportLianMai = TemplateSelector.getInstance().getTemplateHandler().isSupportLianMai();
                        if (!UiUtils.isLiteMode()&&supportLianMai
                                    && (mChannelLinkCore.isOwner() || mChannelLinkCore.isAdmin())) {
                            if (micUids.contains(mUid)) {
                                list.add(new ButtonItem("从麦序移除", new ButtonItem.OnClickListener() {
                                    public void onClick() {
                                        if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                    .reportClick(LoginUtil.getUid(), "51022", "0009");

                                            mChannelLinkCore.removeMic(mUid);
                                        }
                                    }
                                }));
                            } else {
                                list.add(new ButtonItem("抱上麦序", new ButtonItem.OnClickListener() {
                                    public void onClick() {
                                        if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                    .reportClick(LoginUtil.getUid(), "51022", "0008");

                                            mChannelLinkCore.addMic(mUid);
                                        }
                                    }
                                }));
                            }
                        }

                        // Role items need isAdmin. Being owner alone does not add them. Roles are
                        // read when the menu is built, not when an item is clicked.
                        if (mChannelLinkCore.isAdmin()) {
                            final int role = RoleUtil.getRole(mUid);
                            // 管理员及以上不能被设置
                            if (role < 230) {
                                // Role 200 offers a revoke from 200 to 100. Any other role below
                                // 230 offers a move to 200 from its current value; for example
                                // role 100 calls setCardLevel(..., 100, 200). mIsVp is set before
                                // the channel-state check, so it changes even if no call is sent.
                                if (role == 200) {
                                    list.add(new ButtonItem("撤销卡黄", new ButtonItem.OnClickListener() {
                                        public void onClick() {
                                            mIsVp = false;
                                            if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                                CoreFactory.getCore(IHiidoStatisticCore.class)
                                                        .reportClick(LoginUtil.getUid(), "51022", "0006");
                                                mChannelLinkCore.setCardLevel((int) mChannelLinkCore.getChannelInfo().topSid, (int) mChannelLinkCore.getChannelInfo().subSid, mUid, 200, 100);
                                            }
                                        }
                                    }));
                                } else {
                                    list.add(new ButtonItem("卡黄", new ButtonItem.OnClickListener() {
                                        public void onClick() {
                                            mIsVp = true;
                                            if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                                CoreFactory.getCore(IHiidoStatisticCore.class)
                                                        .reportClick(LoginUtil.getUid(), "51022", "0005");
                                                mChannelLinkCore.setCardLevel((int) mChannelLinkCore.getChannelInfo().topSid, (int) mChannelLinkCore.getChannelInfo().subSid, mUid, role, 200);
                                            }
                                        }
                                    }));
                                }
                            }

                            final int role2 = RoleUtil.getRole(mUid);
                            // 管理员及以上不能被设置
                            if (role2 < 230) {
                                list.add(new ButtonItem("设为管理员(VP)", new ButtonItem.OnClickListener() {
                                    public void onClick() {
                                        if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                            mDialogLinkManager.showOkCancelDialog("确定将此用户设置为管理员？", "确定", "取消", true,
                                                    true, new DialogLinkManager.OkCancelDialogListener() {
                                                        @Override
                                                        public void onOk() {
                                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                                    .reportClick(LoginUtil.getUid(), "51022", "0003");

                                                            mChannelLinkCore.setCardLevel((int) mChannelLinkCore.getChannelInfo().topSid, (int) mChannelLinkCore.getChannelInfo().subSid, mUid, role2, 230);
                                                            // Set after the call. onChangeVPSuccess reads it to
                                                            // pick between the promote and demote toasts.
                                                            mIsVp = true;
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    }, true);
                                        }
                                    }
                                }));
                            } else if (role2 == 230) {
                                list.add(new ButtonItem("撤销管理员权限", new ButtonItem.OnClickListener() {
                                    public void onClick() {
                                        if (mChannelLinkCore.getChannelState() == ChannelState.In_Channel) {
                                            mDialogLinkManager.showOkCancelDialog("确定撤销管理员？", "撤销管理", "取消", true,
                                                    true, new DialogLinkManager.OkCancelDialogListener() {
                                                        @Override
                                                        public void onOk() {
                                                            CoreFactory.getCore(IHiidoStatisticCore.class)
                                                                    .reportClick(LoginUtil.getUid(), "51022", "0004");

                                                            mChannelLinkCore.setCardLevel((int) mChannelLinkCore.getChannelInfo().topSid, (int) mChannelLinkCore.getChannelInfo().subSid, mUid, role2, 100);
                                                            mIsVp = false;
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                        }
                                                    }, true);
                                        }
                                    }
                                }));
                            }

                        }
                        if (list != null && list.size() > 0) {
                            mDialogLinkManager.showButtonDialog(null, list, "取消", true, true);
                        }
                    } else {
                        if (CoreApiManager.getInstance() != null) {
                            if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                            }
                        }
                    }
                }
            }
        });

        /**
         * 点击查看用户主页
         */
        mProfileView = view.findViewById(R.id.tv_personal_info_archives);
        mViewMap.put("mProfileView", mProfileView);
        setOnClickHeadIconListener(mHeadIconClickListener);
        loadUserInfo();


        /**
         * 私信按钮逻辑实现
         */
        if (mHidePrivateChat || UiUtils.isLiteMode() || TemplateSelector.getInstance().getTemplateHandler().isChatHidden()) {
            // 隐藏私信
            mPrivateChatLayout.setVisibility(View.GONE);
        }

        /**
         * 主播标签
         */
        mLabelRecyclerView = (RecyclerView) view.findViewById(R.id.label_recyclerview);
        mAddLabelButton = (Button) view.findViewById(R.id.addlabel_btn);
        mLabelLayout = view.findViewById(R.id.label_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLabelRecyclerView.setLayoutManager(layoutManager);
        mLabelAdapter = new AnchorLabelAdapter();
        // The adapter's add entry and the add button share this logic. Logged out shows the login
        // dialog, landscape is refused with a toast, and otherwise the impression component opens
        // and this card dismisses.
        mLabelAdapter.setAddClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .reportExpose(LoginUtil.getUid(), "51004", "0011");
                if (isLogined()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(getContext(), "抱歉，不支持横屏操作", Toast.LENGTH_SHORT).show();
                    } else {
                        AnchorImpressionComponent.newInstance(mUid).show(getFragmentManager(),
                                AnchorImpressionComponent.TAG);
                        dismissPopup();
                    }
                } else {
                    if (CoreApiManager.getInstance() != null) {
                        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                        }
                    }
                }
            }
        });

        mLabelAdapter.setAnchorId(mUid);
        mLabelAdapter.setActivity(getActivity());
        mLabelRecyclerView.setAdapter(mLabelAdapter);
        // The label request is sent on every view creation. refreshUserInfo sends it again for
        // anchors.
        ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorLabels(mUid);
        if ((boolean) ICoreManagerBase.getCore(PluginConfigCore.class)
                .getPluginProperty(PluginPropertyKey.ImpressionLayout.getKey(), true)
                && (!LoginUtil.isLogined()
                || LoginUtil.getUid() != mUid)) {
            mAddLabelButton.setVisibility(View.VISIBLE);
        } else {
            mAddLabelButton.setVisibility(View.GONE);
        }

        mLabelRecyclerView.setVisibility(View.GONE);
        mAddLabelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .reportExpose(LoginUtil.getUid(), "51004", "0011");
                if (isLogined()) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Toast.makeText(getContext(), "抱歉，不支持横屏操作", Toast.LENGTH_SHORT).show();
                    } else {
                        AnchorImpressionComponent.newInstance(mUid).show(getFragmentManager(),
                                AnchorImpressionComponent.TAG);
                        dismissPopup();
                    }
                } else {
                    if (CoreApiManager.getInstance() != null) {
                        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                        }
                    }
                }
            }
        });

        //精简模板
        if (UiUtils.isLiteMode()) {
            // Lite mode only: add-friend row. The click does nothing with no network or no IM
            // core. It refuses with a toast when mUid is in the local blacklist, and otherwise
            // sends a friend request with type 0 and an empty message.
            View addFriendLayout = view.findViewById(R.id.tv_addFriend_layout);
            TextView addFriendText = (TextView) view.findViewById(R.id.tv_addFriend);
            mViewMap.put("addFriendView", addFriendLayout);

            addFriendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(getActivity())
                            || ICoreManagerBase.getCore(IImCore.class) == null) {
                        return;
                    }

                    //添加好友
                    if (ICoreManagerBase.getCore(IImCore.class).isInBlackList(mUid)) {
                        toast("好友请求失败，对方在您黑名单中", 0);
                    } else {
                        ICoreManagerBase.getCore(IImCore.class).addFriend(mUid, 0, "");
                        showToast("好友申请已发出");
                    }

                }
            });

            // The row and its divider appear only when mUid is not already a friend.
            if (!ICoreManagerBase.getCore(IImCore.class).isFriend(mUid)) {
                view.findViewById(R.id.line_addFriend).setVisibility(View.VISIBLE);
                addFriendLayout.setVisibility(View.VISIBLE);
            }

            // On the user's own card, follow and add-friend are disabled and greyed instead of
            // hidden.
            if (mUid != 0 && mUid == LoginUtil.getUid()) {
                mFollowLayout.setBackgroundColor(getResources().getColor(R.color.common_color_2));
                mFollowLayout.setEnabled(false);
                mFollowText.setTextColor(getResources().getColor(R.color.font_color_9));
                addFriendLayout.setBackgroundColor(getResources().getColor(R.color.common_color_2));
                addFriendLayout.setEnabled(false);
                addFriendText.setTextColor(getResources().getColor(R.color.font_color_9));
            }
            mProfileView.setVisibility(View.GONE);
        }
        StatisticManager.getInstance().getService(HiidoStatisticExt.class).recordPageReady();

        // Created here, so listeners that open dialogs through it (follow, report, moderation)
        // need onCreateView to have run first.
        mDialogLinkManager = new DialogLinkManager(getContext());
        if (mReadyListener != null) {
            mReadyListener.onReady();
        }
        mNoblePicTag = (RecycleImageView) view.findViewById(R.id.noble_pic_tag);
        mNobleTypeBg = (RecycleImageView) view.findViewById(R.id.noble_type_bg);

        // Disposes any earlier subscription so that a recreated view does not keep two handlers
        // writing to the noble views.
        if (mNobleDisposable != null) {
            mNobleDisposable.dispose();
        }
        mNobleDisposable = EventBus.getDefault().register(NobleEvent.class).subscribe(new Consumer<NobleEvent>() {
            public void accept(@NonNull NobleEvent event) {
                handleNobleEvent(event);
            }

            public void handleNobleEvent(@NonNull NobleEvent event) {
                // The event message is cast to the noble level. The badge is shown only for 0 <
                // level < the core's max noble type, while the background image is loaded for any
                // level. UI work is posted to the UI thread, and nothing happens once the activity
                // is gone.
                final int nobleLevel = (int) event.getMessage();
                if (getActivity() == null) {
                    if (!Logger2.isLogLevelAboveVerbose())
                        Logger2.verbose(this, "xqz noble getActivity is null!");
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nobleLevel > 0 && nobleLevel < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()) {
                            mNoblePicTag.setVisibility(View.VISIBLE);
                        }
                        if (mNobleTypeBg != null) {//个人卡片紫色背景
                            ImageLoader.loadImage(KnightIconHelper.getNobleIcon(nobleLevel), mNobleTypeBg, ImageOptions.defaultOptions());
                        }
                    }
                });
            }
        });

        return view;
    }

    private RecycleImageView mNoblePicTag; //右上角贵族标签
    private RecycleImageView mNobleTypeBg; //贵族背景
    private Disposable mNobleDisposable;

    @CoreEvent(value = ILianMaiClient.class)
    public void onInviteeLianMaiStateChanged(int state, long bestServerId, long oldSid, long oldSubSid) {
        if(mLianMaiLayout == null || mLianMaiText == null || mLianMaiLayout.getVisibility() != View.VISIBLE){
            return;
        }
        updateLianMaiState(state);
        if (state == 2) {
            dismissPopup();
        }
    }

    /**
     * State 1 makes the row unclickable and applies the grey colour. Every other state restores
     * the click and the normal colour.
     */
    private void updateLianMaiState(int state) {
        // set the color of text
        if (state != 1) {
            mLianMaiLayout.setClickable(true);
            mLianMaiText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));
        } else {
            mLianMaiLayout.setClickable(false);
            mLianMaiText.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_4));
        }
    }

    /**
     * 设置外站按钮的内容及点击事件
     */
    public void setExternalLink(String externalText, View.OnClickListener clickListener) {
        mExternalTextValue = externalText;
        mHasExternal = true;
        mExternalClickListener = clickListener;
    }

    @CoreEvent(value = IAnchorTagClient.class)
    public void onAnchorLabelResponse(int rescode, long uid, JSONArray cids) {
        boolean impressionLayout = (boolean) ICoreManagerBase.getCore(PluginConfigCore.class)
                .getPluginProperty(PluginPropertyKey.ImpressionLayout.getKey(), true);
        if (isResumed() && impressionLayout) {
            if (rescode == 0) {
                if (uid == mUid) {
                    if (isFragmentAdded()) {
                        if (cids != null && cids.length() == 0) {
                            if (!LoginUtil.isLogined() || LoginUtil.getUid() != mUid) {
                                mAddLabelButton.setVisibility(View.VISIBLE);
                            } else {
                                mAddLabelButton.setVisibility(View.GONE);
                            }
                            mLabelRecyclerView.setVisibility(View.GONE);
                        } else if (cids != null && cids.length() > 0) {
                            mAddLabelButton.setVisibility(View.GONE);
                            mLabelRecyclerView.setVisibility(View.VISIBLE);
                            ArrayList<String> tagIds = new ArrayList<>();
                            for (int i = 0; i < cids.length() && i < 3; i++) {
                                try {
                                    tagIds.add(cids.getString(i));
                                } catch (JSONException e) {
                                    Logger2.logThrowable(TAG, e);
                                }
                            }
                            if (mLabelAdapter != null) {
                                mLabelAdapter.setLabels(tagIds);
                            }
                        }
                    }
                }
            }
        }
    }

    public long getLiveSid() {
        // Uses the media core looked up on each call. A missing core or a stream count of zero
        // gives 0.
        long result = 0l;
        IMediaCore mediaCore = (ICoreManagerBase.getMediaCore());
        if (mediaCore != null) {
            // Returns 0 unless the stream count is above 0; in that case it returns the media
            // core's first lianmai uid.
            boolean isLiving = mediaCore.getStreamCount() > 0;
            if (isLiving) {
                result = mediaCore.getFirstLianmaiUid();
            }
        }
        return result;
    }

    /**
     * The user type passed on is mEntUserInfo.userType, or 0 when the profile is not loaded. The
     * click statistic is reported only on the user's own card.
     */
    public void showProfile(boolean isLiving) {
        if (CoreApiManager.getInstance() != null) {
            if (CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showProfileActivity(getActivity(), mUid,
                        (mEntUserInfo == null || mEntUserInfo.userType == 0) ? 0 : mEntUserInfo.userType, isLiving);
            }
        }
        if (mIsSelf) {
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportClick(LoginUtil.getUid(), "51001", "0033");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the dialog non-cancelable, so closing goes through dismissPopup from the close
        // button and the core events.
        setCancelable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(Extra_Uid, mUid);
        outState.putBoolean(flag_dim_behind, mDimBehind);
        outState.putBoolean(flag_hide_private_chat, mHidePrivateChat);
        outState.putBoolean(flag_scene_replay, mSceneReplay);
        outState.putSerializable(Extra_Params, mExtraParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so returning to the card re-reads the caches, re-queries and
        // rebinds the user view.
        refreshUserInfo();
    }

    @Override
    public void onDestroyView() {
        if (mUserInfoView != null) {
            mUserInfoView.release();
            mUserInfoView = null;
        }
        if (mNobleDisposable != null) {
            mNobleDisposable.dispose();
            mNobleDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mReportDialog != null) {
            mReportDialog.detach();
            mReportDialog = null;
        }

        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiEnabled(false);

        super.onDestroy();
    }

    @Override
    public void dismiss() {
        if (mUserInfoView != null) {
            mUserInfoView.release();
            mUserInfoView = null;
        }
        super.dismiss();
    }


    @CoreEvent(value = IChannelLinkClient.class)
    public void onChannelTuoRenChanged(ChannelInfo channelInfo) {
        dismissPopup();
    }


    @CoreEvent(value = ILianMaiClient.class)
    public void onLianMaiMicTuorenResult(boolean success) {
        // Only a failure is reported. Success shows nothing here.
        if (!success) {
            showToast(R.string.no_lianmai_auth_reason_7, 3000);
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        dismissPopup();
    }

    /**
     * Reads the cached user and profile info, then updates the unread badge, hides the follow,
     * moderation and lianmai controls on the user's own card, and starts the follow query, or a
     * profile request when the profile is not cached (answered in onRequestProfile). It then binds
     * the user view to mUid and moves its root into mRevenueBusinessLayout.
     */
    public void refreshUserInfo() {
        mUserInfo = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(mUid);
        mEntUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getEntUserInfo(mUid);

        if (ICoreManagerBase.getCore(PrivateChatCore.class) != null) {
            int unreadPrivateMsgCount = ICoreManagerBase.getCore(PrivateChatCore.class).getMessageCount(mUid);
            // Example: 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
            // The same thresholds are used in UpdateUnReadMessageCount.
            if ((unreadPrivateMsgCount > 0) && (unreadPrivateMsgCount <= 99)) {
                mUnreadCountText.setText(String.valueOf(unreadPrivateMsgCount));
                mUnreadCountText.setVisibility(View.VISIBLE);
            } else if (unreadPrivateMsgCount > 99) {
                mUnreadCountText.setText("99+");
                mUnreadCountText.setVisibility(View.VISIBLE);
            } else {
                mUnreadCountText.setVisibility(View.GONE);
            }
        }

        if (mUid != 0 && mUid == LoginUtil.getUid()) {
            mIsSelf = true;
            mFollowLayout.setVisibility(View.GONE);
            mForbidView.setVisibility(View.GONE);
            mLianMaiLayout.setVisibility(View.GONE);
        }

        if (mEntUserInfo == null) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(mUid);
        } else {
            // userType 1 is treated as an anchor. It selects the single-status query and also
            // shows and requests labels.
            requestFollowInfo(mEntUserInfo.userType == 1);
            if (mEntUserInfo.userType == 1) {
                if (mLabelLayout != null && !UiUtils.isLiteMode()) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                    ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorLabels(mUid);
                }
            }
        }

        mReportText.setVisibility(mIsSelf ? View.INVISIBLE : View.VISIBLE);

        // Built once and reused across resumes until onDestroyView or dismiss releases it.
        if (mUserInfoView == null) {
            mUserInfoView = UserInfoViewFactory.INSTANCE.build(getActivity());
        }

        if (mTreasureLove) {
            mUserInfoView.enableTrueLove();
        }

        mUserInfoView.bindUser(mUid, "");

        View view = mUserInfoView.getRootView();
        if (view != null) {
            // The root is detached from any previous parent because addView rejects a view that
            // already has one. On a repeat resume this re-adds it at the end of the same
            // container.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mRevenueBusinessLayout.addView(view);
            mUserInfoView.setNobleEnabled(mOpenNoble);
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onReqForbidUsersListRsp(long subSid, List<Long> uids) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onReqForbidUsersListRsp subSid = " + subSid);
        }
        // A forbidden-list response only redraws the speak-ban icon in the user view.
        refreshProfileView();
    }

    protected void refreshProfileView() {
        if (mUserInfoView != null) {
            mUserInfoView.refreshSpeakForbidIcon();
        }
    }

    /**
     * Anchors use querySubscribeStatus. Other users use a batch query for the logged-in uid with a
     * one-item list, answered by onQueryBookAnchorBatchResult.
     */
    private void requestFollowInfo(boolean isAnchor) {
        Logger2.info(this, "requestFollowInfo isAnchor:" + isAnchor + ", mUid:" + mUid);
        if (isAnchor) {
            ICoreManagerBase.getCore(ISubscribeCore.class).querySubscribeStatus(mUid);
        } else {
            List<Long> list = new ArrayList<>();
            list.add(mUid);
            ICoreManagerBase.getCore(ISubscribeCore.class).querySubscribeBatch(
                    LoginUtil.getUid(), list);
        }
    }

    private void loadUserInfo() {
        mUserInfo = (ICoreManagerBase.getCore(IUserCore.class).getUserInfo(mUid));
        if (mUserInfo != null && mUserInfo.userId > 0) {

        }
    }

    /**
     * Returns true only when no lianmai is in progress, lianmai is enabled, the viewer is owner or
     * admin, and the live config type is SINGLE. Every other outcome shows the toast for the first
     * failing check. The trans-channel check is reached only when the type matches none of the
     * listed types.
     */
    private boolean checkLianMaiAuth() {
        boolean hasAuth = false;
        if (ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiInProgress()) {
            showToast(R.string.no_lianmai_auth_reason_4, 3000);
        } else if (!ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiEnabled()) {
            showToast(R.string.no_lianmai_auth_reason_1, 3000);
        } else if (!mChannelLinkCore.isOwner() && !mChannelLinkCore.isAdmin()) {
            showToast(R.string.no_lianmai_auth_reason_3, 3000);
        } else {
            LiveConfig.Type type = ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig2().type;
            if (type == LiveConfig.Type.SINGLE) {
                hasAuth = true;
            } else if (type == LiveConfig.Type.LIANMAI_1st) {
                showToast(R.string.no_lianmai_auth_reason_2, 3000);
            } else if (type == LiveConfig.Type.LIANMAI_2st) {
                showToast(R.string.no_lianmai_auth_reason_2, 3000);
            } else if (type == LiveConfig.Type.YYCONNECTOR) {
                showToast(R.string.no_lianmai_auth_reason_8, 3000);
            } else if (type == LiveConfig.Type.DESCANT) {
                showToast(R.string.no_lianmai_auth_reason_9, 3000);
            } else if (type == LiveConfig.Type.DOUBLE) {
                showToast(R.string.no_lianmai_auth_reason_12, 3000);
            } else if (type == LiveConfig.Type.YY_ASSIST) {
                showToast(R.string.no_lianmai_auth_reason_13, 3000);
            } else if (type == LiveConfig.Type.OUT_DEVICE) {
                showToast(R.string.no_lianmai_auth_reason_14, 3000);
            } else if (type == LiveConfig.Type.AR) {
                showToast(R.string.no_lianmai_auth_reason_15, 3000);
            } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelOn()) {
                showToast(R.string.no_lianmai_auth_reason_16, 3000);
            } else {
                showToast(R.string.no_lianmai_auth_reason_10, 3000);
            }
        }
        return hasAuth;
    }

    @CoreEvent(value = ILianMaiClient.class)
    public void onCheckLianMaiAuth(long authResult, long anchorUid, long anchorSid,long anchorSubSid) {
        // Consumes the waiting flag, so only the first auth result after a click is acted on. A
        // result of 1 for mUid shows reason 6; any other result sends the invite and shows the
        // waiting toast.
        if (mWaitingLianMaiAuth) {
            mWaitingLianMaiAuth = false;
            if (authResult == 1L && anchorUid == mUid) {
                showToast(R.string.no_lianmai_auth_reason_6, 3000);
            } else {
                ICoreManagerBase.getCore(ILianMaiCore.class).inviteLianMai(mUid);
                showToast(R.string.wait_for_lianmai_response);
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportExpose(LoginUtil.getUid(), "51306", "0010");
            }
        }
    }
    @CoreEvent(value = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        Logger2.info(this, "onRequestProfile info=" + entUserInfo);
        if (entUserInfo != null && entUserInfo.uid == mUid && mUid != 0) {
            mEntUserInfo = entUserInfo;
            requestFollowInfo(entUserInfo.userType == 1);
            if (entUserInfo.userType == 1) {
                if (mLabelLayout != null && !UiUtils.isLiteMode()) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                    ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorLabels(mUid);
                }
            }
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onSubscribeResult(long anchorUid, boolean isSuccess, String msg) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + anchorUid + ",success=" + isSuccess);
        if (mIsSubscribing) {
            ICoreManagerBase.getCore(ISubscribeCore.class).setSubscribeState(anchorUid, true);
            mIsSubscribing = false;
            if (anchorUid == mUid && mUid != 0) {
                if (isSuccess) {
                    mIsFollowing = true;
                    mIsFollowPending = false;
                    updateFollowButton();
                    ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).
                            broadcastSubscribe(String.valueOf(anchorUid));
                    mUserInfoView.increaseFansNum();

                    if (mIsSubscribeAction) {
                        showToast(R.string.str_subscribe_succed);
                        if (mUid == mChannelLinkCore.getTopAnchorUid() || mUid == mMediaCore.getSecondLianmaiUid())
                            SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, mUid, mUserInfoView != null ? mUserInfoView.getNikeName() : "");
                    }
                } else {
                    mIsFollowPending = false;
                    updateFollowButton();
                    if (mIsSubscribeAction) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            showToast(msg);
                        } else {
                            showToast(R.string.str_subscribe_failed);
                        }
                    }
                }
                // Cleared only when the result was for mUid, so toasts are not shown for a later
                // unrelated result.
                mIsSubscribeAction = false;
            }
        }
    }

    @CoreEvent(value = ISubscribeClient.class)
    public void onUnSubscribeResult(long anchorUid, boolean isSuccess) {
        // Unlike onSubscribeResult this is not gated, so the state for any anchorUid is set false
        // whether or not the call succeeded.
        ICoreManagerBase.getCore(ISubscribeCore.class).setSubscribeState(anchorUid, false);
        if (anchorUid == mUid) {
            if (isSuccess) {
                if (mIsSubscribeAction) {
                    showToast(R.string.str_unsubscribe_succ);
                    if (mUid == mChannelLinkCore.getTopAnchorUid() || mUid == mMediaCore.getSecondLianmaiUid())
                        SubscribedNotifyOpenPushPermissionManager.hideOpenPushDialog(mUid);
                }
                // On success the follow state is queried again instead of being set locally, and
                // the fan count is reduced. Both need a loaded profile and a logged-in user.
                if (mEntUserInfo != null && LoginUtil.isLogined()) {
                    requestFollowInfo(mEntUserInfo.userType == 1);
                    mUserInfoView.decreaseFansNum();
                }
            } else {
                if (mIsSubscribeAction)
                    showToast(R.string.str_unsubscribe_fail);
            }
            mIsSubscribeAction = false;
        }
    }

    @CoreEvent(value = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {
        Logger2.info(this, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);
        // Only batches for the logged-in uid count. The first entry whose key equals mUid sets the
        // follow state, and a batch without mUid changes nothing.
        if (uid != 0 && uid == LoginUtil.getUid()) {
            if (friendList == null) {
                return;
            }
            for (Map.Entry<Long, Boolean> item : friendList.entrySet()) {
                if (item.getKey() == mUid) {
                    mIsFollowing = item.getValue();
                    updateFollowButton();
                    return;
                }
            }
        }
    }

    /**
     * The user's own card keeps the button hidden. While a subscribe is pending the button is left
     * as it is. Otherwise the text and colour follow mIsFollowing, and the button is made visible.
     */
    private void updateFollowButton() {
        if (mFollowLayout != null) {
            if (mUid != 0 && mUid == LoginUtil.getUid()) {
                mFollowLayout.setVisibility(View.GONE);
            } else if (!mIsFollowPending) {
                if (mIsFollowing) {
                    mFollowText.setText("取消关注");
                    mFollowText.setTextColor(AppConfig.getInstance().getAppContext().getResources().getColor(com.garvato.liveapi.R.color.txt_color_three));
                } else {
                    mFollowText.setText(R.string.str_gallery_no_guanzhu);
                    mFollowText.setTextColor(AppConfig.getInstance().getAppContext().getResources().getColor(com.garvato.liveapi.R.color.txt_color_one));
                }
                mFollowText.setVisibility(View.VISIBLE);
                mFollowLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(value = IPrivateChatClient.class)
    public void UpdateUnReadMessageCount(int unReadCount) {
        if (mUnreadCountText != null) {
            if ((unReadCount > 0) && (unReadCount <= 99)) {
                mUnreadCountText.setText(String.valueOf(unReadCount));
                mUnreadCountText.setVisibility(View.VISIBLE);
            } else if (unReadCount > 99) {
                mUnreadCountText.setText("99+");
                mUnreadCountText.setVisibility(View.VISIBLE);
            } else {
                mUnreadCountText.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(value = IProfileBasicClient.class)
    public void AddRevenueBusinessView(View revenueBusinessView) {
        if (isFragmentAdded() && (revenueBusinessView != null)) {
            if (revenueBusinessView.getParent() != null) {
                ((ViewGroup) revenueBusinessView.getParent()).removeView(revenueBusinessView);
            }
            mRevenueBusinessLayout.addView(revenueBusinessView);
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onForbiddenUserText(long topSid, long subSid, long uid, boolean isDisable, int type, long operatorId) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onDisableText topSid = " + topSid + "; subSid = " + subSid + "; uid = " + uid +
                    "; disable = " + isDisable + "; type = " + type);
        }
        if (mChannelLinkCore == null) {
            return;
        }
        ChannelInfo channelInfo = mChannelLinkCore.getChannelInfo();
        if (type == 1 && topSid == channelInfo.topSid && subSid == channelInfo.subSid && operatorId == LoginUtil.getUid()) {
            if (isDisable) {
                if (!mChannelLinkCore.getForbiddenUids().contains(uid)) {
                    mChannelLinkCore.getForbiddenUids().add(uid);
                }
                ToastUtils.showTimedToast(getActivity().getBaseContext(), "Ta已被禁止文字发言", 1500);

            } else {
                if (mChannelLinkCore.getForbiddenUids().contains(uid)) {
                    // Because uid is a long, the call boxes it and removes by value, not by index.
                    mChannelLinkCore.getForbiddenUids().remove(uid);
                }
                ToastUtils.showTimedToast(getActivity().getBaseContext(), "Ta已被允许文字发言", 1500);
            }
            refreshProfileView();
        }
    }

    /**
     * Example: a target uid 42 and a reporter uid 7 give the id "default_report_42_7". The time is
     * formatted to the minute, and the title comes from the current live info.
     */
    private String buildReportJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Date nowDate = new Date();
            SimpleDateFormat dateFormat = DateFormats.getDateFormat("yyyy-MM-dd HH:mm");
            String createTime = dateFormat.format(nowDate);

            jsonObject.put("id", "default_report_" + mUid + "_" + LoginUtil.getUid());

            jsonObject.put("title", ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().title);
            jsonObject.put("type", 4);
            jsonObject.put("createTime", createTime);
        } catch (JSONException e) {
            Logger2.logThrowable(TAG, e);
        }

        return jsonObject.toString();
    }

    private String buildExtParamsJson() {
        JSONObject params = new JSONObject();
        try {
            // uid and ruid are both the logged-in uid, suid is the target, and sid is the current
            // top channel id.
            params.put("chid", 32);
            params.put("uid", LoginUtil.getUid());
            params.put("ruid", LoginUtil.getUid());
            params.put("suid", mUid);
            params.put("sid", ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
        } catch (JSONException e) {
            Log.e("PersonalInfoPopupCmpnt", "Empty Catch on buildExtParUrlEncoder", e);
        }

        return params.toString();
    }

    /**
     * The report item is always present. The blacklist toggle is added only outside lite mode, and
     * its label comes from mIsInBlackList, set by the last onIsInBlackListRes. In a replay scene
     * the report item shows replay tips instead of the report dialog.
     */
    public void showReportMenu() {
        List<ButtonItem> list = new ArrayList<>();

        ButtonItem item = new ButtonItem("举报", new ButtonItem.OnClickListener() {
            public void onClick() {

                if (mSceneReplay) {
                    ICoreManagerBase.getCore(IMobileLiveCore.class).showReplayTips();
                } else {
                    // The report dialog is created on first use and kept until onDestroy detaches
                    // it.
                    if (mReportDialog == null && isFragmentAdded()) {
                        mReportDialog = new ReportModule(getActivity());
                    }
                    mReportDialog.showUserReportDialog(mUid);
                }
            }
        });

        //支持精简模板
        ButtonItem btnItem = null;
        if (!UiUtils.isLiteMode()) {
            String txt = mIsInBlackList ? "取消拉黑" : "拉黑";
            btnItem = new ButtonItem(txt, new ButtonItem.OnClickListener() {
                public void onClick() {
                    if (mIsInBlackList) {//已经在黑名单中，移出
                        List<Long> list = new ArrayList<>();
                        list.add(mUid);
                        // Stores the request id before sending, so that onImDelBlackListBatchRes
                        // can match the response.
                        mBlackListRequestId = (ICoreManagerBase.getCore(IImBlackListCore.class).nextRequestSeq());
                        ICoreManagerBase.getCore(IImBlackListCore.class).removeBlackList(list, mBlackListRequestId);
                    } else {//添加到黑名单
                        // Adding needs a confirmation. The result arrives in
                        // onMoveBuddyToBackListNotify.
                        mDialogLinkManager.showOkCancelDialog(getString(R.string.str_blacklist_tip), "确定", "取消", true,
                                true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        ICoreManagerBase.getCore(IImBlackListCore.class).addToBlackList(mUid);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }, true);
                    }
                }
            });
        }
        list.add(item);
        if (btnItem != null) {
            list.add(btnItem);
        }
        mDialogLinkManager.showButtonDialog(null, list, "取消", true, true);
    }

    /**
     * 将对象添加到黑名单结果通知
     */
    @CoreEvent(value = IImBlackListClient.class)
    public void onMoveBuddyToBackListNotify(long userId, int errorCode) {
        // Handled only while resumed. Success needs a uid match and code 200, and then also
        // unsubscribes if the card shows following. Every other notification received while
        // resumed shows the failure toast.
        if (isResumed()) {
            if (mUid == userId && errorCode == 200) {
                if (!Logger2.isLogLevelAboveVerbose())
                    Logger2.verbose(this, "onMoveBuddyToBackListNotify OK");
                Toast.makeText(getContext(), "已添加到黑名单，可到设置页面管理", Toast.LENGTH_SHORT).show();
                if (mIsFollowing) {
                    CoreFactory.getCore(ISubscribeCore.class).unsubscribe(mUid);
                }
            } else {
                Logger2.warn(this, "onMoveBuddyToBackListNotify Fail");
                Toast.makeText(getContext(), "拉黑失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 批量删除用户的返回消息
     */
    @CoreEvent(value = IImBlackListClient.class)
    public void onImDelBlackListBatchRes(List<Long> successUserId, int requestId, int performRequestErrorCode) {
        // Responses with another request id are ignored. Success needs code 200 and mUid in the
        // returned list.
        if (mBlackListRequestId == requestId) {
            if (performRequestErrorCode == 200 && successUserId != null && successUserId.contains(mUid)) {
                Toast.makeText(getActivity(), "移出黑名单成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "移出黑名单失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 用户是否在黑名单中的回调
     */
    @CoreEvent(value = IImBlackListClient.class)
    public void onIsInBlackListRes(int imUid, int requestId, long userId, boolean isInBlackList) {
        // Needs a pending check from the report click, imUid equal to 200, and userId equal to
        // mUid. The flag is cleared so that the menu opens once per click.
        if (mWaitingBlackListCheck && imUid == 200 && userId == mUid) {
            mWaitingBlackListCheck = false;
            mIsInBlackList = isInBlackList;
            showReportMenu();
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onChangeVPSuccess() {
        // The toast text depends on mIsVp as last set by a role menu action.
        if (mIsVp) {
            showToast(R.string.set_user_channel_roler_owner);
        } else {
            showToast(R.string.remove_user_channel_roler_owner);
        }
    }

    @CoreEvent(value = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long channelTopSid, long channelSubSid, long uid, long type, long result, String reason) {
        // Only a result of 1 with the reason string "1" shows a toast. Other responses are ignored
        // here.
        if (1L == result
                && reason.equals("1")) {
            showToast(R.string.no_lianmai_auth_reason_5, 3000);
        }
    }

}

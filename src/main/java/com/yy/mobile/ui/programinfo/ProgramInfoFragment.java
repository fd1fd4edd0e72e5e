/*
 * Drives a live room's anchor header panel: avatar, nickname, verification badge, online count,
 * follow button, anchor tags, noble-grade and real-love slots, and the channel id. The lifecycle
 * methods bind the views and send requests to the cores for profile, user detail, subscription
 * status, tags and the badge. Results come back through the CoreEvent and BusEvent handlers, which
 * touch the views only when the reported uid matches anchorUid. In channel mode, anchorUid is
 * shared mutable state that many handlers re-read from the top mic holder. isChannelMode is true
 * whenever the presenter is null or a ChannelProgramInfoPresenter. Follow state lives in
 * isFollowing and isFollowed, and updateFollowState turns it into button visibility; several
 * handlers do nothing until onStart sets isStarted.
 */
package com.yy.mobile.ui.programinfo;

import com.yy.mobile.ui.gift.core.IGiftUICore;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.android.annotation.inject.BusEvent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.b.IProgramInfoPresenter;
import com.yy.mobile.ui.programinfo.b.IProgramInfoView;
import com.yy.mobile.ui.programinfo.b.ChannelProgramInfoPresenter;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.subscribeNotify.SubscribedNotify;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.NoRepeatClickListener;
import com.yy.mobile.ui.widget.FollowTipPopup;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.anchortag.AnchorTagInfo;
import com.garvato.core.anchortag.IAnchorTagClient;
import com.garvato.core.anchortag.IAnchorTagCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.channelofficialInfo.OfficialInfo;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.im.event.QueryUserNickNameByIMEventArgs;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主播信息控件
 */
public class ProgramInfoFragment extends Component implements View.OnClickListener ,IProgramInfoView{
    /**
     * Used as the log tag, and passed as the source argument of onFollowResult when a follow
     * result or check comes from this panel's own request.
     */
    public static final String TAG = "ProgramInfoFragment";

    /**
     * Argument key for the anchor uid that onCreate reads, defaulting to 0 when absent.
     */
    public static final String EXTRA_UID = "extra_uid";
    /**
     * Argument key for needClearData, which onCreate reads with a default of true.
     */
    public static final String KEY_NEED_CLEAR_DATA = "IS_NEED_CLEAR_DATA";

    /**
     * Context captured in onCreate and set to null in onDestroy. It loads the loading-nickname
     * string and is cast to Activity for tag navigation.
     */
    private Context activity;
    /**
     * Whether the logged-in user follows anchorUid. It is cleared on start, on leaving the channel
     * and on destroy, and set from subscribe results and the batch subscription query.
     */
    private boolean isFollowed = false;
    /** 是否在关注中 */
    private boolean isFollowing = false;

    /**
     * Set to true only by a follow-button click. onSubscribeResult reads it to decide on success
     * and failure toasts and on the onFollowResult source tag, then resets it to false.
     */
    private boolean isUserFollowRequest = false; // 用户请求标识

    /**
     * When false, onRemoveNobleGradeView and onRemoveRealLoveView leave their slots untouched, so
     * noble and real-love content survives removal events.
     */
    private boolean needClearData = true;
    /**
     * Uid whose info is shown; 0 means no anchor. In channel mode, onCreateView,
     * updateFollowState, updateCurrentChannelInfo and the mic handlers overwrite it from the top
     * mic uid, so the argument value only lasts outside channel mode.
     */
    private long anchorUid;
    /** 本界面信息 */
    private View rootView;
    private RelativeLayout anchorInfoLayout;
    private CircleImageView headImage;
    private RecycleImageView authVImage;
    private CircleImageView attentionIcon;
    private TextView nickNameText;
    private TextView onlineCountText;
    private RelativeLayout nobleGradeLayout;
    private RelativeLayout realLoveLayout;
    private LinearLayout anchorTagLayout;
    private TextView anchorTagLeftText;
    private TextView anchorTagRightText;
    private TextView channelIdText;
    /** 房间 ID 布局 */
    private View channelIdLayout;

    /**
     * Channel id shown in channelIdText and copied to the clipboard on click. It stays 0 until
     * updateChannelId runs while the state is In_Channel.
     */
    private long channelId = 0;
    /** 是否已开始 */
    private boolean isStarted = false;
    /** 是否禁用认证标识 */
    private boolean isAuthVDisabled = false;
    /**认证用户logo*/
    private AuthVManager authManager;

    /**频道模块相关*/
    private IChannelLinkCore channelLinkCore;

    /**
     * Last avatar URL loaded into headImage. onRequestDetailUserInfo skips reloading when the new
     * URL equals it, and an empty value forces a reload. It is also passed to the anchor info card
     * popup.
     */
    private String iconUrlCache = "";
    /**
     * Face index that went with iconUrlCache on the last avatar load.
     */
    private int iconIndexCache = -1;
    /**
     * Last name written to nickNameText by the user-info and IM handlers. Resetting it to empty
     * lets the next incoming name through.
     */
    private String nameCache = "";
    /**
     * Profile of the current anchor from onRequestProfile. The header click opens a popup only
     * when this is non-null with a non-zero uid, and it is cleared when the top mic becomes empty.
     */
    private EntUserInfo entUserInfo;
    /**
     * Can be injected through setPresenter. Its runtime type decides isChannelMode for every
     * handler.
     */
    private IProgramInfoPresenter presenter;
    /**
     * At most one follow tip popup is kept; showFollowTip replaces it, and dismissTipRunnable and
     * onDestroy dismiss it.
     */
    private FollowTipPopup followTipPopup;

    /**
     * 创建本对象
     */
    public static ProgramInfoFragment newInstance() {
        // With no arguments, onCreate falls back to needClearData true and anchorUid 0.
        return new ProgramInfoFragment();
    }

    /**
     * 创建指定主播的本对象
     * @param uid 主播 uid
     */
    public static ProgramInfoFragment newInstanceWithUid(long uid) {
        // Only the uid is stored, so needClearData takes its default of true in onCreate.
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_UID, uid);
        ProgramInfoFragment fragment = new ProgramInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ProgramInfoFragment newInstanceWithClearData(boolean needClearData) {
        // No uid is stored, so anchorUid starts at 0 unless channel mode later supplies the top
        // mic uid.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_NEED_CLEAR_DATA, needClearData);
        ProgramInfoFragment fragment = new ProgramInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * If called before onCreate, onCreate keeps this presenter instead of creating the default
     * channel presenter. Any non-channel presenter type switches the fragment out of channel mode.
     */
    public void setPresenter(IProgramInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so later handlers can load strings without calling getActivity again.
        activity = getActivity();
        // Both cores are fetched once and kept in fields; the later code uses channelLinkCore
        // without a null check in several places.
        authManager = ICoreManagerBase.getCore(AuthVManager.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // Missing arguments and missing keys end up at the same defaults: true for needClearData
        // and 0 for the uid.
        if (getArguments() != null) {
            needClearData = getArguments().getBoolean(KEY_NEED_CLEAR_DATA, true);
            anchorUid = getArguments().getLong(EXTRA_UID, 0L);
        } else {
            needClearData = true;
            anchorUid = 0L;
        }
        // The default presenter receives this fragment as its view, so with no injection
        // isChannelMode stays true.
        if (presenter == null) {
            presenter = new ChannelProgramInfoPresenter(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container. getView returns this same rootView, and
        // loadAnchorInfo toggles its visibility.
        rootView = inflater.inflate(R.layout.fragment_program_info, container, false);
        anchorInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_anchor_info_layout);

        headImage = (CircleImageView) rootView.findViewById(R.id.img_anchor_head_big);
        authVImage = (RecycleImageView) rootView.findViewById(R.id.img_auth_v_big);
        attentionIcon = (CircleImageView) rootView.findViewById(R.id.img_attention_icon);
        // Follow taps go to attentionClickListener, which handles the login and network checks and
        // sends the subscribe request.
        attentionIcon.setOnClickListener(attentionClickListener);
        nickNameText = (TextView) rootView.findViewById(R.id.tv_nick_name);
        onlineCountText = (TextView) rootView.findViewById(R.id.tv_online_count);
        realLoveLayout = (RelativeLayout) rootView.findViewById(R.id.rl_real_love_layout);
        nobleGradeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_noble_grade);
        anchorTagLayout = (LinearLayout)rootView.findViewById(R.id.rl_anchor_tag_layout);
        channelIdLayout = rootView.findViewById(R.id.channel_id_layout);
        anchorTagLeftText = (TextView)rootView.findViewById(R.id.anchor_tag_left);
        anchorTagRightText = (TextView)rootView.findViewById(R.id.anchor_tag_right);
        channelIdText = (TextView) rootView.findViewById(R.id.channel_id);
        // Both tag labels route to onClick, which reads the tag text stored in each view's tag by
        // the tag display code.
        anchorTagLeftText.setOnClickListener(this);
        anchorTagRightText.setOnClickListener(this);

        //初始化在线人数
        updateOnlineAudienceCount();

        // In channel mode the current top mic holder replaces any uid that came from the
        // arguments.
        if (isChannelMode()) {
            anchorUid = channelLinkCore.getTopMicUid();
        }

        // Shows a loading placeholder while an anchor is known, otherwise the absent-anchor text,
        // until user info or the channel name arrives.
        if (anchorUid != 0) {
            onSetNickName(activity.getString(R.string.str_default_loading_nick));
        } else {
            onSetNickName("主播暂时不在");
        }

        // Runs after every view is bound because it sets click listeners and rootView visibility,
        // and before presenter.onCreate.
        loadAnchorInfo();
        // Broadcast only after the views are bound and the first info load has been sent.
        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onProgramInfoCreated");

        if (presenter != null) {
            presenter.onCreate();
        }

        // Sets the channel id, if already in a channel, and installs the copy-on-click listener.
        initChannelIdView();
        Logger2.info(this, "[onCreateView] mUid=" + anchorUid);
        // A disabled badge stays hidden even if loadAnchorInfo has just applied an image to it.
        if (isAuthVDisabled) {
            authVImage.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Fills the id from the current channel info and makes the id text copy channelId to the
     * clipboard when tapped.
     */
    private void initChannelIdView() {
        updateChannelId(channelLinkCore.getCurrentChannelInfo());
        channelIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The validity check keeps a detached fragment from reaching getContext. Any
                // Throwable from the clipboard calls is logged instead of crashing the click.
                boolean valid = checkActivityValid();
                try {
                    if (valid) {
                        // 点击后，复制 channelId
                        if (Build.VERSION.SDK_INT >= 11) {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies the field value, that is the id last set by updateChannelId,
                            // or 0 if that never ran inside a channel.
                            ClipData clip = ClipData.newPlainText("content", String.valueOf(channelId));
                            cm.setPrimaryClip(clip);
                        } else {
                            android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(String.valueOf(channelId));
                        }
                        toast(getString(R.string.str_channel_copy_tips));
                        // A statistics event is reported after each successful copy, together with
                        // the logged-in uid.
                        IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
                        core.reportEventStatistic(LoginUtil.getUid(), "51019", "0005");
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, e);
                }
            }
        });
    }

    /**
     * Null info is ignored, and nothing changes unless the state is In_Channel. Worked example:
     * topASid 0 with topSid 12345 gives 12345; topASid 678 gives 678.
     */
    private void updateChannelId(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return;
        }
        if (channelIdText != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            channelId = channelInfo.topASid == 0 ? channelInfo.topSid : channelInfo.topASid;
            channelIdText.setText("" + channelId);
            // The id row is visible only in channel mode; a non-channel presenter hides it even
            // inside a channel.
            if (isChannelMode()) {
                channelIdLayout.setVisibility(View.VISIBLE);
            } else {
                channelIdLayout.setVisibility(View.GONE);
            }
        }
    }

    /**延迟显示关注提示*/
    private void scheduleTipCheck() {
        // Applies only in channel mode for channels without official program info. Any pending tip
        // check is removed before reposting, so repeated joins leave a single check 60000 ms
        // later.
        if (isChannelMode()) {
            IChannelOfficialInfoCore channelOfficialInfoCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);

            if (channelOfficialInfoCore != null && !channelOfficialInfoCore.hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid)) {
                if (getHandler() != null) {
                    getHandler().removeCallbacks(followTipRunnable);
                    getHandler().postDelayed(followTipRunnable, 60 * 1000);
                }
            }
        }
    }

    /**
     * On each successful join the channel id is refreshed and a new delayed follow-tip check
     * replaces the old one.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        updateChannelId(channelInfo);
        scheduleTipCheck(); // 60s 后检查
    }

    @Override
    public void onStart() {
        // Every start resets the follow flags and shows the follow button in its unfollowed image
        // until the subscription check answers.
        super.onStart();

        if(!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this, "[onStart]");
        }

        //关注默认状态为未关注
        isFollowing = false;
        // Cleared together with isFollowing so that updateFollowState treats the anchor as not
        // followed until onQueryBookAnchorBatchResult reports otherwise.
        isFollowed = false;
        attentionIcon.setImageResource(R.drawable.bg_live_room_follow);
        if (LoginUtil.isLogined()) {
            if (isFollowed) {
                attentionIcon.setVisibility(View.GONE);
            } else {
                showFollowButton();
            }
        } else {
            showFollowButton();
        }

        // Asks for the anchor's nickname over IM when the API is registered. The answer arrives
        // through the onQueryUserNickNameByIM bus event.
        if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
            CoreApiManager.getInstance().getApi(ProgramInfoApi.class).getAnchorNickNameByIM(anchorUid);
        }

        // Starts the chain onRequestProfile, then checkSubscribe, then
        // onQueryBookAnchorBatchResult, which settles the follow button for this anchor.
        ICoreManagerBase.getCore(IProfileCore.class).requestProfileInfo(anchorUid);
        // The shown flag is set by loadAnchorInfo when the panel is made visible and cleared in
        // onDestroy. While it is set, each start blanks the name and online count and hides the
        // follow button.
        if (authManager.isProgramInfoShown()) {
            clearAnchorInfo();
        }

        // Re-allows online count updates and starts the runnable that repeats every 2000 ms in
        // channel mode. onStop cancels it.
        canRefreshOnline = true;
        getHandler().postDelayed(onlineRefreshRunnable, 2 * 1000);
        refreshPanelVisibility();
        if(presenter!=null){
            presenter.onStart();
        }
        // Set last, so follow handlers that check isStarted ignore events until this point, and
        // again after onStop.
        isStarted = true;
    }

    /**
     * Outside channel mode the panel is only made visible, never hidden, and only while neither
     * chat input nor gift UI is showing. In a channel with topSid above 0, no official info shows
     * it under the same conditions. Official info hides it unless the co-host (LianMai) view is
     * showing.
     */
    private void refreshPanelVisibility() {
        if (!isChannelMode()) {
            if (rootView != null && !ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown()
                    && !ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null
                && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid > 0) {
            // Official program info for the top channel; a non-null value means the channel shows
            // official info instead of an anchor.
            OfficialInfo channelinfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            Logger2.info(this, "ProgramInfoFragment showProgramInfoComponent chanelinfo = " + channelinfo + "  topSid = " + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
            if (channelinfo == null) {
                if (!ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown()
                        && !ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing() && rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else if (rootView != null && !((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).isLianMaiShowing()) {
                rootView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter!=null){
            // Resume is forwarded to the presenter only; the panel itself has nothing to refresh
            // here.
            presenter.onResume();
        }
    }

    /**
     * 装载主播信息
     */
    private void loadAnchorInfo() {
        //头像缓存清空
        iconUrlCache = "";
        //名称缓存清空
        nameCache = "";
        //设置认证标识
        if (authManager.getAuthVBackground() != null) {
            // A badge background drawable takes priority over a badge bitmap; with neither
            // available the badge is left as it is.
            onSetAuthVBackground(authManager.getAuthVBackground());
        } else if (authManager.getAuthVBitmap() != null) {
            onSetAuthV(authManager.getAuthVBitmap());
        }

        //点击进入用户详情页面监听
        headImage.setOnClickListener(authVClickListener);
        // The avatar and the whole header share authVClickListener, which tells the two apart by
        // view identity.
        anchorInfoLayout.setOnClickListener(authVClickListener);
        // Looks up the current channel's topSid, so this assumes current channel info is non-null.
        boolean hasOfficialInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
        // In channel mode, official info or an empty mic makes the panel show the channel's name
        // and logo, except in mic-queue mode, where nothing is set here. Every other case requests
        // the user detail, which onRequestDetailUserInfo handles.
        if ((hasOfficialInfo || anchorUid == 0) && isChannelMode()) {
            if (!isMicQueueMode()) {
                onSetNickName(channelLinkCore.getCurrentChannelInfo().channelName);
                setHeadIconAsChannelLogo();
            }
        } else {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }
        // Tags are requested only for a real anchor in a channel without official info; the reply
        // goes to onAnchorLiveLabelResponse.
        if(!hasOfficialInfo && isChannelMode() && anchorUid!=0){
            ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);
        }
        // Requests the badge for anchorUid if the activity is valid and a uid is set.
        onSetAuthVListener();

        // AuthVManager can force the panel hidden. Otherwise the panel is shown and marked as
        // shown, which later makes onStart call clearAnchorInfo.
        if (authManager.isProfileLayoutHidden()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            authManager.setProgramInfoShown(true);
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo info, boolean isLocalData, CoreError error) {
        // Debug logging is built only when the log level allows debug output.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onRequestDetailUserInfo] info=" + info + " isLocalData=" + isLocalData + " error = " + error
                    + " iconUrlCache=" + iconUrlCache + " nameCache=" + nameCache);
        }
        // Accepts only error-free results for the current non-zero anchor, with the views bound
        // and at least one of nickName or reserve1 non-empty; stale replies for a previous anchor
        // are dropped.
        if (error == null && info != null && userId > 0 && userId == anchorUid && nickNameText != null
                && (!StringUtil.isNullOrEmpty(info.nickName) || !StringUtil.isNullOrEmpty(info.reserve1))) {
            // Avatar size preference is 100, then 144, then 640 pixels. If none is set, the URL
            // stays empty.
            String iconUrl = "";
            if (!StringUtil.isNullOrEmpty(info.iconUrl_100_100)) {
                iconUrl = info.iconUrl_100_100;
            } else if (!StringUtil.isNullOrEmpty(info.iconUrl_144_144)) {
                iconUrl = info.iconUrl_144_144;
            } else if (!StringUtil.isNullOrEmpty(info.iconUrl_640_640)) {
                iconUrl = info.iconUrl_640_640;
            }
            // Reloads when the cache is empty, the new URL is empty, or the two differ. For
            // example, a cached and new URL that are equal skip the load, while an empty URL
            // always goes to loadFaceImage.
            if (StringUtil.isNullOrEmpty(iconUrlCache) || StringUtil.isNullOrEmpty(iconUrl) || !iconUrlCache.equals(iconUrl)) {
                BasicFaceHelper.loadFaceImage(iconUrl, info.iconIndex, FaceHelperFactory.FaceType.FriendFace, headImage,
                        ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                iconUrlCache = iconUrl;
                iconIndexCache = info.iconIndex;
            }
            // 优先显示 reserve1 中的名称
            if (!StringUtils.isEmpty(info.reserve1)) {
                // reserve1 wins over nickName when it is non-empty. The text is rewritten only
                // when the name differs from nameCache, which avoids resetting an equal string.
                if (!info.reserve1.equals(nameCache)) {
                    nickNameText.setText(info.reserve1);
                    nameCache = info.reserve1;
                }
            } else if (!info.nickName.equals(nameCache)) {
                // Reached only when reserve1 is empty; nickName then updates the view if it
                // differs from the cache.
                nickNameText.setText(info.nickName);
                nameCache = info.nickName;
            }
        }
    }

    /**
     * 点击事件
     */
    private NoRepeatClickListener authVClickListener = new NoRepeatClickListener() {
        @Override
        public void onNoRepeatClick(View view) {
            // Only the header and avatar act here. Outside channel mode the presenter takes the
            // click and the method returns before the statistic. In channel mode nothing opens
            // until the profile from onRequestProfile has arrived.
            if (view == anchorInfoLayout || view == headImage) {
                Logger2.info(TAG, "[onNoRepeatClick] isCurrentMicMode=" + isMicQueueMode() + " mEntUserInfo=" + String.valueOf(entUserInfo));

                // Non-channel presenters handle the anchor lookup themselves through
                // requestProgramUid.
                if (presenter != null && !isChannelMode()) {
                    presenter.requestProgramUid(anchorUid);
                    return;
                }
                //用户信息还未拿到时不弹出
                if (checkActivityValid() && entUserInfo != null && entUserInfo.uid != 0) {
                    try {

                        // userType 1 opens the anchor info card with the cached avatar URL; any
                        // other type opens the personal info popup for anchorUid. Both use the
                        // child fragment manager.
                        if (entUserInfo.userType == 1) {
                            if (getContext() != null && getContext().getResources() != null) {
                                AnchorInfoCardPopupComponent mAnchorInfoCardPopupComponent = AnchorInfoCardPopupComponent.newInstanceTreasureLove(entUserInfo.uid, iconUrlCache, false, true);
                                mAnchorInfoCardPopupComponent.show(getChildFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                            }

                        } else {
                            PersonalInfoPopupComponent treasureLoveComponent = PersonalInfoPopupComponent.newInstanceTreasureLove(anchorUid, true);
                            if (treasureLoveComponent != null) {
                                treasureLoveComponent.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
                            }
                        }
                    } catch (Throwable e) {
                        // A popup that fails to build or show is logged, and the click statistic
                        // below still runs.
                        Log.e(TAG, "Empty Catch on onNoRepeatClick", e);
                    }

                }
            }
            // Reported for every click that does not take the presenter path, including clicks
            // before the profile has loaded.
            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
            core.reportEvent(LoginUtil.getUid(), "51001", "0001");
        }
    };

    /**
     * Gate checked by updateCurrentChannelOnlineCount. onStart and every run of
     * onlineRefreshRunnable set it back to true.
     */
    boolean canRefreshOnline = true;

    /**
     * Latest online count for the current sub-channel, reset to 0 when leaving the channel.
     */
    private long onlineAudienceNum = 0;

    /**
     * 仅房间有效
     */
    private void updateOnlineAudienceCount() {
        // Channel mode only. The count for the current subSid comes from the link core; 0 or less
        // shows the ellipsis placeholder, and for example 1234 shows "1234在线".
        if (isChannelMode()) {
            if (ICoreManagerBase.getChannelLinkCore() != null) {
                long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getOnlineAudienceNum(subSid);
            }

            Logger2.info(this, " initOnlineAudienceNum  mOnlineAudienceNum =" + onlineAudienceNum);

            if (onlineAudienceNum <= 0) {
                onlineCountText.setText("...在线");
            } else {
                onlineCountText.setText(onlineAudienceNum + "在线");
            }
        }
    }

    /**
     * Keeps reposting itself every 2000 ms while in channel mode, re-allowing refreshes each time.
     * onStop removes it from the handler.
     */
    public Runnable onlineRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            canRefreshOnline = true;
            if (isChannelMode()) {
                getHandler().postDelayed(onlineRefreshRunnable, 2 * 1000);
            }
        }
    };

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int curSid, TreeMap<Long, Integer> subSidsOnline) {
        if (checkActivityValid() && isChannelMode() && canRefreshOnline) {
            if (ICoreManagerBase.getChannelLinkCore() != null) {
                long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getOnlineAudienceNum(subSid);
            }

            if (onlineCountText != null) {
                onlineCountText.setText(String.valueOf(onlineAudienceNum) + "在线");
            }
        }
    }

    /**是否等待请求关注*/
    private boolean isFollowRequestPending = false;

    /**CoreEvent监听*/
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        // The profile of the current non-zero anchor is stored and the subscription check is sent.
        // A profile with uid 0 only hides the follow button.
        Logger2.info(this, "onRequestProfile info=" +  entUserInfo);
        if (entUserInfo != null && entUserInfo.uid == anchorUid && anchorUid != 0) {
            this.entUserInfo = entUserInfo;

            // Marks the next matching batch result as the answer to this check, so onFollowResult
            // carries TAG instead of an empty source.
            isFollowRequestPending = true;
            List<Long> uids = new ArrayList<>();
            uids.add(anchorUid);
            // Sends a one-element list, so the batch result handler looks only at the first map
            // entry.
            ICoreManagerBase.getCore(ISubscribeCore.class).checkSubscribe(LoginUtil.getUid(), uids);
        } else if (entUserInfo != null && entUserInfo.uid == 0) {
            attentionIcon.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean isSignSucceed, String msg) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + uid + ",success=" + isSignSucceed);
        if (!isStarted) {
            return;
        }
        OfficialInfo programInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
        if (programInfo != null && isChannelMode()) {
            //频道模式下有官方信息时不处理
        } else if (anchorUid != 0 && uid == anchorUid && checkActivityValid()) {//多人模式可能最上麦的人会变化
            // Set so updateFollowState takes its animated branch; that branch clears the flag
            // again whether or not the request succeeded.
            isFollowing = true;
            if (isSignSucceed) {
                // Only the first success while not yet followed acts. A user-initiated success
                // also toasts, shows the subscribed notice and offers push permission; the
                // subscribe broadcast is sent for any success.
                if (isFollowed == false) {
                    if (isUserFollowRequest) {
                        toast(R.string.str_subscribe_succed);
                        SubscribedNotify.getInstance().show(getContext(), SubscribedNotify.TYPE.Subcribe);
                        SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, anchorUid, nickNameText != null ? nickNameText.getText().toString() : "");
                    }
                    isFollowed = isSignSucceed;
                    ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(anchorUid));
                }
            } else {
                // Failure toasts appear only for the user's own taps; a server message is
                // preferred over the generic failure string.
                if (isUserFollowRequest){
                    if (!StringUtil.isBlank(msg)) {
                        toast(msg);
                    } else {
                        toast(R.string.str_subscribe_failed);
                    }
                }
            }
            //更新关注UI
            updateFollowState();
            // The fourth argument, true, marks a subscribe result, as opposed to false from the
            // status query; TAG as the source marks the user's own tap.
            if (isUserFollowRequest) {
                ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", uid, TAG, true, isSignSucceed);
            } else {
                ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", uid, "", true, isSignSucceed);
            }
            // Cleared after every matching result, so a later passive result never reuses the
            // toast path.
            isUserFollowRequest = false;
            // Stores the result in AuthVManager for this uid, with true marking it as a subscribe
            // result.
            ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(uid, true, isSignSucceed);
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean isUnsignSucceed) {
        if (!isStarted) {
            return;
        }
        if (uid != 0 && uid == anchorUid) {
            Logger2.info(this, "onUnSubscribeResult anchorUid:" + uid + ",success=" + isUnsignSucceed);
            if (isUnsignSucceed) {
                isFollowed = false;
                onRemoveRealLoveView();
                updateFollowState();
                SubscribedNotifyOpenPushPermissionManager.cancelPushPermission(anchorUid);
            }
        }
    }



    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {
        // Logged before the isStarted check, so results arriving while stopped are still visible
        // in the log.
        Logger2.info(this, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);
        if (!isStarted) {
            return;
        }
        // When the reported uid equals anchorUid, the follow button is just hidden and nothing
        // else runs.
        if (uid == anchorUid && attentionIcon != null) {
            attentionIcon.setVisibility(View.GONE);
        } else {
            OfficialInfo programInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
            if (programInfo != null && isChannelMode()) {
                //频道模式下有官方信息时不处理
            } else if (uid != 0 && uid == LoginUtil.getUid() && friendList != null) {//多人模式可能最上麦的人会变化
                if (uid == anchorUid) {
                    return;
                }
                // checkSubscribe was sent for one uid, so only the first entry is read and it must
                // be keyed by anchorUid.
                Iterator<Map.Entry<Long, Boolean>> iter = friendList.entrySet().iterator();
                if (iter.hasNext()) {
                    Map.Entry<Long, Boolean> entry = iter.next();
                    if (entry.getKey() == anchorUid) {
                        isFollowed = entry.getValue();
                        updateFollowState();
                        // A pending flag means the result answers this panel's own check, so TAG
                        // is sent as the source and the flag is cleared.
                        if (isFollowRequestPending) {
                            ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, TAG, false, entry.getValue());
                        } else {
                            ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, "", false, entry.getValue());
                        }
                        isFollowRequestPending = false;
                        ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(anchorUid, false, entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * 根据关注请求和结果更新关注按钮
     */
    public void updateFollowState() {
        // Debug logging is built only when the log level allows debug output.
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[updateFollowState] isFollowing=" + isFollowing + ", isFollowed=" + isFollowed);
        }
        // Ignored while stopped, so follow results that arrive between onStop and onStart do not
        // move the button.
        if (!isStarted) {
            return;
        }
        if (attentionIcon != null) {
            // The logged-in user cannot follow themself, so their own channel never shows the
            // button.
            if (LoginUtil.getUid() == anchorUid){
                attentionIcon.setVisibility(View.GONE);
                return;
            }

            //多人麦序取topUid
            if(channelLinkCore != null && isChannelMode()) {
                // This call also moves anchorUid to the current top mic holder, so it changes
                // state as well as drawing.
                anchorUid = channelLinkCore.getTopMicUid();
            }

            // With no top uid yet the button stays hidden until a later update supplies one.
            if(anchorUid == 0){
                /**防止频道还没有拿到topUid*/
                attentionIcon.setVisibility(View.GONE);
            }else {
                // Four cases follow. Following and followed: pressed image, then after 400 ms a
                // 300 ms animation that ends hidden. Following but not followed: the flag is just
                // cleared. Neither: after 300 ms the unfollowed image is shown. Followed but not
                // following: hidden after 300 ms.
                if (checkActivityValid()) {
                    final Animation followAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.replay_shoot_screen);
                    if (isFollowing) {
                        if (isFollowed) {
                            attentionIcon.setImageResource(R.drawable.live_room_follow_pressed);
                            attentionIcon.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because this runs 400 ms later; an invalid
                                    // activity hides the button without animating.
                                    if (checkActivityValid()) {
                                        followAnimation.setDuration(300);
                                        followAnimation.setFillAfter(false);
                                        followAnimation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // The button ends hidden once the animation has
                                                // played out.
                                                followAnimation.setFillAfter(false);
                                                attentionIcon.clearAnimation();
                                                attentionIcon.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        attentionIcon.startAnimation(followAnimation);
                                    } else {
                                        followAnimation.setFillAfter(false);
                                        attentionIcon.clearAnimation();
                                        attentionIcon.setVisibility(View.GONE);
                                    }
                                }
                            }, 400);
                        }
                        // Cleared whether or not the follow succeeded, so the button accepts a new
                        // tap afterwards.
                        isFollowing = false;
                    } else if (!isFollowed) {
                        // Posted with a 300 ms delay, and checks attentionIcon for null when it
                        // runs.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (attentionIcon != null) {
                                    attentionIcon.setImageResource(R.drawable.bg_live_room_follow);
                                    showFollowButton();
                                }
                            }
                        }, 300);

                    } else {
                        // Clears any running animation before the delayed hide, so the button does
                        // not flash back.
                        followAnimation.setFillAfter(false);
                        attentionIcon.clearAnimation();
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (attentionIcon != null) {
                                    attentionIcon.setVisibility(View.GONE);
                                }
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * 显示关注按钮
     */
    private void showFollowButton() {
        // Showing the follow button means not followed, so any real-love views are removed and the
        // nickname padding added by onAddRealLoveView is reset.
        if(attentionIcon!=null) {
            attentionIcon.setVisibility(View.VISIBLE);
            if (realLoveLayout != null && realLoveLayout.getVisibility() == View.VISIBLE) {
                realLoveLayout.removeAllViews();
                //隐藏真爱粉
                realLoveLayout.setVisibility(View.GONE);
            }
            if (nickNameText != null) {
                nickNameText.setPadding(0, 0, 0, 0);
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo stream, List<StreamInfo> allVideoStreams) {
        // Only channel mode reacts, because there the anchor is whoever holds the top mic.
        if (channelLinkCore == null || !isChannelMode())
            return;
        long topUid = channelLinkCore.getTopMicUid();
        // Acts only when the top mic holder has changed to a non-zero uid. The button state is
        // reset using the current isFollowed, then profile and detail are requested for the new
        // uid.
        if (topUid != 0 && topUid != anchorUid && attentionIcon != null) {//最上麦的人变了才请求
            if (LoginUtil.isLogined()) {
                if (isFollowed) {
                    attentionIcon.setVisibility(View.GONE);
                } else {
                    showFollowButton();
                }
            } else {
                showFollowButton();
            }
            anchorUid = topUid;
            ICoreManagerBase.getCore(IProfileCore.class).requestProfileInfo(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }
    }

    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> mics) {
        Logger2.info(this, "[onAudienceQueryTopMicInfo]");
        if (!isChannelMode()) {
            return;
        }
        if (isMicQueueMode()) {
            refreshAnchorInfo();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueue, long channelID, long subChannelId, boolean isChanged) {
        Logger2.info(this, "[updateCurrentChannelMicQueue]");
        if (!isChannelMode()) {
            return;
        }
        if (isMicQueueMode()) {
            refreshAnchorInfo();
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long userId) {
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onLoginSucceed] mUid=" + anchorUid);
        }

        if (!isChannelMode()) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfileInfo(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }
    }

    private void refreshAnchorInfo() {
        // Logged-out users always see the button, so a tap can show the login prompt.
        if (!LoginUtil.isLogined()) {
            attentionIcon.setVisibility(View.VISIBLE);
        }

        if (isChannelMode()) {
            long topMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();

            Logger2.info(this, "[refreshAnchorInfo] topMicUid=" + topMicUid + " mUid=" + anchorUid);
            // An empty top mic clears the anchor, profile and badge, hides the button and shows
            // the absent-anchor placeholder through resetMicModeInfo.
            if (topMicUid == 0) {
                anchorUid = 0;
                entUserInfo = null;
                if (authVImage != null) {
                    authVImage.setImageDrawable(null);
                    authVImage.setBackgroundResource(0);
                    authVImage.setVisibility(View.GONE);
                }
                attentionIcon.setVisibility(View.GONE);
                resetMicModeInfo();
            } else if (topMicUid != anchorUid) {
                anchorUid = topMicUid;
                if (!ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                        hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid)) {
                    ICoreManagerBase.getCore(IProfileCore.class).requestProfileInfo(anchorUid);
                    ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
                    ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);
                }

            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        Logger2.info(this, "[updateCurrentChannelInfo]");
        if (isChannelMode()) {
            refreshPanelVisibility();
            IChannelLinkCore mChannelLinkCore = ICoreManagerBase.getChannelLinkCore();
            anchorUid = mChannelLinkCore.getTopMicUid();

            // Mic-queue channels or a present anchor refresh the follow state and anchor info.
            // Otherwise the channel's own name and logo replace the anchor view and the follow and
            // real-love UI is cleared.
            if (isMicQueueMode() || anchorUid != 0) {
                updateFollowState();
                refreshAnchorInfo();
            } else {
                attentionIcon.setVisibility(View.GONE);
                onSetNickName(mChannelLinkCore.getCurrentChannelInfo().channelName);
                setHeadIconAsChannelLogo();
                onRemoveRealLoveView();
            }
        }
    }

    /**
     * 初始化数据
     */
    public void resetMicModeInfo() {
        // Debug logging is built only when the log level allows debug output.
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[initMicModeEmptyInfo]");
        }

        // Channel mode only. The caches are cleared so the next anchor's name and avatar always
        // load, and with the top mic empty updateFollowState hides the button.
        if (isChannelMode()) {
            anchorUid = 0;
            onSetNickName("主播暂时不在");
            nameCache = "";
            iconUrlCache = "";
            ImageLoader.loadResource(com.garvato.liveapi.R.drawable.default_portrait, headImage, ImageOptions.defaultOptions());
            updateFollowState();
            anchorTagLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 使用频道图标作为头像
     */
    public void setHeadIconAsChannelLogo() {
        // A non-empty logo URL is loaded at the head view's current size and cached, so a later
        // detail reply with the same URL does not reload. An empty logo shows the default channel
        // icon and clears the cache.
        Logger2.info(this, "[setHeadIconAsChannelLogo]");
        if (!StringUtil.isNullOrEmpty(channelLinkCore.getCurrentChannelInfo().channelLogo)) {
            ImageLoader.loadUrl(channelLinkCore.getCurrentChannelInfo().channelLogo,
                    headImage,
                    new ImageOptions(headImage.getWidth(), headImage.getHeight()),
                    com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
            iconUrlCache = channelLinkCore.getCurrentChannelInfo().channelLogo;
        } else {
            if (checkActivityValid()) {
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.channel_icon_default, headImage, ImageOptions.defaultOptions());
            }
            iconUrlCache = "";
        }

        // Tags belong to an anchor, so they are hidden while the channel logo stands in for one.
        anchorTagLayout.setVisibility(View.GONE);
    }

    private ChannelInfo.ChannelMode getChannelMode() {
        // Falls back to MicQueue_Mode when the channel info or its mode is null.
        IChannelLinkCore mChannelLinkCore = ICoreManagerBase.getChannelLinkCore();
        return mChannelLinkCore.getCurrentChannelInfo() != null && mChannelLinkCore.getCurrentChannelInfo().channelMode != null
                ? mChannelLinkCore.getCurrentChannelInfo().channelMode : ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * 是否在频道内且为麦序模式
     */
    private boolean isMicQueueMode() {
        // True only when inside a channel whose mode, after that fallback, is mic queue.
        return ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel
                && getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelProgress(long curSid, long curSsid, int processRate) {
        if (checkActivityValid() && isChannelMode()) {
            anchorUid = channelLinkCore.getTopMicUid();
            if (anchorUid != 0) {
                onSetNickName(activity.getString(R.string.str_default_loading_nick));
            } else {
                onSetNickName("主播暂时不在");
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo info, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo info, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo info, CoreError error) {
        clearAnchorInfo();
    }

    /**
     * 清空主播信息显示
     */
    private void clearAnchorInfo() {
        // Each view is null-checked, so this is also reachable from join events before the views
        // exist.
        if (nickNameText != null) {
            nickNameText.setText("");
        }
        if (onlineCountText != null) {
            onlineCountText.setText("");
        }
        if (attentionIcon != null) {
            attentionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Removes every runnable that the panel posts to the fragment handler and marks the panel
        // stopped, so the follow handlers ignore events until the next onStart.
        super.onStop();
        if (getHandler() != null) {
            getHandler().removeCallbacks(followStateRunnable);
            getHandler().removeCallbacks(onlineRefreshRunnable);
            getHandler().removeCallbacks(followTipRunnable);
        }
        if (presenter != null) {
            presenter.onStop();
        }
        isStarted = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Resets the follow flags, releases the context and clears the shown flag, so the next
        // instance's onStart does not blank its texts.
        super.onDestroy();
        isFollowing = false;
        isFollowed = false;
        activity = null;
        if (authManager != null) {
            authManager.setProgramInfoShown(false);
        }
        if (realLoveLayout != null) {
            realLoveLayout.removeAllViews();
            // Set to null so later real-love handlers skip the slot.
            realLoveLayout = null;
        }
        dismissFollowTip();
        Handler handler = getHandler();
        if (handler != null) {
            // removeCallbacksAndMessages with null clears everything queued on this handler.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(followStateRunnable);
            handler.removeCallbacks(followTipRunnable);
            handler.removeCallbacks(dismissTipRunnable);
        }
        if (presenter != null) {
            // After this the presenter is null, so isChannelMode returns true for any late event.
            presenter.onDestroy();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 横竖屏变换时重新请求主播资料
     */
    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int newPos, int oldPos) {
        // The profile reply runs the subscription check again through onRequestProfile.
        ICoreManagerBase.getCore(IProfileCore.class).requestProfileInfo(anchorUid);
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVListener() {
            if (checkActivityValid() && anchorUid != 0 && authVImage != null && !isAuthVDisabled) {
                if (authVImage.getVisibility() != View.VISIBLE) {
                    authVImage.setVisibility(View.VISIBLE);
                }
                ICoreManagerBase.getCore(AuthVManager.class).requestAuthV(anchorUid, authVImage);
            }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthV(Bitmap bitmap) {
        if (authVImage != null && !isAuthVDisabled) {
            authVImage.setImageBitmap(bitmap);
            if (authVImage.getVisibility() != View.VISIBLE) {
                authVImage.setVisibility(View.VISIBLE);
            }
        }
    }



    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVBackground(Drawable drawable) {
        if (!isAuthVDisabled) {
            try {
                authVImage.setBackgroundDrawable(drawable);
                if (authVImage.getVisibility() != View.VISIBLE) {
                    authVImage.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("ProgramInfoFragment", "Empty Catch on onSetAuthVBackground", e);
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVImgHidden(boolean isHidden) {
        if (authVImage != null && !isAuthVDisabled) {
            if (isHidden) {
                if (authVImage.getVisibility() != View.GONE) {
                    authVImage.setVisibility(View.GONE);
                }
            } else {
                if (authVImage.getVisibility() != View.VISIBLE) {
                    authVImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetNickName(String nickname) {
        if (nickNameText != null && !StringUtil.isNullOrEmpty(nickname)) {
            nickNameText.setText(nickname);
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onAddNobleGradeView(View nobleGradeView) {
        Logger2.info(this, "onAddNobleGradeView");
        if(TemplateSelector.getInstance().getTemplateHandler().isSocialTemplate() || UiUtils.isSocialMode()){
            Logger2.info(this, "SocialTemplate should not add NobleGradeView");
            return;
        }
        if (nobleGradeView != null) {
            if (nobleGradeLayout != null) {
                // A view can have only one parent, so it is detached from any previous one before
                // being added here.
                if (nobleGradeView.getParent() != null) {
                    ((ViewGroup) nobleGradeView.getParent()).removeView(nobleGradeView);
                }
                nobleGradeLayout.addView(nobleGradeView);
                //爵位信息出现时，隐藏主播标签
                anchorTagLayout.setVisibility(View.GONE);
                nobleGradeLayout.setVisibility(View.VISIBLE);

                // Moves the channel id row 70dp down from the top of its parent to clear the noble
                // grade view.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtils.dip2px(getContext(), 70), 0, 0);
                channelIdLayout.setLayoutParams(params);
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onRemoveNobleGradeView() {

        // Only when data may be cleared. The channel id row goes back below the tag layout with a
        // 5dp top margin.
        if (needClearData && nobleGradeLayout != null) {
            nobleGradeLayout.removeAllViews();
            //爵位消失，则主播标签出现
            nobleGradeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.rl_anchor_tag_layout);
            params.setMargins(0, DensityUtils.dip2px(getContext(), 5), 0, 0);
            channelIdLayout.setLayoutParams(params);
            // Tags return only outside social mode and in channel mode, using the core's cached
            // list. At least two tags are needed, and only the first two are shown and reported.
            if(!TemplateSelector.getInstance().getTemplateHandler().isSocialTemplate() && !UiUtils.isSocialMode() && isChannelMode()) {
                List<String> list = ICoreManagerBase.getCore(IAnchorTagCore.class).getAnchorTags();
                if (list.size() > 1) {
                    anchorTagLayout.setVisibility(View.VISIBLE);
                    anchorTagLeftText.setText(list.get(0));
                    anchorTagLeftText.setTag(list.get(0));
                    anchorTagRightText.setText(list.get(1));
                    anchorTagRightText.setTag(list.get(1));
                    IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
                    core.reportEventWithLabel(LoginUtil.getUid(), "51024", "0001", Uri.encode(list.get(0)));
                    core.reportEventWithLabel(LoginUtil.getUid(), "51024", "0001", Uri.encode(list.get(1)));
                }

            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onAddRealLoveView(View realLoveView) {
        Logger2.info(this, "onAddRealLoveView");
        if (isAuthVDisabled) {
            return;
        }

        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            boolean isOfficial = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid) != null;
            if (isOfficial) {
                //显示大V时，真爱粉不显示
                return;
            }
            // Real-love is shown only to followers. It takes the follow button's place, and the
            // nickname gets 30dp of right padding.
            if (isFollowed) {
                if (nickNameText != null) {
                    nickNameText.setPadding(0, 0, (int) DensityUtil.dpToPx(30, getContext()), 0);
                }
                if (attentionIcon != null) {
                    attentionIcon.setVisibility(View.GONE);
                }

                if (realLoveView != null) {
                    if (realLoveLayout != null) {
                        //需要判断父布局是否为空，因为有可能之前已经添加了，这样报错
                        if (realLoveView.getParent() != null) {
                            ((ViewGroup) realLoveView.getParent()).removeView(realLoveView);
                        }
                        // Added to the slot after being detached from any previous parent, then
                        // the slot is made visible.
                        realLoveLayout.addView(realLoveView);
                        //显示真爱粉
                        realLoveLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onRemoveRealLoveView() {
        Logger2.info(this, "onRemoveRealLoveView");
        if (isAuthVDisabled) {
            return;
        }
        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            boolean isOfficial = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid) != null;
            if (isOfficial) {
                //显示大V时，真爱粉不显示
                return;
            }
            if (needClearData) {
                //隐藏真爱粉
                if (realLoveLayout != null) {
                    realLoveLayout.removeAllViews();
                    realLoveLayout.setVisibility(View.GONE);
                }
                if (nickNameText != null) {
                    nickNameText.setPadding(0, 0, 0, 0);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isShow) {
        Logger2.info(this, "onChatInputSwitch");
        if (!isChannelMode() || channelLinkCore == null || channelLinkCore.getChannelState() != ChannelState.In_Channel) {
            return;
        }
        boolean isOfficial = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid) != null;
        if (isOfficial) {
            //显示大V时，不响应
            return;
        }
        Logger2.info(this, "onChatInputSwitch = " + isShow);
        if (rootView == null) {
            return;
        }
        if (isShow) {
            rootView.findViewById(R.id.program_info_llt).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.program_info_llt).setVisibility(View.VISIBLE);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        Logger2.info(this, "leaveChannel init data");
        if (!isChannelMode()) {
            return;
        }
        anchorUid = 0;
        iconUrlCache = "";
        nameCache = "";
        onlineAudienceNum =0; //清理在线人数缓存
        if (onlineCountText != null) {
            onlineCountText.setText("...在线");
        }
        try {
            if (checkActivityValid()) {
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.default_portrait, headImage, ImageOptions.defaultOptions());
                //关注默认状态为未关注
                isFollowing = false;
                isFollowed = false;
                attentionIcon.setImageResource(R.drawable.bg_live_room_follow);
                attentionIcon.setVisibility(View.GONE);
                if (authVImage != null) {
                    authVImage.setImageDrawable(null);
                    authVImage.setBackgroundResource(0);
                    authVImage.setVisibility(View.GONE);
                }
                // Cleared so a late batch result from the previous channel is not treated as this
                // panel's own check.
                isFollowRequestPending = false;
                if (nobleGradeLayout != null)
                    nobleGradeLayout.removeAllViews();

                if (realLoveLayout != null) {
                    realLoveLayout.removeAllViews();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Empty Catch on leaveCurrentChannel", e);
        }
    }

    private void showFollowTip(String text) {
        // Empty text or an invalid activity shows nothing. A visible tip is replaced, and the
        // earlier auto-dismiss is cancelled before the new one is posted.
        if (!StringUtils.isEmpty(text) && checkActivityValid()) {
            if (followTipPopup != null && followTipPopup.isShowing()) {
                followTipPopup.dismiss();
                followTipPopup = null;
            }
            getHandler().removeCallbacks(dismissTipRunnable);
            followTipPopup = new FollowTipPopup(getActivity(), text);
            followTipPopup.setTipText(text);
            // Anchored below the follow button and dismissed 3000 ms later by dismissTipRunnable.
            followTipPopup.showAsDropDown(attentionIcon);
            getHandler().postDelayed(dismissTipRunnable, 3 * 1000);
        }
    }

    private void dismissFollowTip() {
        // Safe to call with no popup; the reference is dropped even when the popup was already
        // hidden.
        if (followTipPopup != null) {
            if (followTipPopup.isShowing()) {
                followTipPopup.dismiss();
            }
            followTipPopup = null;
        }
    }

    private Runnable followTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 60000 ms after a join. The tip needs an anchor other than the user, touch mode
            // off, the panel visible, and no follow in progress or done.
            long topMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            long uid = LoginUtil.getUid();

            if (topMicUid > 0 && topMicUid != uid && ICoreManagerBase.getCore(ITouchCore.class) != null && !ICoreManagerBase.getCore(ITouchCore.class).isTouchEnabled()) {
                if (checkActivityValid() && rootView != null && rootView.getVisibility() == View.VISIBLE && !isFollowing && !isFollowed) {
                    showFollowTip(getContext().getResources().getString(R.string.str_follow_tips));
                }
            }
        }
    };

    private Runnable dismissTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by showFollowTip 3000 ms after each tip is shown.
            dismissFollowTip();
        }
    };

    /**关注*/
    public View.OnClickListener attentionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No network shows a toast. Logged-out users get the login dialog. Otherwise a
            // subscribe is sent only when not already following or followed, and the button
            // redraws 500 ms later through followStateRunnable.
            if (isNetworkAvailable()) {
                if (!isLogined()) {
                    if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                    }
                } else if (!isFollowing && !isFollowed) {
                    // Set before subscribing, so onSubscribeResult treats the reply as the user's
                    // own request.
                    isUserFollowRequest = true;
                    ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(anchorUid);
                    Logger2.info(this, "[ProgramInfoFragment fucus] onclick");
                    isFollowing = true;
                    attentionIcon.postDelayed(followStateRunnable, 500);
                }
                // The badge is requested on every tap with network, including taps while logged
                // out.
                if (presenter != null) {
                    presenter.requestAuthV(anchorUid);
                }
            } else {
                toast("网络不给力");
            }
        }
    };

    public boolean isChannelMode() {
        // A null presenter also counts as channel mode, which covers the time after onDestroy.
        return presenter == null || presenter instanceof ChannelProgramInfoPresenter;
    }

    @Override
    public Object getPresenter() {
        // The view interface receives this component itself as its presenter object.
        return getComponent();
    }

    public Component getComponent() {
        return this;
    }

    @Override
    public View getView() {
        // Returns the inflated rootView field rather than going through the fragment's own view
        // lookup.
        return rootView;
    }

    @Override
    public void showNickName(String nickName, int nobleLevel) {

    }

    @Override
    public void setAuthVIcon(int resourceId) {
        // Loads a badge resource at full size and shows it, unless the badge is disabled.
        if (authVImage != null && !isAuthVDisabled) {
            ImageLoader.loadResource(resourceId, authVImage, ImageOptions.fullSizeOptions());
            authVImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnlineCountText(String text) {
        // Presenter-driven text overrides the count written by the online handlers until their
        // next update.
        if (onlineCountText != null) {
            onlineCountText.setText(text);
        }
    }

    @Override
    public void resetProfile() {

    }

    @Override
    public long getProgramUid() {
        // The uid currently shown; in channel mode it follows the top mic holder.
        return anchorUid;
    }

    @Override
    public void setProgramUid(long uid) {
    }

    @Override
    public void onClick(View v) {
        // For tag labels, the tag text is read from the view tag, the app route for that label is
        // opened, and the tag is reported URL-encoded.
        int id = v.getId();
        if (id == R.id.anchor_tag_left || id == R.id.anchor_tag_right) {
            String type = (String)v.getTag();
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo((Activity) activity,"garvato://YY5LiveIndex/labelList/"+type+"/1");
            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
            core.reportEventWithLabel(LoginUtil.getUid(), "51024", "0002", Uri.encode(type));
        }

    }

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorLiveLabelResponse(long anchorUid , final AnchorTagInfo anchorLiveLabels) {
        long currentId = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
        boolean isConfig = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
        if(isConfig){
            //频道配置了官方信息时不显示标签
            return;
        }
        if(!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(TAG, "onAnchorLiveLabelResponse programinfo  uid =" + anchorUid + "  currentId = " + currentId);
        }
        if (anchorUid == this.anchorUid && anchorLiveLabels.tags.size() > 1 && nobleGradeLayout.getVisibility() == View.GONE) {
            if(TemplateSelector.getInstance().getTemplateHandler().isSocialTemplate() || UiUtils.isSocialMode()){
                Logger2.info(this, "SocialTemplate should not add AnchorLiveLabel");
                return;
            }
           //显示新的标签
            anchorTagLayout.setVisibility(View.VISIBLE);
            anchorTagLeftText.setText(anchorLiveLabels.tags.get(0));
            anchorTagLeftText.setTag(anchorLiveLabels.tags.get(0));
            anchorTagRightText.setText(anchorLiveLabels.tags.get(1));
            anchorTagRightText.setTag(anchorLiveLabels.tags.get(1));
            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
            core.reportEventWithLabel(LoginUtil.getUid(), "51024", "0001", Uri.encode(anchorLiveLabels.tags.get(0)));
            core.reportEventWithLabel(LoginUtil.getUid(), "51024", "0001", Uri.encode(anchorLiveLabels.tags.get(1)));
        }else {
            anchorTagLayout.setVisibility(View.GONE);
        }
    }

    @BusEvent
    public void onQueryUserNickNameByIM(@NonNull QueryUserNickNameByIMEventArgs args) {

        // Debug logging is built only when the log level allows debug output.
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onRequestUserNickNameByIM] uid=" + args.getUid() + " nickName="+args.getNickName() + " nameCache="+nameCache);
        }

        // Applies a non-empty IM name only when nameCache is empty or already equal. For example,
        // with cache "A" an IM name "B" is ignored, so user info keeps priority.
        if(args.getUid()==anchorUid){
            if(!StringUtil.isNullOrEmpty(args.getNickName()) &&
                    ( StringUtil.isNullOrEmpty(nameCache) ||
                            (!StringUtil.isNullOrEmpty(nameCache) && nameCache.equals(args.getNickName())))){
                nickNameText.setText(args.getNickName());
                nameCache = args.getNickName();
            }
        }
    }

    /**
     * Posted 500 ms after a follow tap so the button redraws even before the subscribe result
     * arrives.
     */
    Runnable followStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateFollowState();
        }
    };
}

/*
 * Drives the anchor information strip of a live channel screen: head image, nickname with a
 * colored prefix, online count, follow button, auth-V badge, anchor tags, noble and real-love
 * slots, and a copyable channel id. Core and bus events arrive through the annotated handlers and
 * feed one chain: a new anchor uid triggers profile and detail-user requests, the profile reply
 * triggers a subscription query, and that reply sets the follow flags that updateFollowState
 * renders. The presenter's type picks the mode: none or a ChannelProgramInfoPresenter is normal
 * mode, and any other type is PK mode, where most channel-driven updates are skipped. Follow
 * results are handled only between onStart and onStop, and delayed runnables for the follow tip
 * and the online-count refresh run on the component's Handler and are cancelled in onStop and
 * onDestroy.
 */
package com.yy.mobile.ui.programinfo;

import com.yy.mobile.ui.gift.core.IGiftUICore;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.yy.mobile.ui.utils.NoRepeatClickListener;
import com.yy.mobile.ui.widget.FollowTipPopup;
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
import com.garvato.core.media.IMediaClient;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ProgramInfoPkFragment extends Component implements View.OnClickListener, IProgramInfoView {

    /**
     * Placeholder nickname shown whenever there is no anchor; onSetNickName also replaces any
     * incoming name that contains its fixed absence phrase with this text.
     */
    private static final String NO_HOST_TEXT = "主持人暂时不在";


    public static final String TAG = "ProgramInfoPkFragment";
    public static final String EXTRA_UID = "extra_uid";
    public static final String NEED_CLEAR_DATA_KEY = "IS_NEED_CLEAR_DATA";

    private CircleImageView anchorHeadView;
    private CircleImageView followIconView;
    private RecycleImageView authVIconView;
    private TextView nickNameView;
    private TextView onlineCountView;
    private RelativeLayout nobleGradeLayout;
    private RelativeLayout realLoveLayout;


    private LinearLayout anchorTagLayout;

    private View channelIdLayout;
    private RelativeLayout anchorInfoLayout;

    /**
     * isFollowed holds whether the viewer follows the current anchor, and updateFollowState reads
     * it to choose between showing and hiding the follow button.
     */
    private boolean isFollowed = false;
    /**
     * isFollowing marks that a follow action is in flight or has just been answered; it selects
     * the animated branch of updateFollowState, which clears it again.
     */
    private boolean isFollowing = false;
    /**
     * isSubscribing is set only by a follow click, so onSubscribeResult shows toasts and tags its
     * notification with TAG only for results the user started here.
     */
    private boolean isSubscribing = false;
    /**
     * viewsRemovable guards onRemoveNobleGradeView and onRemoveRealLoveView; while false, both
     * keep their slots as they are.
     */
    private boolean viewsRemovable = true;

    private TextView anchorTagLeftView;
    private TextView anchorTagRightView;
    private TextView channelIdView;
    /**
     * channelId is the id shown in channelIdView and copied to the clipboard; updateChannelId sets
     * it to topASid, or to topSid when topASid is 0.
     */
    private long channelId  = 0;

    private View rootView;

    private AuthVManager programInfoCore;
    private IChannelLinkCore channelLinkCore;
    private IProgramInfoPresenter presenter; // 用来区分是否是pk模式
    /**
     * pendingTopSid, pendingSubSid and pendingAnchorUid are a snapshot taken in
     * leaveCurrentChannel; onJoinChannelSuccess restores the anchor only when the joined channel
     * has the same top and sub sid.
     */
    private long pendingTopSid;
    private long pendingSubSid;
    private long pendingAnchorUid;

    /**
     * isStarted is true between onStart and onStop; the subscription handlers and
     * updateFollowState return early while it is false.
     */
    private boolean isStarted = false;
    private Context mActivity;

    /**
     * needClearData stays true from onCreate onward unless a caller sets it; while true,
     * updateCurrentChannelInfo returns early and onStart requests a profile only for a nonzero
     * anchor uid.
     */
    private boolean needClearData = true;
    /**
     * 昵称前缀
     */
    private String nickPrefix = "";
    /**
     * 默认昵称
     */
    private String defaultNickName = "";

    public static ProgramInfoPkFragment newInstance() {
        return new ProgramInfoPkFragment();
    }

    @Override
    public Object getPresenter() {
        // Returns the component itself through getComponent, not the presenter field.
        return getComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caches the AuthVManager and channel-link cores here because onCreateView and
        // setupChannelIdCopy use them right away; the presenter is created only if none was set
        // before.
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        programInfoCore = ICoreManagerBase.getCore(AuthVManager.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        viewsRemovable = true;
        anchorUid = 0L;
        if (presenter == null) {
            presenter = new ChannelProgramInfoPresenter(this);
        }
        setNeedClearData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding order matters below: all views must be found before initOnlineAudienceNum and
        // onSetNickName write into them.
        rootView = inflater.inflate(R.layout.fragment_program_info, container, false);
        anchorInfoLayout = rootView.findViewById(R.id.rl_anchor_info_layout);
        anchorHeadView = rootView.findViewById(R.id.img_anchor_head_big);
        authVIconView = rootView.findViewById(R.id.img_auth_v_big);
        followIconView = rootView.findViewById(R.id.img_attention_icon);

        followIconView.setOnClickListener(followClickListener);
        nickNameView = rootView.findViewById(R.id.tv_nick_name);
        onlineCountView = rootView.findViewById(R.id.tv_online_count);
        realLoveLayout = rootView.findViewById(R.id.rl_real_love_layout);
        nobleGradeLayout = rootView.findViewById(R.id.rl_noble_grade);
        anchorTagLayout = rootView.findViewById(R.id.rl_anchor_tag_layout);
        channelIdLayout = rootView.findViewById(R.id.channel_id_layout);
        anchorTagLeftView = rootView.findViewById(R.id.anchor_tag_left);
        anchorTagRightView = rootView.findViewById(R.id.anchor_tag_right);
        channelIdView = rootView.findViewById(R.id.channel_id);
        anchorTagLeftView.setOnClickListener(this);
        anchorTagRightView.setOnClickListener(this);
        initOnlineAudienceNum();
        // The prefix is set before the first nickname so that later real names render as prefix
        // plus name.
        setNickPrefix("主持:");
        defaultNickName = NO_HOST_TEXT;
        // The default name equals defaultNickName, so onSetNickName takes its reset branch: plain
        // text, follow button hidden, default portrait, and anchorUid set to 0.
        onSetNickName(defaultNickName);
        // Reads the anchor uid only after onSetNickName, because its reset branch zeroes
        // anchorUid; reading it earlier would lose the value.
        anchorUid = ICoreManagerBase.getCore(AuthVManager.class).getProgramUid();
        setupAnchorViews();
        // Clients are told the panel exists only after the views and anchor uid are set up, and
        // the presenter starts after that.
        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onProgramInfoCreated");
        if (presenter != null) {
            presenter.onCreate();
        }

        // Needs channelLinkCore from onCreate and channelIdView from above.
        setupChannelIdCopy();

        Logger2.info(this, "[onCreateView] mUid=" +anchorUid);
        return rootView;
    }

    /**
     * 设置是否需要清除数据
     * @param needClearData true 需要清除
     */
    public void setNeedClearData(boolean needClearData) {
        // Read by onStart, where it decides whether a profile is requested for anchor uid 0, and
        // by updateCurrentChannelInfo, which it blocks while true.
        this.needClearData = needClearData;
    }

    /**
     * 设置昵称的前缀
     * @param nickPrefix 前缀标示
     */
    public void setNickPrefix(String nickPrefix) {
        this.nickPrefix = nickPrefix;
    }

    private void setupChannelIdCopy() {
        // Shows the id of the current channel at once; later joins update it through
        // onJoinChannelSuccess.
        updateChannelId(channelLinkCore.getCurrentChannelInfo());

        channelIdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The copy uses the channelId value at click time, so it always matches the id
                // last shown by updateChannelId.
                boolean hasActity = checkActivityValid();
                try {
                    if(hasActity){
                        // From HONEYCOMB on, the content ClipboardManager takes a plain-text
                        // ClipData; older releases use the text ClipboardManager's setText.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("content", String.valueOf(channelId));
                            cm.setPrimaryClip(clipData);
                        } else {
                            android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(String.valueOf(channelId));
                        }

                        toast(getString(R.string.str_channel_copy_tips));
                        CoreFactory.getCore(IHiidoStatisticCore.class).sendTimesStatistic(LoginUtil.getUid(), "51019","0005");
                    }
                } catch (Throwable e) {
                    Logger2.error(TAG, e);
                }
            }
        });
    }

    private void updateChannelId(ChannelInfo info){
        // Does nothing when info is null, the views are not yet created, or the user is not in a
        // channel. Example: topASid 0 and topSid 12345 shows 12345; topASid 678 shows 678.
        if (info != null && channelIdView != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            channelId = info.topASid == 0 ? info.topSid : info.topASid;
            channelIdView.setText(channelId+"");
            // The channel id row is visible only in normal mode.
            if(isNormalMode()){
                channelIdLayout.setVisibility(View.VISIBLE);
            } else {
                channelIdLayout.setVisibility(View.GONE);
            }
        }
    }


    private void scheduleFollowTip() {
        // Schedules the tip only in normal mode, for channels without official program info, and
        // when a Handler exists.
        if (isNormalMode() && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class) != null
                && !ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid) && getHandler() != null) {
            // Removing before posting means repeated joins restart one 60 000 ms countdown instead
            // of queuing several tips.
            getHandler().removeCallbacks(followTipRunnable);
            getHandler().postDelayed(followTipRunnable, 60000);
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {

        // Restores the anchor saved by leaveCurrentChannel when the user rejoins the same top and
        // sub channel, then re-requests profile and detail info so the panel refills.
        if (channelInfo != null && channelInfo.topSid == pendingTopSid && channelInfo.subSid == pendingSubSid) {
            anchorUid = pendingAnchorUid;
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }

        // Runs for every join, matching or not, so the shown channel id follows the new channel.
        updateChannelId(channelInfo);

        scheduleFollowTip();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onStart]");
        }
        // Each start resets the follow flags and the unfollowed image; the real follow state comes
        // back later through onQueryBookAnchorBatchResult.
        isFollowing = false;
        isFollowed = false;
        followIconView.setImageResource(R.drawable.bg_live_room_follow);

        // With isFollowed just reset, the follow button is shown here whether or not the user is
        // logged in.
        if (LoginUtil.isLogined()) {

            if (isFollowed) {
                followIconView.setVisibility(View.GONE);
            } else {
                showFollowButton();
            }
        } else {
            showFollowButton();
        }

        if (CoreApiManager.getInstance() != null) {
            if (CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null)
                CoreApiManager.getInstance().getApi(ProgramInfoApi.class).getAnchorNickNameByIM(anchorUid);
        }

        // Equivalent to requesting unless needClearData is true and anchorUid is 0. Example:
        // needClearData true and anchorUid 0 skips the request; needClearData false requests even
        // for uid 0.
        if (!needClearData || (needClearData && anchorUid != 0)) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
        }

        if (programInfoCore.isProgramInfoShown()) {
            // When AuthVManager reports the panel as shown, the nickname and count are emptied and
            // the follow button hidden until fresh data arrives.
            clearAnchorInfo();
        }

        isUpdateAllowed = true;
        // Starts the 2 000 ms refresh cycle; in normal mode the runnable reposts itself until
        // onStop removes it.
        getHandler().postDelayed(onlineCountRefreshRunnable, 2 * 1000);

        updateProgramInfoVisibility();
        if (this.presenter != null) {
            this.presenter.onStart();
        }

        // Set last; from here on subscription results and follow-state rendering are processed.
        isStarted = true;
    }

    private void updateProgramInfoVisibility() {
        // PK mode only ever shows the root view, never hides it. Normal mode hides it when the
        // channel has official program info. Otherwise it shows it under the same chat input and gift
        // conditions.
        if (!isNormalMode()) {
            if (rootView != null
                    && !ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown()
                    &&! ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                rootView.setVisibility(View.VISIBLE);
            }

        } else {
            // When not in a channel or the top sid is not positive, the current visibility is left
            // unchanged.
            if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
                if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo()!= null && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid > 0) {
                    OfficialInfo officialInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                    Logger2.info(this,"ProgramInfoFragment showProgramInfoComponent chanelinfo = " + officialInfo + "  topSid = " + ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid);
                    if (officialInfo == null) {
                        if (!ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown()
                                &&! ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                            if (rootView != null) {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (rootView != null) {
                            rootView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            // Forwards the lifecycle step; nothing else here depends on resume.
            this.presenter.onResume();
        }
    }

    private void setupAnchorViews() {
        // A stored auth-V background takes precedence over a stored bitmap; only one of them is
        // applied.
        if (programInfoCore.getAuthVBackground() != null) {
            onSetAuthVBackground(programInfoCore.getAuthVBackground());
        } else if (programInfoCore.getAuthVBitmap() != null) {
            onSetAuthV(programInfoCore.getAuthVBitmap());
        }

        anchorHeadView.setOnClickListener(anchorClickListener);
        anchorInfoLayout.setOnClickListener(anchorClickListener);

        // Detail info and tags are requested only in normal mode and only for a known anchor;
        // their replies fill the nickname, head image and tag row.
        if (isNormalMode() && anchorUid != 0) {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);

            IAnchorTagCore anchorTagCore = ICoreManagerBase.getCore(IAnchorTagCore.class);
            anchorTagCore.requestAnchorTags(anchorUid);
        }

        // Requests the badge for the current anchor; it does nothing while anchorUid is 0.
        onSetAuthVListener();
        // When AuthVManager says the profile layout is hidden the whole panel is hidden; otherwise
        // it is shown and marked shown, which onStart later reads to clear stale text.
        if (programInfoCore.isProfileLayoutHidden()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            programInfoCore.setProgramInfoShown(true);
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isLocalData, CoreError error) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onRequestDetailUserInfo] info=" + info + " isLocalData=" + isLocalData + " error = " + error + " iconUrlCache=" + iconUrlCache + " nameCache=" + nameCache);
        }
        // Only error-free replies with a positive uid are considered, and only those for the
        // current anchor with a non-empty nickname change the view.
        if (error == null && info != null && uid > 0) {

            if (uid == anchorUid && nickNameView != null && !StringUtil.isNullOrEmpty(info.nickName)) {
                String iconUrl = "";
                // Picks the smallest non-empty icon URL: 100x100, else 144x144, else 640x640, else
                // the empty string.
                if (!StringUtil.isNullOrEmpty(info.iconUrl_100_100)) {
                    iconUrl = info.iconUrl_100_100;
                } else if (!StringUtil.isNullOrEmpty(info.iconUrl_144_144)) {
                    iconUrl = info.iconUrl_144_144;
                } else if (!StringUtil.isNullOrEmpty(info.iconUrl_640_640)) {
                    iconUrl = info.iconUrl_640_640;
                }

                // Reloads the head image when nothing is cached, when the new URL is empty, or
                // when it differs. Example: cached "a" and new "a" skips the load; cached "a" and
                // new "" loads by icon index.
                if (StringUtil.isNullOrEmpty(iconUrlCache) || StringUtil.isNullOrEmpty(iconUrl) || (!StringUtil.isNullOrEmpty(iconUrlCache) && !iconUrlCache.equals(iconUrl))) {
                    if (anchorHeadView != null) {
                        BasicFaceHelper.loadFace(iconUrl, info.iconIndex, FaceHelperFactory.FaceType.FriendFace,
                                anchorHeadView, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                    }
                    iconUrlCache = iconUrl;
                    iconIndexCache = info.iconIndex;
                }

                // The nickname is rewritten only when it changed, with nameCache tracking the name
                // last shown.
                if (!(info.nickName).equals(nameCache)) {
                    onSetNickName(info.nickName);
                    nameCache = info.nickName;
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetProgramUid(long uid) {
        // Pushed from outside with a new anchor uid, which replaces the current one.
        Logger2.info(TAG, "onSetProgramUid uid:" + uid);
        this.anchorUid = uid;

        // Uid 0 means no anchor: state is reset and the placeholder shown; any other uid requests
        // the profile and detail info whose replies fill the panel.
        if (uid == 0) {
            resetAnchorState();
            setNickNameText(NO_HOST_TEXT);
        } else {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }
    }

    @BusEvent
    public void onQueryUserNickNameByIM(@NonNull QueryUserNickNameByIMEventArgs eventArgs) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onRequestUserNickNameByIM] uid=" + eventArgs.getUid() + " nickName=" + eventArgs.getNickName() + " nameCache=" + nameCache);
        }
        // Applies only to the current anchor and a non-empty name.
        if (eventArgs.getUid() == anchorUid && !StringUtil.isNullOrEmpty(eventArgs.getNickName())) {
            // Writes the IM name only when nothing is cached or the cached name is the same.
            // Example: nameCache "A" and IM name "B" leaves "A" in place.
            if (StringUtil.isNullOrEmpty(nameCache) || (!StringUtil.isNullOrEmpty(nameCache) && nameCache.equals(eventArgs.getNickName()))) {
                onSetNickName(eventArgs.getNickName());
                nameCache = eventArgs.getNickName();
            }

        }
    }

    /**
     * Last online count read from the channel-link core for the current sub channel; reset to 0 on
     * channel leave.
     */
    private long onlineAudienceNum = 0;
    private void initOnlineAudienceNum() {
        // Only normal mode shows a count. A count of 0 or less shows the waiting text, e.g. 0
        // gives the dotted placeholder and 58 gives 58 followed by the online suffix.
        if (isNormalMode()) {
            if (ICoreManagerBase.getChannelLinkCore() != null) {
                long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getChannelOnlineCount(subSid);
            }
            Logger2.info(this, " initOnlineAudienceNum  mOnlineAudienceNum =" + onlineAudienceNum);
            if (onlineAudienceNum <= 0) {
                onlineCountView.setText("...在线");
            } else {
                onlineCountView.setText(onlineAudienceNum + "在线");
            }
        }

    }

    /**
     * 用于在线人数的更新
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int onlineNum, TreeMap<Long, Integer> channelsOnlineNum) {
        // The passed totals are not used; the count is re-read from the channel-link core for the
        // current sub sid and written only while the activity is valid, in normal mode, with
        // updates allowed.
        if (checkActivityValid()) {
            if (isNormalMode() && isUpdateAllowed) {
                if (ICoreManagerBase.getChannelLinkCore() != null) {
                    long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                    onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getChannelOnlineCount(subSid);
                }
                if (onlineCountView != null) {
                    // Unlike initOnlineAudienceNum, a count of 0 is written as the number itself.
                    onlineCountView.setText(String.valueOf(onlineAudienceNum) + "在线");
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        Logger2.info(this, "onRequestProfile info=" + entUserInfo);

        // Only a profile for the current nonzero anchor is kept; entUserInfo then decides which
        // card the head click opens.
        if (entUserInfo != null && entUserInfo.uid == anchorUid && anchorUid != 0) {
            this.entUserInfo = entUserInfo;
            // 主播信息准确后，才获取订阅关系
            followRequested = true;
            List<Long> uids = new ArrayList<Long>();
            uids.add(Long.valueOf(anchorUid));
            // Queries the follow relation of the logged-in user for a one-element list, so the
            // reply handler reads just its first entry.
            ICoreManagerBase.getCore(ISubscribeCore.class).queryBookAnchorBatch(LoginUtil.getUid(), uids);
        } else {
            // A profile reply for uid 0 means there is no anchor, so the follow button is hidden.
            if (entUserInfo != null && entUserInfo.uid == 0 && followIconView != null) {
                followIconView.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean succeeded, String errorMsg) {
        Logger2.info(this, "onSubscribeResult anchorUid=" + uid + ",success=" + succeeded);
        // Results are ignored while stopped, for other anchors, when no anchor is set, or when the
        // activity is gone.
        if (!isStarted) {
            return;
        }
        if (anchorUid == 0 || uid != anchorUid) {
            return;
        }

        if (!checkActivityValid()) {
            return;
        }

        // Set so that updateFollowState takes its animated branch for this result.
        isFollowing = true;
        if (succeeded) {
            // A success for an already-followed anchor changes nothing further; the first success
            // toasts, if user-started, marks followed and broadcasts the subscription.
            if (!isFollowed) {
                if (isSubscribing) {
                    toast(R.string.str_subscribe_succed);
                    SubscribedNotify.getInstance().show(getContext(), SubscribedNotify.TYPE.Subcribe);
                }

                isFollowed = true;

                ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(anchorUid));
            }
        } else {
            // Failures toast only when the user clicked: the server message if not blank,
            // otherwise a fixed failure text.
            if (isSubscribing) {
                if (!StringUtil.isBlank(errorMsg)) {
                    toast(errorMsg);
                } else {
                    toast(R.string.str_subscribe_failed);
                }
            }
        }

        updateFollowState();
        // The notification carries TAG when the user clicked here and an empty source otherwise;
        // the boolean true marks it as a subscribe reply rather than a query reply.
        if (isSubscribing) {
            ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", uid, TAG, true, succeeded);
        } else {
            ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", uid, "", true, succeeded);
        }

        // Cleared only after the notification so its source tag still reflects this click.
        isSubscribing = false;

        ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(uid, true, succeeded);
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean succeeded) {
        if (!isStarted) {
            return;
        }
        // Only successful unsubscribes for the current anchor change anything; failures leave the
        // follow state as it is.
        if (uid != anchorUid || anchorUid == 0) {
            return;
        }

        Logger2.info(this, "onUnSubscribeResult anchorUid:" + uid + ",success=" + succeeded);
        if (succeeded) {
            isFollowed = false;
            // An unfollowed anchor may no longer show the real-love slot, so it is removed before
            // the follow button is rendered again.
            onRemoveRealLoveView();
            updateFollowState();
        }
    }

    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {

        Logger2.info(this, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);
        if (!isStarted) {
            return;
        }
        // A reply whose uid equals the anchor means the viewer is the anchor, so the follow button
        // is hidden and nothing else happens.
        if (uid != 0 && uid == anchorUid && followIconView != null) {
            followIconView.setVisibility(View.GONE);
            return;
        } else if (!LoginUtil.isLogined()) {
            return;
        }

        // Normal-mode channels with official program info keep their own display, so the follow
        // state is not applied there.
        IChannelOfficialInfoCore officialCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        OfficialInfo info = officialCore.getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);

        if (info != null && isNormalMode()) {
            return;
        }

        // Only replies for the logged-in user's own query with a list are used.
        if(uid != 0 && uid == LoginUtil.getUid() && friendList!=null) {
            if (anchorUid == uid) {
                return;
            }
            Set<Map.Entry<Long, Boolean>> set = friendList.entrySet();
            Iterator<Map.Entry<Long, Boolean>> it = set.iterator();
            // Only the first entry is read, matching the one-uid query from onRequestProfile; an
            // entry for another uid is ignored.
            if (it.hasNext()) {
                Map.Entry<Long, Boolean> entry = it.next();
                if (entry.getKey() == anchorUid) {
                    isFollowed = entry.getValue();
                    updateFollowState();

                    // followRequested picks TAG as the source; false as the fourth argument marks
                    // a query reply. The flag is cleared after the first matching reply.
                    if (followRequested) {
                        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, TAG, false, entry.getValue());
                    } else {
                        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, "", false, entry.getValue());
                    }
                    followRequested = false;
                    ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(anchorUid, false, entry.getValue());
                }
            }

        }
    }


    public void updateFollowState() {
        if (!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this, "[updateFollowState] isFollowing=" + isFollowing + ", isFollowed=" + isFollowed);
        }
        // Nothing is rendered while stopped or before the views exist.
        if (!isStarted || followIconView == null) {
            return;
        }

        //自己是主
        if (LoginUtil.getUid() == anchorUid) {
            // The anchor never sees a follow button for themselves.
            followIconView.setVisibility(View.GONE);
            return;
        }

        // The follow button is shown only in mic-queue mode inside a channel.
        if (!isCurrentMicMode()) {
            followIconView.setVisibility(View.GONE);
            return;
        }
        //频道切换的时候，如果activity已经被释放，此时UI相关执行可能会执行到，所以要先进行获取activity的状态
        if (checkActivityValid()) {
            // Checked because channel switching can call this after the activity is released.
            final Animation shootAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.replay_shoot_screen);
            //清除AFTER动画
            if (isFollowing) {
                // After a successful subscribe the pressed image is shown, then after 400 ms a 300
                // ms shoot animation plays and hides the button at its end; a dead activity skips
                // the animation and hides it directly.
                if (isFollowed) {
                    followIconView.setImageResource(R.drawable.live_room_follow_pressed);
                    followIconView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (checkActivityValid()) {
                                shootAnimation.setDuration(300);
                                shootAnimation.setFillAfter(false);
                                shootAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        shootAnimation.setFillAfter(false);
                                        followIconView.clearAnimation();
                                        followIconView.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                followIconView.startAnimation(shootAnimation);
                            } else {
                                shootAnimation.setFillAfter(false);
                                followIconView.clearAnimation();
                                followIconView.setVisibility(View.GONE);
                            }
                        }
                    }, 400);
                }
                // Cleared after scheduling, so a failed subscribe with isFollowed false simply
                // ends the in-flight state with no visible change.
                isFollowing = false;
            } else {
                // Without a pending action, unfollowed shows the reset button after 300 ms and
                // followed hides it after 300 ms.
                if (!isFollowed) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (followIconView != null) {
                                followIconView.setImageResource(R.drawable.bg_live_room_follow);
                                showFollowButton();
                            }
                        }
                    }, 300);
                } else {
                    shootAnimation.setFillAfter(false);
                    followIconView.clearAnimation();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (followIconView != null) {
                                followIconView.setVisibility(View.GONE);
                            }
                        }
                    }, 300);

                }
            }
        }
    }

    private void showFollowButton() {
        // The follow button and the real-love slot are exclusive: showing the button empties the
        // slot and removes the 30 dp right padding that onAddRealLoveView gave the nickname.
        if (followIconView != null) {
            followIconView.setVisibility(View.VISIBLE);
            if (realLoveLayout != null && realLoveLayout.getVisibility() == View.VISIBLE) {
                realLoveLayout.removeAllViews();
                realLoveLayout.setVisibility(View.GONE);
            }
            if (nickNameView != null) {
                nickNameView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Current anchor uid; 0 means no anchor, and most handlers ignore events whose uid differs
     * from it.
     */
    private long anchorUid;
    /**
     * Last profile of the current anchor; refreshAnchorInfo clears it when the top mic becomes
     * empty.
     */
    private EntUserInfo entUserInfo;

    private FollowTipPopup followTipPopup;

    /**
     * iconUrlCache and nameCache hold what the view last showed so repeated replies do not reload
     * the image or rewrite the name; leaveCurrentChannel empties both.
     */
    private String iconUrlCache = "";
    private int iconIndexCache = -1;
    private String nameCache = "";

    public View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network only a toast is shown and the presenter is not told.
            if (!isNetworkAvailable()) {
                toast("网络不给力");
                return;
            }

            if (isLogined()) {

                // A second click while a subscribe is in flight or after following does nothing.
                if (!isFollowing && !isFollowed) {
                    isSubscribing = true;
                    ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(anchorUid);
                    Logger2.info(this,"[ProgramInfoFragment fucus] onclick");
                    isFollowing = true;
                    // Re-renders after 500 ms so the pressed state can show before the server
                    // reply; onStop and onDestroy cancel it.
                    followIconView.postDelayed(followDelayRunnable, 500);
                }
            } else {
                // Logged-out users get the login dialog instead of a subscribe request.
                BaseFragmentApi baseFragmentApi = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
                if(baseFragmentApi != null)
                    baseFragmentApi.showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
            }

            // The presenter is told of every click that passes the network check, logged
            // in or not.
            if (presenter != null) {
                presenter.onFollowClick(anchorUid);
            }
        }
    };

    Runnable followDelayRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs updateFollowState with isFollowing already true, taking the same branch as a
            // reply would.
            updateFollowState();
        }

    };

    /**
     * 用户头像和昵称点击事件，点击后，弹出主播信息卡
     */
    private NoRepeatClickListener anchorClickListener = new NoRepeatClickListener() {

        @Override
        public void onNoRepeatClick(View v) {
            // In PK mode the click is delegated to the presenter with the current anchor uid and
            // nothing else happens.
            if(v == anchorInfoLayout || v == anchorHeadView) {
                Logger2.info(TAG, "[onNoRepeatClick] isCurrentMicMode=" + isCurrentMicMode() + " mEntUserInfo=" + entUserInfo);

                if(presenter != null && !isNormalMode()) {
                    presenter.requestProgramUid(anchorUid);
                    return;
                }

                // Needs a profile for a nonzero uid; userType 1 opens the anchor info card with
                // the cached icon URL, and any other type opens the personal info popup for
                // anchorUid.
                if (checkActivityValid() && entUserInfo != null && entUserInfo.uid != 0) {
                    try {
                        if(entUserInfo.userType == 1) {
                            if(getContext() != null && getContext().getResources() != null) {
                                AnchorInfoCardPopupComponent anchorInfoCardPopupComponent =
                                        AnchorInfoCardPopupComponent.newInstanceTreasureLove(entUserInfo.uid, iconUrlCache, false, true);
                                anchorInfoCardPopupComponent.show(getChildFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                            }
                        } else {
                            PersonalInfoPopupComponent personalInfoPopupComponent = PersonalInfoPopupComponent
                                    .newInstanceTreasureLove(anchorUid,true);
                            if (personalInfoPopupComponent != null) {
                                personalInfoPopupComponent.show(getChildFragmentManager(),
                                "Personal_Info_Popup_-Fragment");
                            }
                        }
                    } catch (Throwable e) {
                        Log.e("ProgramInfoPkFragment","Empty Catch on onNoRepeatClick",e);
                    }
                } else {
                    // Without a profile the nickname falls back to the default text and nameCache
                    // is emptied, so the next detail reply writes the name again.
                    if (nickNameView != null) {
                        nickNameView.setText(defaultNickName);
                        nameCache = "";
                    }
                }
            }
            // Sent for every click that reaches this listener, including PK-mode clicks that
            // returned above.
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001","0001");
        }
    };

    /**
     * Gate checked by updateCurrentChannelOnlineCount before writing the count.
     */
    boolean isUpdateAllowed = true;
    public Runnable onlineCountRefreshRunnable = new Runnable() {
        public void run() {
            // Reposts itself every 2 000 ms in normal mode; removing it from the Handler in onStop
            // is what stops the cycle.
            isUpdateAllowed = true;
            if (isNormalMode()) {
                getHandler().postDelayed(onlineCountRefreshRunnable, 2 * 1000);
            }
        }
    };

    /**
     * Set when a profile reply starts the follow query; cleared after the first matching query
     * reply and on channel leave.
     */
    private boolean followRequested = false;

    /**
     * 判断 presenter 是否为空或是 ChannelProgramInfoPresenter 的实例
     * @return true 表示非pk模式
     */
    public boolean isNormalMode() {
        // After onDestroy nulls the presenter this returns true.
        return presenter == null || presenter instanceof ChannelProgramInfoPresenter;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFollowing = false;
        isFollowed = false;
        mActivity = null;
        // Resets AuthVManager's program uid and shown flag so it no longer reports this anchor or
        // a visible panel.
        ICoreManagerBase.getCore(AuthVManager.class).setProgramUid(0L);
        if (programInfoCore != null) {
            this.programInfoCore.setProgramInfoShown(false);
        }
        if (realLoveLayout != null) {
            realLoveLayout.removeAllViews();
            realLoveLayout = null;
        }
        // Closes any open follow tip before the Handler callbacks, including its auto-dismiss, are
        // dropped.
        dismissFollowTip();

        Handler handler = getHandler();
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every pending callback on this Handler,
            // including the online-count refresh.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(followDelayRunnable);
            handler.removeCallbacks(followTipRunnable);
            handler.removeCallbacks(dismissTipRunnable);
        }
        if (presenter != null) {
            // The presenter is destroyed last and nulled, after which isNormalMode returns true.
            this.presenter.onDestroy();
            this.presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int orientation, int orientationNum) {
        // Re-requests the profile, whose reply re-runs the follow query for the current anchor.
        ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVListener() {
        // Shows the badge and lets AuthVManager load into it, only for a nonzero anchor with a
        // valid activity.
        if (checkActivityValid() && anchorUid != 0 && authVIconView != null) {
            if (authVIconView.getVisibility() != View.VISIBLE) {
                authVIconView.setVisibility(View.VISIBLE);
            }
            ICoreManagerBase.getCore(AuthVManager.class).requestAuthV(anchorUid, authVIconView);
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthV(Bitmap bm) {
        // The bitmap comes from AuthVManager; the badge is made visible if it was not.
        if (authVIconView != null) {
            authVIconView.setImageBitmap(bm);
            if (authVIconView.getVisibility() != View.VISIBLE) {
                authVIconView.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVBackground(Drawable background) {
        // No null check here; any exception, including one from an unbound view, is caught and
        // logged.
        try {
            authVIconView.setBackgroundDrawable(background);
            if (authVIconView.getVisibility() != View.VISIBLE) {
                authVIconView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("ProgramInfoPkFragment","Empty Catch on onSetAuthVBackground",e);
        }

    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetAuthVImgHidden(boolean isHidden) {
        // Visibility is changed only when it differs from the requested state.
        if (authVIconView != null) {
            if (isHidden) {
                if (authVIconView.getVisibility() != View.GONE) {
                    authVIconView.setVisibility(View.GONE);
                }
            } else {
                if (authVIconView.getVisibility() != View.VISIBLE) {
                    authVIconView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onSetNickName(String strName) {
        // Empty names are ignored.
        if(!StringUtils.isEmpty(strName)) {
            if(strName.contains("主播暂时不在")) {
                strName = NO_HOST_TEXT;
                defaultNickName = NO_HOST_TEXT;
            }
            // A real name with a non-empty prefix is shown as prefix plus name, with the prefix
            // colored #ffdd00. Example: prefix of 3 characters plus "Tom" colors characters 0 to
            // 3.
            if(!defaultNickName.equals(strName) && !StringUtils.isEmpty(nickPrefix)) {
                SpannableString spannableString = new SpannableString(nickPrefix + strName);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdd00")), 0, nickPrefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                setNickNameText(spannableString);
            } else {
                // The default name, or any name while the prefix is empty, takes this branch,
                // which also zeroes anchorUid through resetAnchorState.
                resetAnchorState();
                setNickNameText(strName);
            }
        }
    }

    private void resetAnchorState(){
            // Zeroes the anchor and empties nameCache so the next real name is applied; hides the
            // follow button and shows the default portrait.
            anchorUid = 0;
            nameCache = "";
            if (followIconView != null) {
                followIconView.setVisibility(View.GONE);
            }
            if (anchorHeadView != null) {
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.default_portrait, anchorHeadView, ImageOptions.defaultOptions());
            }
    }
    private void setNickNameText(CharSequence text) {
        // Empty text is ignored, so clearing the nickname needs setText directly as in
        // clearAnchorInfo.
        if (nickNameView != null && !StringUtils.isEmpty(text)) {
            nickNameView.setText(text);
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onAddNobleGradeView(View nobleLayout) {
        Logger2.info(this, "onAddNobleGradeView");
        if (nobleLayout == null || nobleGradeLayout == null) {
            return;
        }
        // A view can have only one parent, so it is detached from its old parent before addView.
        if (nobleLayout.getParent() != null) {
            ((ViewGroup) nobleLayout.getParent()).removeView(nobleLayout);
        }
        nobleGradeLayout.addView(nobleLayout);
        // The noble slot replaces the tag row, and the channel id row is re-laid out 75 dp from
        // the top without a BELOW rule.
        anchorTagLayout.setVisibility(View.GONE);
        nobleGradeLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtils.dipToPx(getContext(), 75), 0, 0);
        channelIdLayout.setLayoutParams(params);
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onRemoveNobleGradeView() {
        if (!viewsRemovable) {
            return;
        }
        if (nobleGradeLayout != null) {
            nobleGradeLayout.removeAllViews();
            nobleGradeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Restores the channel id row 10 dp below the tag row.
            params.setMargins(0, DensityUtils.dipToPx(getContext(), 10), 0, 0);
            params.addRule(RelativeLayout.BELOW,R.id.rl_anchor_tag_layout);
            channelIdLayout.setLayoutParams(params);
            if (isNormalMode()) {
                IAnchorTagCore anchorTagCore = ICoreManagerBase.getCore(IAnchorTagCore.class);
                List<String> tagList = anchorTagCore.getAnchorTags();
                // Re-shows tags only when there are at least two; only the first two are shown,
                // and one statistic event is sent per shown tag with the tag URL-encoded.
                if (tagList.size() > 1) {
                    anchorTagLayout.setVisibility(View.VISIBLE);
                    anchorTagLeftView.setText(tagList.get(0));
                    anchorTagLeftView.setTag(tagList.get(0));
                    anchorTagRightView.setText(tagList.get(1));
                    anchorTagRightView.setTag(tagList.get(1));
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithLabel(LoginUtil.getUid(), "51024","0001",Uri.encode(tagList.get(0)));
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithLabel(LoginUtil.getUid(), "51024","0001",Uri.encode(tagList.get(1)));
                }
            }
        }
    }


    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onAddRealLoveView(View realLoveView) {
        Logger2.info(this, "onAddRealLoveView");
        // Applies only in a channel without official program info, and only when the viewer
        // follows the anchor.
        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            IChannelOfficialInfoCore officialInfoCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
            OfficialInfo cinfo = officialInfoCore.getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
            if (cinfo != null) {
                return;
            }
            if (isFollowed) {
                if (nickNameView != null) {
                    // Makes 30 dp of room on the nickname's right and hides the follow button,
                    // since the slot takes its place.
                    nickNameView.setPadding(0, 0, (int) DensityUtil.dpToPx(30, getContext()), 0);
                }
                if (followIconView != null) {
                    followIconView.setVisibility(View.GONE);
                }
                if (realLoveView == null || realLoveLayout == null) {
                    return;
                }
                // Detached first because a view can have only one parent.
                if (realLoveView.getParent() != null) {
                    ((ViewGroup) realLoveView.getParent()).removeView(realLoveView);
                }
                realLoveLayout.addView(realLoveView);
                realLoveLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(coreClientClass = IProgramInfoClient.class)
    public void onRemoveRealLoveView() {
        Logger2.info(this, "onRemoveRealLoveView");

        // Skipped outside a channel, with official program info, or while viewsRemovable is false.
        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            IChannelOfficialInfoCore officialInfoCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
            OfficialInfo cinfo = officialInfoCore.getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
            if (cinfo != null) {
                return;
            }

            if (!viewsRemovable) {
                return;
            }

            if (realLoveLayout != null) {
                realLoveLayout.removeAllViews();
                realLoveLayout.setVisibility(View.GONE);
            }

            if (nickNameView != null) {
                nickNameView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean open) {
        Logger2.info(this, "onChatInputSwitch");
        // Only in normal mode, in a channel without official program info.
        if(isNormalMode()) {
            if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
                IChannelOfficialInfoCore officialInfoCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
                OfficialInfo cinfo = officialInfoCore.getOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid);
                if (cinfo != null) {
                    return;
                }

                Logger2.info(this, "onChatInputSwitch = " + open);
                if (rootView != null) {
                    if (open) {
                        // Hides the inner program_info_llt while the chat input is open and shows
                        // it again on close; rootView itself is left alone.
                        rootView.findViewById(R.id.program_info_llt).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.program_info_llt).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {

        Logger2.info(this, "leaveChannel init data");
        // Only normal mode saves the snapshot and clears state.
        if (isNormalMode()) {
            if (channelInfo != null) {
                // Saved so that rejoining the same channel restores the anchor in
                // onJoinChannelSuccess.
                pendingTopSid = channelInfo.topSid;
                pendingSubSid = channelInfo.subSid;
                pendingAnchorUid = anchorUid;
            }
            // The cached data is cleared before the activity check, so it is reset even when the
            // views are not updated.
            anchorUid = 0;
            iconUrlCache = "";
            nameCache = "";
            onlineAudienceNum = 0;

            if (onlineCountView != null) {
                onlineCountView.setText("...在线");
            }
            try {
                if (!checkActivityValid()) {
                    return;
                }
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.default_portrait, anchorHeadView, ImageOptions.defaultOptions());

                isFollowing = false;
                isFollowed = false;
                followIconView.setImageResource(R.drawable.bg_live_room_follow);
                followIconView.setVisibility(View.GONE);

                if (authVIconView != null) {
                    authVIconView.setImageDrawable(null);
                    authVIconView.setBackgroundResource(0);
                    authVIconView.setVisibility(View.GONE);
                }
                // Cleared so the next query reply after rejoin is tagged as started here again.
                followRequested = false;
                if (nobleGradeLayout != null) {
                    nobleGradeLayout.removeAllViews();
                }
                if (realLoveLayout != null) {
                    realLoveLayout.removeAllViews();
                }
            } catch (Exception e) {
                Log.e("ProgramInfoPkFragment","Empty Catch on leaveCurrentChannel",e);
            }
        }
    }

    private Runnable followTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 60 000 ms after a join; needs a nonzero top mic that is not the viewer.
            final long anchorId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
            final long currentUid = LoginUtil.getUid();
            if (anchorId > 0 && anchorId != currentUid) {
                //判断是否弹关注提示，如果头像，关注按钮没有显示则不弹
                if(ICoreManagerBase.getCore(ITouchCore.class) == null || ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
                    return;
                }
                // Shown only while the panel is visible and the viewer neither follows nor is
                // following.
                if (checkActivityValid() && rootView != null && rootView.getVisibility() == View.VISIBLE) {
                    if (!isFollowing && !isFollowed) {
                        showFollowTip(getContext().getResources().getString(R.string.str_follow_tips));
                    }
                }
            }
        }
    };

    private Runnable dismissTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 3 000 ms after a tip opens.
            dismissFollowTip();
        }
    };

    private void showFollowTip(String tips) {
        if (StringUtils.isEmpty(tips) || !checkActivityValid()) {
            return;
        }

        // Closes an open popup before creating a new one, so at most one tip is shown.
        if (followTipPopup != null && followTipPopup.isShowing()) {
            followTipPopup.dismiss();
            followTipPopup = null;
        }

        // Cancels the pending dismiss so the old timer cannot close the new popup early; the new
        // tip drops below the follow icon.
        getHandler().removeCallbacks(dismissTipRunnable);
        followTipPopup = new FollowTipPopup(getActivity(), tips);
        followTipPopup.setMessage(tips);
        followTipPopup.showAsDropDown(followIconView);
        //弹出后三秒自动消失
        getHandler().postDelayed(dismissTipRunnable, 3000);
    }

    private void dismissFollowTip() {
        // Safe to call with no popup; the reference is always cleared.
        if (followTipPopup != null) {
            if (followTipPopup.isShowing()) {
                followTipPopup.dismiss();
            }
            followTipPopup = null;
        }
    }

    /************************************* 以下内容用于实现 IProgramInfoView ********************************/
    public Component getComponent() {
        // This component is both the IProgramInfoView and the presenter object exposed by
        // getPresenter.
        return this;
    }

    @Override
    public View getView() {
        // Returns rootView as inflated in onCreateView; null before that.
        return rootView;
    }

    @Override
    public void showNickName(String nickName, int nickType) {
        // 暂时为空
    }

    @Override
    public void setAuthVIcon(int resourceId) {
        // Loads the icon resource with icon options and shows the badge.
        if (authVIconView != null) {
            ImageLoader.loadResource(resourceId, authVIconView, ImageOptions.iconOptions());
            authVIconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnlineCountText(String text) {
        // Lets the presenter write any online text, bypassing the count logic above.
        if (onlineCountView != null) {
            onlineCountView.setText(text);
        }
    }

    @Override
    public void resetProfile() {
        // 暂不实现
    }

    @Override
    public long getProgramUid() {
        // Exposes the current anchor uid; 0 means no anchor.
        return anchorUid;
    }

    @Override
    public void setProgramUid(long uid) {
        // 暂不实现
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the two tag views are handled; their tags were set to the tag strings when the row
        // was filled.
        if (id == R.id.anchor_tag_left || id == R.id.anchor_tag_right) {

            String tagName = (String) v.getTag();
            NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
            // Builds a label-list route containing the raw tag name; only the statistic event uses
            // the URL-encoded name.
            navigationUtilApi.navTo((Activity) mActivity, "garvato://YY5LiveIndex/labelList/" + tagName + "/1");
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithLabel(LoginUtil.getUid(), "51024","0002",Uri.encode(tagName));
        }
    }

    @CoreEvent(coreClientClass = IAnchorTagClient.class)
    public void onAnchorLiveLabelResponse(long uid, AnchorTagInfo info) {
        // currentId is used only in the log line.
        long currentId = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        // Skipped when the channel has official program info.
        if (!ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid)) {
            if (!Logger2.isLogLevelAboveVerbose()) {
                Logger2.verbose(TAG, "onAnchorLiveLabelResponse programinfo  uid =" + uid + "  currentId = " + currentId);
            }
            // Tags are shown only for the current anchor, with at least two tags, while the noble
            // slot is hidden; any other reply hides the tag row.
            if (uid == anchorUid && info.tags.size() > 1 && nobleGradeLayout.getVisibility() == View.GONE) {
                anchorTagLayout.setVisibility(View.VISIBLE);
                anchorTagLeftView.setText((CharSequence) info.tags.get(0));
                anchorTagLeftView.setTag(info.tags.get(0));
                anchorTagRightView.setText((CharSequence) info.tags.get(1));
                anchorTagRightView.setTag(info.tags.get(1));
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithLabel(LoginUtil.getUid(), "51024","0001",Uri.encode(info.tags.get(0)));
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatisticWithLabel(LoginUtil.getUid(), "51024","0001",Uri.encode(info.tags.get(1)));
            } else {
                anchorTagLayout.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfoList){

    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onLoginSucceed] mUid=" + anchorUid);
        }

        // Only PK mode re-requests profile and detail info after login.
        if(!isNormalMode()) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo mediaAudienceSid, List<StreamInfo> mics) {

    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(final List<Long> mics, long currentMicMaxCount, long inviteMicMaxCount, boolean isInMicQueue) {

    }

    private void refreshAnchorInfo() {
        // 如果没有登录，先显示关注按钮
        if(!LoginUtil.isLogined()) {
            followIconView.setVisibility(View.VISIBLE);
        }
        if (isNormalMode()) {
            long newAnchorUid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();

            Logger2.info(this, "[refreshAnchorInfo] topMicUid=" + newAnchorUid + " mUid=" + anchorUid);

            // Top mic 0 empties the panel: no anchor, no profile, badge cleared, follow hidden,
            // placeholder name.
            if (newAnchorUid == 0) {
                anchorUid = 0;

                entUserInfo = null;

                if (authVIconView != null) {
                    authVIconView.setImageDrawable(null);
                    authVIconView.setBackgroundResource(0);
                    authVIconView.setVisibility(View.GONE);
                }

                followIconView.setVisibility(View.GONE);
                initMicModeEmptyInfo();
            } else if (newAnchorUid != anchorUid) {//新麦序

                this.anchorUid = newAnchorUid;
                IChannelOfficialInfoCore officialInfoCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
                // With official program info the new uid is kept but no requests are made.
                if (officialInfoCore.hasOfficialProgramInfo(channelLinkCore.getCurrentChannelInfo().topSid)) {
                    return;
                }
                ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
                ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
                IAnchorTagCore anchorTagCore = ICoreManagerBase.getCore(IAnchorTagCore.class);
                anchorTagCore.requestAnchorTags(anchorUid);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo channelInfo) {
        Logger2.info(this, "[updateCurrentChannelInfo]");

        // Skipped in PK mode and while needClearData is true.
        if (!isNormalMode() || needClearData) {
            return;
        }

        updateProgramInfoVisibility();

        IChannelLinkCore channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // In a channel but not in mic-queue mode, updateFollowState hides the button, the channel
        // name becomes the nickname through AuthVManager, the real-love slot is removed and the
        // anchor zeroed.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel && !isCurrentMicMode()) {
            //模式切换，当前模式改为中间模式
            updateFollowState();

            ICoreManagerBase.getCore(AuthVManager.class).setNickName(channelLinkCore.getCurrentChannelInfo().channelName);
            onRemoveRealLoveView();

            anchorUid = 0;
        } else {
            updateFollowState();
            // In mic-queue mode or outside a channel, follow state is re-rendered and the anchor
            // re-read from the top mic.
            refreshAnchorInfo();
        }
    }


    public void initMicModeEmptyInfo() {

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[initMicModeEmptyInfo]");
        }
        // Only normal mode; shows the placeholder, zeroes anchor and name cache, re-renders follow
        // state and hides tags.
        if (isNormalMode()) {
            anchorUid = 0;
            setNickNameText(NO_HOST_TEXT);
            nameCache = "";

            updateFollowState();

            anchorTagLayout.setVisibility(View.GONE);
        }
    }

    public void setHeadIconAsChannelLogo() {
        Logger2.info(this, "[setHeadIconAsChannelLogo]");
        // A non-empty logo URL loads at the head view's current size and becomes iconUrlCache, so
        // a later detail reply with a different URL reloads the image.
        if (!StringUtil.isNullOrEmpty(channelLinkCore.getCurrentChannelInfo().channelLogo)) {
            ImageLoader.loadImage(channelLinkCore.getCurrentChannelInfo().channelLogo, anchorHeadView, new ImageOptions(anchorHeadView.getWidth(), anchorHeadView.getHeight()),
                    com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
            iconUrlCache = channelLinkCore.getCurrentChannelInfo().channelLogo;
        } else {
            if (checkActivityValid()) {
                // Without a logo the default channel icon is shown and the cache emptied, so the
                // next detail reply reloads.
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.channel_icon_default, anchorHeadView, ImageOptions.defaultOptions());
            }
            iconUrlCache = "";
        }

        anchorTagLayout.setVisibility(View.GONE);
    }


    private ChannelInfo.ChannelMode getChannelMode() {
        IChannelLinkCore channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        ChannelInfo currentChannel = channelLinkCore.getCurrentChannelInfo();
        // Defaults to MicQueue_Mode when there is no channel or no mode.
        return (currentChannel != null && currentChannel.channelMode != null) ?
                currentChannel.channelMode : ChannelInfo.ChannelMode.MicQueue_Mode;
    }


    private boolean isCurrentMicMode() {
        // True only inside a channel whose mode is mic-queue.
        return ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel
                && getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, CoreError error) {
        // The three join-failure handlers all empty the panel the same way.
        clearAnchorInfo();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }
    private void clearAnchorInfo() {
        // Clears text with setText directly because setNickNameText ignores empty text.
        if (nickNameView != null)
            nickNameView.setText("");
        if (onlineCountView != null)
            onlineCountView.setText("");
        if (followIconView != null)
            followIconView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getHandler() != null) {
            // Stops the follow re-render, the online-count cycle and the pending tip; a pending
            // tip dismiss is left to run.
            getHandler().removeCallbacks(followDelayRunnable);
            getHandler().removeCallbacks(onlineCountRefreshRunnable);
            getHandler().removeCallbacks(followTipRunnable);
        }
        if (presenter != null) {
            presenter.onStop();
        }
        // From here on subscription results and follow rendering are ignored until onStart.
        isStarted = false;
    }
}

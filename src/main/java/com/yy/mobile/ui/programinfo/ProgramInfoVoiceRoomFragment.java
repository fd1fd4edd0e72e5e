/*
 * Shows the anchor panel of a voice room: avatar, nickname, auth-V badge, online count, follow
 * button, anchor tags, the copyable channel id, and the noble-grade and real-love views that other
 * components hand in. Lifecycle callbacks build the views and a presenter. After that, core events
 * from the channel, profile, user, subscribe, auth and anchor-tag cores push data in, and each
 * handler checks the incoming uid against anchorUid before touching the views. Follow state moves
 * between a tap, a subscribe result and a batch book-status query through three flags: isFollowed,
 * isFollowing and isFollowClicked. Avatar and nickname caches stop the same data from being loaded
 * again. Handler runnables for the periodic refresh, the follow tip and the tip dismissal are
 * posted in onStart or on join, and removed in onStop and onDestroy.
 */
package com.yy.mobile.ui.programinfo;

import com.yy.mobile.ui.gift.core.IGiftUICore;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.voiceroom.IVoiceRoomClient;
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
 * 语音房主播信息组件
 */
@SuppressWarnings("unchecked")
public class ProgramInfoVoiceRoomFragment extends Component implements View.OnClickListener,IProgramInfoView {

    /**
     * Tag for every Logger2 call here. It is also sent as the source argument of onFollowResult
     * notifications so that listeners can tell results started here apart from those sent with an
     * empty source.
     */
    public static final String LOG_TAG = "ProVRFragment";
    /**
     * Placeholder nickname shown while there is no anchor. onCreateView copies it into
     * anchorOfflineText.
     */
    private final static String ANCHOR_OFFLINE_TEXT = "主播暂时不在";
    public static final String EXTRA_UID = "extra_uid";
    public static final String NEED_CLEAR_DATA_KEY = "IS_NEED_CLEAR_DATA";
    /**
     * Snapshot taken by leaveCurrentChannel. onJoinChannelSuccess compares it against the joined
     * channel so that rejoining the same top and sub channel restores the previous anchor uid.
     */
    private long leaveTopSid;
    private long leaveSubSid;
    private long leaveUid;

    /**
     * Popup created by showFollowTip and released by dismissFollowTip. At most one instance is
     * kept.
     */
    private FollowTipPopup followTipPopup;

    /**
     * Uid whose data the panel shows; 0 means there is no anchor. Profile, user info, subscribe
     * and tag responses for any other uid are ignored.
     */
    private long anchorUid;
    /**
     * isFollowed is the known follow state. isFollowing is true while a tap's subscribe is in
     * flight, and updateFollowState clears it. isFollowClicked marks that the current subscribe
     * came from a tap, which enables the toasts and the non-empty notification source.
     */
    private boolean isFollowed = false;
    private boolean isFollowing = false;
    private boolean isFollowClicked = false;
    private CircleImageView anchorHeadView;
    private RecycleImageView authVIcon;
    private CircleImageView followIcon;
    private TextView nickNameView;
    private TextView onlineCountView;
    private RelativeLayout anchorInfoLayout;
    /**
     * Shared manager that caches the auth-V badge and holds flags read across components: whether
     * program info is shown and whether the profile layout is hidden.
     */
    private AuthVManager authVManager;
    /**
     * Last profile whose uid matched anchorUid. The anchor click listener uses its userType to
     * choose which popup to open, and its absence shows the offline text instead.
     */
    private EntUserInfo anchorInfo;
    private View rootView;

    private Context mActivity;
    private IProgramInfoPresenter programPresenter;
    private IChannelLinkCore channelLinkCore;
    private RelativeLayout realLoveLayout;
    private RelativeLayout nobleGradeLayout;
    private LinearLayout anchorTagLayout;
    private View channelIdLayout;
    private TextView channelIdView;
    private TextView anchorTagLeft;
    private TextView anchorTagRight;
    /**
     * Channel id shown and copied to the clipboard. It is topASid, or topSid when topASid is 0.
     */
    private long displayChannelId = 0L;
    /**
     * Set true in onCreate. It gates the removal paths for the noble-grade and real-love views.
     */
    private boolean isViewAttachable = true;
    /**
     * Becomes true at the end of onStart and false in onStop. The subscribe callbacks, the batch
     * query handler and updateFollowState return early while it is false, so follow UI is never
     * touched on a stopped fragment.
     */
    private boolean isStarted = false;
    /**
     * When false, updateCurrentChannelInfo takes over visibility and anchor selection, and onStart
     * requests a profile even for uid 0.
     */
    private boolean isAutoRefreshEnabled = true;
    /**
     * Text shown when no anchor is present. It is assigned in onCreateView and reused by
     * initMicModeEmptyInfo and the click listener.
     */
    private String anchorOfflineText = "";

    /**
     * Avatar URL and icon index last loaded into anchorHeadView. Together they form the key used
     * to cancel an in-flight load. The index -1 and the empty URL both mean nothing has been
     * loaded.
     */
    private String avatarUrlCache = "";
    private int avatarIndexCache = -1;
    /**
     * Nickname last written by the user-info or IM path. It decides whether a later nickname
     * replaces the shown one.
     */
    private String nickNameCache = "";

    /**
     * Online count of the current sub channel. A value of 0 or below renders as the "..."
     * placeholder in initOnlineAudienceNum.
     */
    private long onlineAudienceNum = 0L;

    public static ProgramInfoVoiceRoomFragment createInstance() {
        return new ProgramInfoVoiceRoomFragment();
    }

    /**
     * Gets the cores and builds the presenter before onCreateView runs, because the view setup
     * calls into both. An existing presenter is kept rather than replaced.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        authVManager = ICoreManagerBase.getCore(AuthVManager.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        isViewAttachable = true;
        if (programPresenter == null) {
            programPresenter = new ChannelProgramInfoPresenter(this);
        }
        setAutoRefreshEnabled(true);
        // Clears the avatar and nickname caches so the first user-info response always loads the
        // avatar and sets the name.
        resetAnchorInfo();
        ICoreManagerBase.notifyClients(IVoiceRoomClient.class, "onVoiceRoomProgramInfoInit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the caller attaches the returned rootView.
        rootView = inflater.inflate(R.layout.fragment_program_info, container, false);
        anchorInfoLayout = rootView.findViewById(R.id.rl_anchor_info_layout);
        anchorHeadView = rootView.findViewById(R.id.img_anchor_head_big);
        authVIcon = rootView.findViewById(R.id.img_auth_v_big);
        followIcon = rootView.findViewById(R.id.img_attention_icon);
        followIcon.setOnClickListener(followClickListener);
        nickNameView = rootView.findViewById(R.id.tv_nick_name);
        onlineCountView = rootView.findViewById(R.id.tv_online_count);
        realLoveLayout = rootView.findViewById(R.id.rl_real_love_layout);
        nobleGradeLayout = rootView.findViewById(R.id.rl_noble_grade);
        anchorTagLayout = rootView.findViewById(R.id.rl_anchor_tag_layout);
        channelIdLayout = rootView.findViewById(R.id.channel_id_layout);
        anchorTagLeft = rootView.findViewById(R.id.anchor_tag_left);
        anchorTagRight = rootView.findViewById(R.id.anchor_tag_right);
        channelIdView = rootView.findViewById(R.id.channel_id);
        anchorTagLeft.setOnClickListener(this);
        anchorTagRight.setOnClickListener(this);

        // Fills the online count from the channel core before any event arrives, so the view is
        // not left empty.
        initOnlineAudienceNum();
        anchorOfflineText = ANCHOR_OFFLINE_TEXT;
        // The nickname shows the offline placeholder until onRequestDetailUserInfo or the IM
        // lookup supplies a real name.
        onSetNickName(anchorOfflineText);
        // Must run after every findViewById above, because it attaches listeners and sets rootView
        // visibility.
        initAnchorView();

        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onProgramInfoCreated");
        // The presenter is started only after all views exist, so any view callback it makes finds
        // them in place.
        if (programPresenter != null) {
            programPresenter.onCreate();
        }
        // Must follow the lookup of channelIdView, which it dereferences.
        initChannelIdCopy();

        Logger2.i(LOG_TAG, "[onCreateView] mUid=" + anchorUid);
        return rootView;
    }

    /**
     * Resets only the caches, not the views. Visible text and avatar stay until the next response
     * overwrites them.
     */
    private void resetAnchorInfo() {
        avatarUrlCache = "";
        nickNameCache = "";
        avatarIndexCache = -1;
    }

    public void setAutoRefreshEnabled(boolean isEnabled) {
        this.isAutoRefreshEnabled = isEnabled;
    }

    /**
     * Shows the current channel id and installs a tap handler. The handler copies the id, shows a
     * toast and reports a copy statistic.
     */
    private void initChannelIdCopy() {
        // init channel id copy
        updateChannelId(channelLinkCore.getChannelInfo());
        channelIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is checked before getContext() is used. An invalid activity makes
                // the tap do nothing.
                boolean active = checkActivityValid();
                try {
                    if (active) {
                        // ClipData with the clipboard under android.content is used from HONEYCOMB
                        // on. Older levels fall back to the deprecated text clipboard, which only
                        // takes a plain string.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            android.content.ClipboardManager cmb = (android.content.ClipboardManager) getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            android.content.ClipData clipData = android.content.ClipData
                                    .newPlainText("content", String.valueOf(displayChannelId));
                            cmb.setPrimaryClip(clipData);
                        } else {
                            android.text.ClipboardManager cmb = (android.text.ClipboardManager) getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(String.valueOf(displayChannelId));
                        }
                        toast(getString(R.string.str_channel_copy_tips));

                        //统计频道号复制次数
                        IHiidoStatisticCore core = CoreFactory
                                .getCore(IHiidoStatisticCore.class);
                        core.reportCopyStatistic(LoginUtil.getMyUid(), "51019", "0005");
                    }
                } catch (Throwable e) {
                    Logger2.error(LOG_TAG, e);
                }
            }
        });
    }

    /**
     * Updates the id only while the link core reports In_Channel. A null channel or a
     * not-yet-inflated view leaves it unchanged. Example: topASid 0 and topSid 12345 show 12345,
     * while topASid 888 shows 888.
     */
    private void updateChannelId(ChannelInfo channelInfo) {
        if(channelInfo != null && channelIdView != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            displayChannelId = channelInfo.topASid == 0L ? channelInfo.topSid: channelInfo.topASid;
            channelIdView.setText("" + displayChannelId);
            // The id row is shown in voice room mode and hidden otherwise.
            if (isVoiceRoomMode()) {
                channelIdLayout.setVisibility(View.VISIBLE);
            } else {
                channelIdLayout.setVisibility(View.GONE);
            }
        }
    }

    // 非官方频道时，1分钟后提示关注
    private void scheduleFollowTip() {
        // Schedules the follow tip for non-official channels only. Removing the callback first
        // keeps at most one tip pending, so repeated joins restart the 1 * 60 * 1000 = 60000 ms
        // wait rather than stacking tips.
        if (isVoiceRoomMode() &&
                ICoreManagerBase.getCore(IChannelOfficialInfoCore.class) != null &&
                !ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
            if (getHandler() != null) {
                getHandler().removeCallbacks(showFollowTipRunnable);
                getHandler().postDelayed(showFollowTipRunnable, 1 * 60 * 1000);
            }
        }
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Rejoining the channel recorded by leaveCurrentChannel restores the anchor uid saved
        // there and re-requests its profile and user info, because leaving set anchorUid to 0.
        if (channelInfo != null
                && channelInfo.topSid == leaveTopSid
                && channelInfo.subSid == leaveSubSid) {
            // 切换频道前记录，切换后恢复
            anchorUid = leaveUid;
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
        }
        // The id is refreshed and the tip scheduled on every join, whether or not the anchor was
        // restored.
        updateChannelId(channelInfo);
        scheduleFollowTip();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[onStart]");
        }
        // Follow flags are reset on each start. The true state comes back later through
        // onRequestProfile and then onQueryBookAnchorBatchResult.
        isFollowing = false;
        isFollowed = false;
        followIcon.setImageResource(R.drawable.bg_live_room_follow);

        if (LoginUtil.isLogined()) {
            if (isFollowed) {
                followIcon.setVisibility(View.GONE);
            } else {
                showFollowButton();
            }
        } else {
            showFollowButton();
        }
        // Asks for the anchor's nickname by IM. The answer arrives as the
        // onRequestUserNickNameByIM bus event.
        if (CoreApiManager.getInstance() != null &&
                CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
            CoreApiManager.getInstance().getApi(ProgramInfoApi.class).getAnchorNickNameByIM(anchorUid);
        }

        // The condition reduces to: auto refresh is off, or anchorUid is non-zero. Example: with
        // auto refresh on and uid 0 no request is made, while with it off a request for uid 0 is
        // sent.
        if (!isAutoRefreshEnabled || (isAutoRefreshEnabled && anchorUid != 0)) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
        }
        // initAnchorView sets the shown flag when the panel is displayed. In that case nickname,
        // online count and follow icon are blanked here until fresh responses refill them.
        if (authVManager.isProgramInfoShown()) {
            clearAnchorInfo();
        }

        // Re-enables online-count updates and starts the 2000 ms refresh loop. onStop removes the
        // loop.
        isOnlineCountEnabled = true;
        getHandler().postDelayed(periodicRefreshRunnable, 2000);

        updateProgramInfoVisibility();

        if (programPresenter != null) {
            programPresenter.onStart();
        }

        // Set last, so the follow callbacks triggered by the requests above only act once the
        // start work is done.
        isStarted = true;
    }

    /**
     * Decides the root visibility. Outside voice room mode, and for non-official channels inside
     * it, the panel becomes visible only when neither the chat input nor the gift panel is
     * showing; otherwise it is left as it is. Official channels hide it.
     */
    private void updateProgramInfoVisibility() {
        if(!this.isVoiceRoomMode()) {
            // Outside voice room mode the view is made visible only when the chat input is
            // hidden and the gift panel is not showing. Otherwise its visibility is left unchanged.
            if (rootView != null && !(ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown())
                    && !(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing())) {
                rootView.setVisibility(View.VISIBLE);
            }
        } else {
            // 官方频道时隐藏主播信息
            if(channelLinkCore != null
                    && channelLinkCore.getChannelState() == com.garvato.core.channel.ChannelState.In_Channel
                    && ICoreManagerBase.getChannelLinkCore() != null
                    && ICoreManagerBase.getChannelLinkCore().getChannelInfo() != null
                    && ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid > 0) {
                OfficialInfo channelInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class)
                        .getOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
                Logger2.i(LOG_TAG,
                        "ProgramInfoFragment showProgramInfoComponent chanelinfo = " + channelInfo
                                + "  topSid = " + ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
                // No official program info means an ordinary channel, shown under the same chat input
                // and gift panel rule. Official channels hide the whole view.
                if (channelInfo == null) {
                    if (!(ICoreManagerBase.getCore(LiveSidebarApi.class).isChatInputShown())
                            && !(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing())
                            && rootView!=null) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(rootView != null)  rootView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (programPresenter != null) {
            programPresenter.onResume();
        }
    }

    /**
     * Re-evaluates the follow icon 500 ms after a follow tap. onStop and onDestroy remove it.
     */
    Runnable followStateRunnable = new Runnable() {
        @Override
        public void run() {
            updateFollowState();
        }
    };

    /**
     * Follow button handler. Offline shows a toast. A user who is not logged in gets the login
     * dialog. A subscribe is sent only when none is in flight and the anchor is not yet followed.
     * The presenter hears about every tap made while online, including the login and
     * already-followed cases.
     */
    public View.OnClickListener followClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isNetworkAvailable()) {
                if(!isLogined()) {
                    if(CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(),"登录后才能使用该功能");
                    }
                } else if(!isFollowing && !isFollowed) {
                    // Set before subscribe so onSubscribeResult knows the result came from a tap
                    // and shows toasts.
                    isFollowClicked = true;
                    ICoreManagerBase.getCore(ISubscribeCore.class)
                            .subscribe(anchorUid);
                    Logger2.i(LOG_TAG, "[ProgramInfoFragment fucus] onclick");
                    // Blocks further subscribe calls from repeated taps until the state is
                    // re-evaluated.
                    isFollowing = true;
                    followIcon.postDelayed(followStateRunnable, 500);
                }
                if (programPresenter != null) {
                    programPresenter.onFollowClick(anchorUid);
                }
            } else {
                toast("网络不给力");
            }
        }
    };

    /**
     * Shows the badge cached in the manager first, preferring the drawable background over the
     * bitmap. After that it wires anchor clicks, requests anchor data and applies the
     * hidden-layout flag.
     */
    private void initAnchorView() {
        // 先展示缓存中的授权V
        if (authVManager.getAuthVBackground() != null) {
            onSetAuthVBackground(authVManager.getAuthVBackground());
        } else if (authVManager.getAuthVBitmap() != null) {
            onSetAuthV(authVManager.getAuthVBitmap());
        }
        anchorHeadView.setOnClickListener(anchorClickListener);
        anchorInfoLayout.setOnClickListener(anchorClickListener);
        // User info and tags are requested only for a known anchor. Their responses arrive in
        // onRequestDetailUserInfo and onAnchorLiveLabelResponse.
        if (isVoiceRoomMode() && anchorUid != 0) {
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
            ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);
        }

        onSetAuthVListener();
        // When another component has hidden the profile layout, the whole root is hidden.
        // Otherwise the root is shown and marked as shown for onStart's clearing step.
        if (authVManager.isProfileLayoutHidden()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            authVManager.setProgramInfoShown(true);
        }
    }

    /**
     * Applies user info only when there is no error, the info is present, the uid is positive and
     * equals anchorUid, and the nickname is non-empty. The avatar is handled first, then the
     * nickname.
     */
    @CoreEvent(IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean fromCache, CoreError coreError) {
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[onRequestDetailUserInfo] info=" + userInfo + " isLocalData=" + fromCache + " error = "
                    + coreError + " iconUrlCache=" + avatarUrlCache +
                    " nameCache=" + nickNameCache);
        }
        if (coreError == null && userInfo != null && uid > 0) {
            if (uid == anchorUid) {
                if (nickNameView != null && !StringUtil.isEmpty(userInfo.nickName)) {
                    // Uses the first non-empty URL among the 100, 144 and 640 sizes, or an empty
                    // string when all three are empty.
                    String currentFaceUrl = "";
                    if (!StringUtil.isEmpty(userInfo.iconUrl_100_100)) {
                        currentFaceUrl = userInfo.iconUrl_100_100;
                    } else if (!StringUtil.isEmpty(userInfo.iconUrl_144_144)) {
                        currentFaceUrl = userInfo.iconUrl_144_144;
                    } else if (!StringUtil.isEmpty(userInfo.iconUrl_640_640)) {
                        currentFaceUrl = userInfo.iconUrl_640_640;
                    }

                    // The avatar is reloaded unless the cache and the new URL are both non-empty
                    // and equal. Example: cache "a" and new "a" skips; cache "" and new "a" loads;
                    // cache "a" and new "" loads with the default portrait as fallback.
                    if (StringUtil.isEmpty(avatarUrlCache)
                            || StringUtil.isEmpty(currentFaceUrl)
                            || !avatarUrlCache.equals(currentFaceUrl)) {
                        // Cancels the previous load using the old URL and index, so a slow old
                        // image cannot land after the new one.
                        if (!StringUtil.isEmpty(avatarUrlCache)) {
                            ImageLoader.cancelLoad(
                                    FaceHelperFactory.createFaceInfo(avatarUrlCache, avatarIndexCache),
                                    ImageOptions.createDefault());
                        }
                        if (anchorHeadView != null) {
                            BasicFaceHelper.setFace(currentFaceUrl, userInfo.iconIndex,
                                    FaceHelperFactory.FaceType.FriendFace,
                                    anchorHeadView, ImageOptions.createDefault(),
                                    com.garvato.liveapi.R.drawable.default_portrait);
                        }
                        // The cache is updated even when the head view is null, so the same URL is
                        // not loaded again later.
                        avatarUrlCache = currentFaceUrl;
                        avatarIndexCache = userInfo.iconIndex;
                    }

                    // Returning here only skips the nickname write, because the avatar step above
                    // has already run.
                    if (userInfo.nickName.equals(nickNameCache)) {
                        return;
                    }
                    onSetNickName(userInfo.nickName);
                    nickNameCache = userInfo.nickName;
                }
            }
        }
    }

    /**
     * A uid of 0 clears the anchor state and shows the placeholder. Any other uid triggers profile
     * and user-info requests, which land in onRequestProfile and onRequestDetailUserInfo.
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onSetProgramUid(long uid) {
        Logger2.i(LOG_TAG, "onSetProgramUid uid:" + uid);
        anchorUid = uid;
        if (uid == 0) {
            resetAnchorState();
            setNickName(ANCHOR_OFFLINE_TEXT);
        } else {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
        }
    }

    /**
     * Uses the IM nickname when the uid matches, the name is non-empty, and the cache is either
     * empty or already holds that same name. A different name already cached by the user-info path
     * is therefore kept rather than overwritten.
     */
    @BusEvent
    public void onRequestUserNickNameByIM(@NonNull QueryUserNickNameByIMEventArgs event) {
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[onRequestUserNickNameByIM] uid=" + event.getUid() +
                    " nickName=" + event.getNickName() + " nameCache=" + nickNameCache);
        }

        if (event.getUid() == anchorUid && !StringUtil.isEmpty(event.getNickName())
                && (StringUtil.isEmpty(nickNameCache)
                || !StringUtil.isEmpty(nickNameCache)
                && nickNameCache.equals(event.getNickName()))) {
            onSetNickName(event.getNickName());
            nickNameCache = event.getNickName();
        }
    }

    /**
     * Reads the count for the current sub channel. Zero or below shows the "..." placeholder and
     * any positive value shows the number. The link core is only null-checked; its channel info is
     * used directly.
     */
    private void initOnlineAudienceNum() {
        if (isVoiceRoomMode()) {
            if (ICoreManagerBase.getChannelLinkCore() != null) {
                long subSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
                onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getOnlineAudienceCount(subSid);
            }
            Logger2.i(LOG_TAG, " initOnlineAudienceNum  mOnlineAudienceNum =" + onlineAudienceNum);
            if (onlineAudienceNum <= 0) {
                onlineCountView.setText("...在线");
            } else {
                onlineCountView.setText(onlineAudienceNum + "在线");
            }
        }
    }

    /**
     * 更新当前频道在线人数
     */
    @CoreEvent(IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int uid, TreeMap<Long, Integer> gidOnlineCounterMap) {
        if (checkActivityValid() && isVoiceRoomMode() && isOnlineCountEnabled) {
            if (ICoreManagerBase.getChannelLinkCore() != null) {
                long subSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
                onlineAudienceNum = ICoreManagerBase.getChannelLinkCore().getOnlineAudienceCount(subSid);
            }
            if (onlineCountView != null) {
                onlineCountView.setText(String.valueOf(onlineAudienceNum) + "在线");
            }
        }
    }

    /**
     * For the current anchor it stores the profile, marks a follow query as pending and asks for
     * the book status of that one anchor on behalf of the viewer. The answer arrives in
     * onQueryBookAnchorBatchResult. A profile with uid 0 hides the follow icon.
     */
    @CoreEvent(IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        Logger2.i(LOG_TAG, "onRequestProfile info=" + entUserInfo);

        if (entUserInfo != null && entUserInfo.uid == anchorUid && anchorUid != 0) {
            this.anchorInfo = entUserInfo;

            isFollowRequestPending = true;
            ArrayList<Long> list = new ArrayList<>();
            list.add(anchorUid);
            ICoreManagerBase.getCore(ISubscribeCore.class).queryAnchorBookStatus(LoginUtil.getMyUid(), list);
        } else if (entUserInfo != null && entUserInfo.uid == 0) {
            if (followIcon != null) {
                followIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the subscribe outcome for the current anchor while started. Success on an unfollowed
     * anchor sets isFollowed and broadcasts it, and shows the toast, the subscribe notice and the
     * push-permission prompt only when tapped. A failure after a tap shows the server message, or
     * the default text when it is blank.
     */
    @CoreEvent(ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean isSuccess, String msg) {
        Logger2.i(LOG_TAG, "onSubscribeResult anchorUid=" + uid + ",success=" + isSuccess);
        if (!isStarted) {
            return;
        }
        if (!(anchorUid != 0 && uid == anchorUid)) {
            return;
        }
        if (checkActivityValid()) {
            // Making isFollowing true here means that, on failure, updateFollowState takes its
            // in-flight branch, which clears the flag and leaves the icon as it is. On success
            // isFollowed takes precedence and the icon is hidden.
            isFollowing = true;
            if (isSuccess) {
                if (!isFollowed) {
                    if (isFollowClicked) {
                        toast(R.string.str_subscribe_succed);
                        // 添加关注提示条
                        SubscribedNotify.getInstance().show(getContext(), SubscribedNotify.TYPE.Subcribe);
                        SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, anchorUid,
                                nickNameView != null ? nickNameView.getText().toString() : "");
                    }
                    isFollowed = true;
                    ICoreManagerBase.getCore(ISubscribeBroadcastCore.class)
                            .broadcastSubscribe(String.valueOf(anchorUid));
                }
            } else {
                if (isFollowClicked) {
                    if (!StringUtil.isBlank(msg)) {
                        toast(msg);
                    } else {
                        toast(R.string.str_subscribe_failed);
                    }
                }
            }

            updateFollowState();
            if (isFollowClicked) {
                // The third argument is LOG_TAG for tap-driven results and empty otherwise. The
                // fourth argument, true, marks a subscribe result, in contrast to the false sent
                // from the book-status query.
                ICoreManagerBase.notifyClients(IProgramInfoClient.class,
                        "onFollowResult", anchorUid, this.LOG_TAG, true, isSuccess);
            } else {
                ICoreManagerBase.notifyClients(IProgramInfoClient.class,
                        "onFollowResult", anchorUid, "", true, isSuccess);
            }
            // The tap flag is consumed here, so a later result not caused by a tap shows no toast.
            if (isFollowClicked) {
                isFollowClicked = false;
            }
            // Records the subscribe outcome in the shared manager for other components.
            ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(anchorUid,
                    true, isSuccess);
        }
    }

    /**
     * A successful unsubscribe for the current anchor clears isFollowed, removes the real-love
     * view, shows the follow button again and notifies the push-permission manager. Failures and
     * other uids are ignored.
     */
    @CoreEvent(ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean isSuccess) {
        if (!isStarted) {
            return;
        }
        if (uid == anchorUid && anchorUid != 0) {
            Logger2.i(LOG_TAG, "onUnSubscribeResult anchorUid:" + uid + ",success=" + isSuccess);
            if (isSuccess) {
                isFollowed = false;
                onRemoveRealLoveView();
                updateFollowState();
                SubscribedNotifyOpenPushPermissionManager.onUnsubscribed(anchorUid);
            }
        }
    }

    /**
     * Book-status answer. A uid equal to the anchor, meaning the viewer is the anchor, hides the
     * follow icon. Otherwise, for a logged-in viewer in a non-official channel or outside voice
     * room mode, the result is applied only when uid is the viewer's own.
     */
    @CoreEvent(IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {

        Logger2.i(LOG_TAG, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);
        if (!isStarted) {
            return;
        }
        if (uid != 0 && uid == anchorUid && followIcon != null) {
            followIcon.setVisibility(View.GONE);
        } else {
            if (LoginUtil.isLogined()) {
                if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class)
                        .getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null
                        || !isVoiceRoomMode()) {
                    // Rejects answers for uid 0, for another viewer, or for the anchor itself, so
                    // only the viewer's own query updates the state.
                    if (uid == 0 || uid != LoginUtil.getMyUid() || uid == anchorUid) {
                        return;
                    }
                    if (friendList == null) {
                        return;
                    }
                    // Only the first entry of the map is examined. Its key is compared by value
                    // with anchorUid, and a match adopts its Boolean as isFollowed.
                    Iterator<Map.Entry<Long, Boolean>> iterator = friendList.entrySet().iterator();
                    if (iterator.hasNext()) {
                        Map.Entry<Long, Boolean> collectEntry = iterator.next();
                        if (collectEntry.getKey() == anchorUid) {
                            isFollowed = collectEntry.getValue();
                            updateFollowState();
                            // A pending flag set by onRequestProfile gives this notification the
                            // LOG_TAG source. The flag is then cleared, so later unsolicited
                            // answers go out with an empty source.
                            if (isFollowRequestPending) {
                                ICoreManagerBase.notifyClients(IProgramInfoClient.class,
                                        "onFollowResult", anchorUid, this.LOG_TAG,
                                        false, collectEntry.getValue());
                            } else {
                                ICoreManagerBase.notifyClients(IProgramInfoClient.class,
                                        "onFollowResult", anchorUid, "",
                                        false, collectEntry.getValue());
                            }
                            isFollowRequestPending = false;

                            ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(
                                    anchorUid,
                                    false, collectEntry.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by onRequestProfile and cleared once a matching book-status answer is applied.
     */
    private boolean isFollowRequestPending = false;

    /**
     * Sets the follow icon from the flags, and does nothing while stopped or before the view
     * exists. A viewer who is the anchor, or an anchor already followed, hides the icon.
     * Otherwise, with a valid activity, an in-flight follow has its flag cleared, while the idle
     * state restores the default drawable and shows the button after 300 ms.
     */
    public void updateFollowState() {
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[updateFollowState] isFollowing=" + isFollowing +
                    ", isFollowed=" + isFollowed);
        }

        if (!isStarted) {
            return;
        }
        if (followIcon == null) {
            return;
        }
        if (LoginUtil.getMyUid() == anchorUid) {
            followIcon.setVisibility(View.GONE);
        } else if (isFollowed) {
            followIcon.setVisibility(View.GONE);
        } else {
            if (checkActivityValid()) {
                // Loaded on every call, before the branch below decides whether it is used.
                final Animation followAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.replay_shoot_screen);
                if (isFollowing) {
                    if (isFollowed) {
                        followIcon.setImageResource(R.drawable.live_room_follow_pressed);
                        followIcon.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (checkActivityValid()) {
                                    followAnimation.setDuration(300);
                                    followAnimation.setFillAfter(false);
                                    followAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            followAnimation.setFillAfter(false);
                                            followIcon.clearAnimation();
                                            followIcon.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }
                                    });
                                    followIcon.startAnimation(followAnimation);
                                } else {
                                    followAnimation.setFillAfter(false);
                                    followIcon.clearAnimation();
                                    followIcon.setVisibility(View.GONE);
                                }
                            }
                        }, 400);
                    }
                    // Cleared on every in-flight pass, so the next call takes the idle branch.
                    isFollowing = false;
                } else {
                    if (!isFollowed) {
                        // Posted with a 300 ms delay. The null check protects against the view
                        // being released before the delay ends.
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (followIcon != null) {
                                    followIcon.setImageResource(R.drawable.bg_live_room_follow);
                                    showFollowButton();
                                }
                            }
                        }, 300);
                    } else {
                        followAnimation.setFillAfter(false);
                        followIcon.clearAnimation();
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (followIcon != null) {
                                    followIcon.setVisibility(View.GONE);
                                }
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * Shows the follow icon and undoes the real-love state. It empties and hides that layout and
     * removes the 30dp right padding that onAddRealLoveView put on the nickname, because the two
     * occupy the same place.
     */
    private void showFollowButton() {
        if (followIcon != null) {
            followIcon.setVisibility(View.VISIBLE);
            if (realLoveLayout != null && realLoveLayout.getVisibility() == View.VISIBLE) {
                realLoveLayout.removeAllViews();
                realLoveLayout.setVisibility(View.GONE);
            }
            if (nickNameView != null) {
                nickNameView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @CoreEvent(IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo streamInfo, List<StreamInfo> streamInfos) {
    }

    @CoreEvent(IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfos) {
    }

    @CoreEvent(IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueue, long topSid, long subSid, boolean force) {
    }

    /**
     * Outside voice room mode, a login re-requests the profile and user info for the current
     * anchor, so the follow state is evaluated as the logged-in user.
     */
    @CoreEvent(IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[onLoginSucceed] mUid=" + anchorUid);
        }
        if (!isVoiceRoomMode()) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
            ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
        }
    }

    /**
     * Picks the anchor from the top mic seat in voice room mode. An empty seat clears anchorUid,
     * the profile, the badge and the labels. A new occupant becomes anchorUid and, in non-official
     * channels, gets its profile, user info and tags requested.
     */
    private void refreshAnchorInfo() {
        if (!LoginUtil.isLogined()) {
            followIcon.setVisibility(View.VISIBLE);
        }
        if (isVoiceRoomMode()) {
            long topMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            Logger2.i(LOG_TAG, "[refreshAnchorInfo] topMicUid=" + topMicUid + " mUid=" + anchorUid);
            if (topMicUid == 0) { // 麦上没有主播时，主播为空
                anchorUid = 0;
                anchorInfo = null;
                if (authVIcon != null) {
                    authVIcon.setImageDrawable(null);
                    authVIcon.setBackgroundResource(0);
                    authVIcon.setVisibility(View.GONE);
                }
                followIcon.setVisibility(View.GONE);
                clearAnchorInfo();
            } else if (topMicUid != anchorUid) {
                anchorUid = topMicUid;
                if (!ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                        hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
                    ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
                    ICoreManagerBase.getCore(IUserCore.class).requestUserInfo(anchorUid, false);
                    ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);
                }
            }
        }
    }

    /**
     * Acts only in voice room mode with auto refresh disabled. In a channel that is not in
     * mic-queue mode, the channel name goes to the manager and the anchor is cleared. Otherwise,
     * including when not in a channel, the anchor is taken from the top mic seat.
     */
    @CoreEvent(IChannelLinkClient.class)
    public void updateCurrentChannelInfo(final ChannelInfo channelInfo) {
        Logger2.i(LOG_TAG, "[updateCurrentChannelInfo]");
        if (isVoiceRoomMode() && !(isAutoRefreshEnabled)) {
            updateProgramInfoVisibility();
            IChannelLinkCore channelcore = ICoreManagerBase.getChannelLinkCore();
            if (ChannelState.In_Channel == channelcore.getChannelState()
                    && !isCurrentMicMode()) { //自由麦模式
                updateFollowState();
                //将频道名称传递给AuthVManager
                ICoreManagerBase.getCore(AuthVManager.class).
                        setNickName(channelcore.getChannelInfo().channelName);
                onRemoveRealLoveView();
                anchorUid = 0;
            } else {
                updateFollowState();
                refreshAnchorInfo();
            }
        }
    }

    /**
     * In voice room mode it drops the anchor, shows the offline text, clears the nickname cache
     * and hides the tags. updateFollowState then sees anchorUid 0.
     */
    public void initMicModeEmptyInfo() {
        if (!Logger2.isDebugClosed()) {
            Logger2.d(this, "[initMicModeEmptyInfo]");
        }
        if (isVoiceRoomMode()) {
            anchorUid = 0;
            setNickName(anchorOfflineText);
            nickNameCache = "";
            updateFollowState();
            anchorTagLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the channel logo as the head image, loaded at the view's current size. Caching its URL
     * means a later user-info avatar with a different URL replaces it. Without a logo the default
     * channel icon is drawn and the cache is emptied.
     */
    public void setHeadIconAsChannelLogo() {
        Logger2.i(LOG_TAG, "[setHeadIconAsChannelLogo]");
        if (!StringUtil.isEmpty(channelLinkCore.getChannelInfo().channelLogo)) {

            ImageLoader.loadImage(channelLinkCore.getChannelInfo().channelLogo,
                    anchorHeadView,
                    new ImageOptions(anchorHeadView.getWidth(), anchorHeadView.getHeight()),
                    com.garvato.liveapi.R.drawable.default_portrait,
                    com.garvato.liveapi.R.drawable.default_portrait);
            avatarUrlCache = channelLinkCore.getChannelInfo().channelLogo;
        } else {
            if (checkActivityValid()) {
                ImageLoader.loadDrawable(com.garvato.liveapi.R.drawable.channel_icon_default, anchorHeadView,
                        ImageOptions.createDefault());
            }
            avatarUrlCache = "";
        }
        anchorTagLayout.setVisibility(View.GONE);
    }

    /**
     * Missing channel info or a null mode counts as MicQueue_Mode.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        IChannelLinkCore channelLinkCore = ICoreManagerBase
                .getChannelLinkCore();
        return channelLinkCore.getChannelInfo() != null
                && channelLinkCore.getChannelInfo().channelMode != null ? channelLinkCore
                .getChannelInfo().channelMode
                : ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * True only while in a channel whose mode resolves to MicQueue_Mode.
     */
    private boolean isCurrentMicMode() {
        return ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel
                && getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * Each of the three join-failure events blanks the nickname and count and hides the follow
     * icon.
     */
    @CoreEvent(IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    /**
     * Clears only the visible text and the follow icon. The avatar, the caches and anchorUid stay
     * as they are.
     */
    private void clearAnchorInfo() {
        if (nickNameView != null) {
            nickNameView.setText("");
        }

        if (onlineCountView != null) {
            onlineCountView.setText("");
        }

        if (followIcon != null) {
            followIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the follow-state, periodic-refresh and follow-tip runnables, stops the presenter,
     * and marks the fragment stopped so that follow callbacks return early.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getHandler() != null) {
            getHandler().removeCallbacks(followStateRunnable);
            getHandler().removeCallbacks(periodicRefreshRunnable);
            getHandler().removeCallbacks(showFollowTipRunnable);
        }
        if (programPresenter != null) {
            programPresenter.onStop();
        }
        isStarted = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resets the follow flags and releases the shared state in the manager (uid 0, not shown). It
     * drops the real-love layout, closes any tip, clears the handler queue and destroys the
     * presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFollowing = false;
        isFollowed = false;
        mActivity = null;
        ICoreManagerBase.getCore(AuthVManager.class).setProgramUid(0);
        if (authVManager != null) {
            authVManager.setProgramInfoShown(false);
        }
        if (realLoveLayout != null) {
            realLoveLayout.removeAllViews();
            realLoveLayout = null;
        }
        dismissFollowTip();
        Handler handler = getHandler();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the anonymous runnables posted by updateFollowState.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(followStateRunnable);
            handler.removeCallbacks(showFollowTipRunnable);
            handler.removeCallbacks(dismissFollowTipRunnable);
        }
        if (programPresenter != null) {
            programPresenter.onDestroy();
            // After this, isVoiceRoomMode's null check makes it report true.
            programPresenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A screen rotation re-requests the anchor profile, which also re-runs the book-status query.
     */
    @CoreEvent(IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int screenOrientaion, int afterScreenOrientation) {
        ICoreManagerBase.getCore(IProfileCore.class).requestProfile(anchorUid);
    }

    /** ----------------------授权V相关------------------ **/
    /**
     * 授权V标识初始化, 更新图标ui
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onSetAuthVListener() {
        if (checkActivityValid()) {
            if (anchorUid != 0 && authVIcon != null) {
                if (authVIcon.getVisibility() != View.VISIBLE) {
                    authVIcon.setVisibility(View.VISIBLE);
                }
                ICoreManagerBase.getCore(AuthVManager.class).requestAuthV(anchorUid,
                        authVIcon);
            }
        }
    }

    /**
     * 授权V拿到bit图后, 更新图标ui
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onSetAuthV(Bitmap authVBitmap) {
        // Puts the bitmap from the manager into the badge and makes the badge visible.
        if (authVIcon != null) {
            authVIcon.setImageBitmap(authVBitmap);
            if (authVIcon.getVisibility() != View.VISIBLE) {
                authVIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 授权V 拿到Drawable后, 更新图标ui
     */
    @SuppressWarnings("deprecation")
    @CoreEvent(IProgramInfoClient.class)
    public void onSetAuthVBackground(final Drawable authVBackground) {
        // Any exception, such as one raised before the badge view exists, is logged rather than
        // propagated.
        try {
            authVIcon.setBackgroundDrawable(authVBackground);
            if (authVIcon.getVisibility() != View.VISIBLE) {
                authVIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger2.i(LOG_TAG, "Empty Catch on onSetAuthVBackground:" + e);
        }
    }

    /**
     * 授权V 根据配置决定隐藏或显示图标
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onSetAuthVImgHidden(boolean isAuthVHidden) {
        // Visibility is written only when it differs from the requested state.
        if (authVIcon != null) {
            if (isAuthVHidden) {
                if (authVIcon.getVisibility() != View.GONE) {
                    authVIcon.setVisibility(View.GONE);
                }
            } else {
                if (authVIcon.getVisibility() != View.VISIBLE) {
                    authVIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /** ---------------------主播昵称/uid相关---------------- **/
    /**
     * 刷新主播昵称
     */
    @Override
    @CoreEvent(IProgramInfoClient.class)
    public void onSetNickName(String nickName) {
        // Empty names are ignored, so the current text stays.
        if (!StringUtils.isEmpty(nickName)) {
            setNickName(nickName);
        }
    }

    /**
     * 重置主播相关信息
     */
    private void resetAnchorState() {
        // Clears the anchor uid and caches, hides the follow icon and puts back the default
        // portrait. Unlike leaveCurrentChannel, it does not cancel pending image loads.
        anchorUid = 0;
        nickNameCache = "";
        avatarUrlCache = "";
        avatarIndexCache = -1;
        if (followIcon != null) {
            followIcon.setVisibility(View.GONE);
        }
        if (anchorHeadView != null) {
            BitmapDrawables.setDrawable(com.garvato.liveapi.R.drawable.default_portrait, anchorHeadView, ImageOptions.createDefault());
        }
    }

    /**
     * 设置显示昵称
     */
    private void setNickName(CharSequence nickName) {
        // Both a missing view and empty text are skipped.
        if (nickNameView != null && !StringUtils.isEmpty(nickName)) {
            nickNameView.setText(nickName);
        }
    }

    /** ---------------------贵族相关---------------------- **/
    /**
     * 添加贵族等级view
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onAddNobleGradeView(View view) {
        // The view is detached from any earlier parent first, because an Android view may have
        // only one parent and addView throws otherwise. The tags are hidden and the channel id row
        // is pushed down by 75dp. New layout params replace the old ones, so the BELOW rule is
        // dropped.
        Logger2.i(LOG_TAG, "onAddNobleGradeView");
        if (view != null && nobleGradeLayout != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            nobleGradeLayout.addView(view);
            anchorTagLayout.setVisibility(View.GONE);
            nobleGradeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtils.dipToPx(getContext(), 75), 0, 0);
            channelIdLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 移除贵族等级view, 并在语音房模式下恢复主播标签
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onRemoveNobleGradeView() {
        // Empties the noble layout and puts the channel id row back 10dp below the tag layout. In
        // voice room mode it shows the cached tags again.
        if (isViewAttachable && nobleGradeLayout != null) {
            nobleGradeLayout.removeAllViews();
            nobleGradeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, DensityUtils.dipToPx(getContext(), 10), 0, 0);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_anchor_tag_layout);
            channelIdLayout.setLayoutParams(layoutParams);
            if (isVoiceRoomMode()) {
                List<String> tagList = ICoreManagerBase.getCore(IAnchorTagCore.class).getAnchorTags();
                // Tags are shown only when there are at least two, and only the first two are
                // used. Each is also stored as the view's tag for onClick.
                if (tagList.size() > 1) {
                    anchorTagLayout.setVisibility(View.VISIBLE);
                    anchorTagLeft.setText(tagList.get(0));
                    anchorTagLeft.setTag(tagList.get(0));
                    anchorTagRight.setText(tagList.get(1));
                    anchorTagRight.setTag(tagList.get(1));

                    IHiidoStatisticCore core = CoreFactory
                            .getCore(IHiidoStatisticCore.class);
                    // Each shown tag is reported once, URI-encoded.
                    core.reportLabelStatistic(LoginUtil.getMyUid(), "51024", "0001", Uri.encode(tagList.get(0)));
                    CoreFactory.getCore(IHiidoStatisticCore.class)
                            .reportLabelStatistic(LoginUtil.getMyUid(), "51024", "0001", Uri.encode(tagList.get(1)));
                }
            }
        }
    }

    /** ----------------------实时关注相关--------------------- **/
    /**
     * 实时关注添加内容view
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onAddRealLoveView(View view) {
        // Adds the real-love view only in a non-official channel and only after the anchor is
        // followed.
        Logger2.i(LOG_TAG, "onAddRealLoveView");
        if (channelLinkCore != null
                && channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null
                && isFollowed) {
            if (nickNameView != null) {
                // Makes 30dp of room at the nickname's right edge for the real-love view.
                // showFollowButton and onRemoveRealLoveView reset it to 0.
                nickNameView.setPadding(0, 0,
                        (int) DensityUtil.dipToPx(30, getContext()), 0);

            }
            if (followIcon != null) {
                followIcon.setVisibility(View.GONE);
            }

            // Detaching first follows the same single-parent rule as onAddNobleGradeView.
            if (view != null && realLoveLayout != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                realLoveLayout.addView(view);
                realLoveLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 移除实时关注view
     */
    @CoreEvent(IProgramInfoClient.class)
    public void onRemoveRealLoveView() {
        // In a non-official channel, with the view attachable, it empties and hides the real-love
        // layout and removes the nickname padding.
        Logger2.i(LOG_TAG, "onRemoveRealLoveView");
        if (channelLinkCore != null
                && channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null
                && isViewAttachable) {
            if (realLoveLayout != null) {
                realLoveLayout.removeAllViews();
                realLoveLayout.setVisibility(View.GONE);
            }
            if (nickNameView != null) {
                nickNameView.setPadding(0, 0, 0, 0);
            }
        }
    }

    // 聊天输入框显示时隐藏节目信息，收起时恢复
    @CoreEvent(IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isShow) {
        // Hides or shows only the inner program-info block, not the root view. This happens only
        // in voice room mode inside a non-official channel.
        Logger2.i(LOG_TAG, "onChatInputSwitch");
        if (isVoiceRoomMode() && channelLinkCore != null
                && channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null) {
            Logger2.i(LOG_TAG, "onChatInputSwitch = " + isShow);
            if (rootView != null) {
                if (isShow) {
                    rootView.findViewById(R.id.program_info_llt).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(R.id.program_info_llt).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        Logger2.i(LOG_TAG, "leaveChannel init data");
        if (isVoiceRoomMode()) {
            if (channelInfo != null) {
                leaveTopSid = channelInfo.topSid;
                leaveSubSid = channelInfo.subSid;
                // The uid is captured before anchorUid is set to 0 just below.
                leaveUid = anchorUid;
            }
            anchorUid = 0;
            if (!StringUtil.isEmpty(avatarUrlCache)) {
                // Cancels any avatar load still running, using the same URL and index key as the
                // load.
                ImageLoader.cancelLoad(
                        FaceHelperFactory.createFaceInfo(avatarUrlCache, avatarIndexCache),
                        ImageOptions.createDefault());
            }
            avatarUrlCache = "";
            nickNameCache = "";
            onlineAudienceNum = 0;
            if (onlineCountView != null) {
                onlineCountView.setText("...在线");
            }
            // View resets run only with a valid activity. Exceptions are logged so that leaving
            // the channel still completes the field resets above.
            try {
                if (checkActivityValid()) {
                    BitmapDrawables.setDrawable(com.garvato.liveapi.R.drawable.default_portrait, anchorHeadView, ImageOptions.createDefault());
                    isFollowing = false;
                    isFollowed = false;
                    followIcon.setImageResource(R.drawable.bg_live_room_follow);
                    followIcon.setVisibility(View.GONE);
                    if (authVIcon != null) {
                        authVIcon.setImageDrawable(null);
                        authVIcon.setBackgroundResource(0);
                        authVIcon.setVisibility(View.GONE);
                    }
                    isFollowClicked = false;
                    if (nobleGradeLayout != null) {
                        nobleGradeLayout.removeAllViews();
                    }
                    if (realLoveLayout != null) {
                        realLoveLayout.removeAllViews();
                    }
                }
            } catch (Exception e) {
                Logger2.i(LOG_TAG, "Empty Catch on leaveCurrentChannel:" + e);
            }

        }
    }

    /**
     * Handles taps on the head image or the info layout, ignoring repeated taps. Outside voice
     * room mode it asks the presenter for the program uid and returns. In voice room mode a loaded
     * profile opens a popup; without one the offline text is restored. A click statistic is
     * reported for every tap that does not return early.
     */
    private NoRepeatClickListener anchorClickListener = new NoRepeatClickListener() {

        @Override
        public void onNoRepeatClick(View v) {
            if (v == anchorInfoLayout ||
                    v == anchorHeadView) {
                Logger2.i(LOG_TAG, "[onNoRepeatClick] isCurrentMicMode=" + isCurrentMicMode()
                        + " mEntUserInfo=" + anchorInfo);
                if (programPresenter != null && !isVoiceRoomMode()) {
                    programPresenter.requestProgramUid(anchorUid);
                    return;
                }
                if (checkActivityValid() && anchorInfo != null && anchorInfo.uid != 0) {
                    try {
                        // userType 1 opens the anchor info card with the cached avatar URL. Any
                        // other type opens the personal info popup for anchorUid.
                        if (anchorInfo.userType == 1) {
                            if (getContext() != null && getContext().getResources() != null) {
                                final AnchorInfoCardPopupComponent component = AnchorInfoCardPopupComponent.newInstanceTreasureLove(anchorInfo.uid,
                                        avatarUrlCache, false, true);
                                component.show(getChildFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                            }
                        } else {
                            final PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceTreasureLove(
                                    anchorUid, true);
                            if (component != null) {
                                component.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.i(LOG_TAG, "Empty Catch on onNoRepeatClick:" + e);
                    }
                } else if (nickNameView != null) {
                    // The nickname cache is cleared along with the text, so the next user-info or
                    // IM name is accepted.
                    nickNameView.setText(anchorOfflineText);
                    nickNameCache = "";
                }
            }
            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
            core.reportStatistic(LoginUtil.getMyUid(), "51001", "0001");
        }

    };

    public Component getComponent() {
        return this;
    }

    /**
     * Returns this component itself, not the presenter field.
     */
    @Override
    public Object getPresenter() {
        return this.getComponent();
    }

    /**
     * Overrides the fragment accessor to return the inflated root directly.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void showNickName(String nickName, int userLevel) {

    }

    @Override
    public void setAuthVIcon(int resourceId) {
        if (authVIcon != null) {
            BitmapDrawables.setDrawable(resourceId, authVIcon, ImageOptions.createCircle());
            authVIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnlineCountText(String text) {
        if (onlineCountView != null) {
            onlineCountView.setText(text);
        }
    }

    @Override
    public void resetProfile() {

    }

    @Override
    public long getProgramUid() {
        return anchorUid;
    }

    @Override
    public void setProgramUid(long uid) {

    }

    /**
     * True when the presenter is a ChannelProgramInfoPresenter, and also when it is null, as after
     * onDestroy.
     */
    public boolean isVoiceRoomMode() {
        return programPresenter == null || programPresenter instanceof ChannelProgramInfoPresenter;
    }

    /**
     * Gate for updateCurrentChannelOnlineCount. onStart and each periodic run set it to true.
     */
    boolean isOnlineCountEnabled = true;

    /**
     * 定时刷新runnable 2s跑一次
     */
    public Runnable periodicRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            isOnlineCountEnabled = true;
            if (isVoiceRoomMode()) {
                getHandler().postDelayed(periodicRefreshRunnable, 2 * 1000);
            }
        }
    };

    /** ---------------------- 延迟关注 --------------------- **/
    /**
     * 展示关注提示, 3秒后自动消失
     */
    private void showFollowTip(String tip) {
        if (StringUtils.isEmpty(tip)) {
            return;
        }

        if (checkActivityValid()) {
            if (followTipPopup != null && followTipPopup.isShowing()) {
                followTipPopup.dismiss();
                followTipPopup = null;
            }

            getHandler().removeCallbacks(dismissFollowTipRunnable);
            followTipPopup = new FollowTipPopup(getActivity(), tip);
            followTipPopup.setTipText(tip);
            followTipPopup.showAsDropDown(followIcon);
            getHandler().postDelayed(dismissFollowTipRunnable, 3000);
        }
    }

    /**
     * Closes the popup if it is showing and drops the reference either way.
     */
    private void dismissFollowTip() {
        if (followTipPopup != null) {
            if (followTipPopup.isShowing()) {
                followTipPopup.dismiss();
            }
            followTipPopup = null;
        }
    }

    private Runnable showFollowTipRunnable = new Runnable() {

        @Override
        public void run() {
            // This local shadows the field and is read from the top mic seat, so the tip targets
            // whoever is on mic when it fires.
            long anchorUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            long currentUid = LoginUtil.getMyUid();
            // The tip is shown only for an anchor who is on mic and is not the viewer, when the
            // touch core reports it not dismissed, the activity is valid, the root is visible, and
            // no follow is in flight or done.
            if (anchorUid > 0
                    && anchorUid != currentUid
                    && ICoreManagerBase.getCore(ITouchCore.class) != null
                    && !ICoreManagerBase.getCore(ITouchCore.class).isDimissed()
                    && checkActivityValid()) {
                if (rootView == null) {
                    return;
                }
                if (rootView.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (isFollowing || isFollowed) {
                    return;
                }

                showFollowTip(getContext().getResources().getString(R.string.str_follow_tips));
            }
        }
    };

    /**
     * Posted by showFollowTip and removed both there and in onDestroy.
     */
    private Runnable dismissFollowTipRunnable = new Runnable() {
        @Override
        public void run() {
            dismissFollowTip();
        }
    };

    /**
     * Tag taps read the tag string set on the view by the tag handlers. The string goes into the
     * label-list route path, and a statistic is reported with its URI-encoded form.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.anchor_tag_left || id == R.id.anchor_tag_right) {
            String tag = (String)v.getTag();
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                    navTo((Activity)mActivity,"garvato://YY5LiveIndex/labelList/"+tag+"/1");
            IHiidoStatisticCore core = CoreFactory.getCore(IHiidoStatisticCore.class);
            core.reportLabelStatistic(LoginUtil.getMyUid(), "51024", "0002", Uri.encode(tag));
        }
    }

    /**
     * Ignored in official channels. For the current anchor with at least two tags, and with the
     * noble layout hidden, it shows and reports the first two tags. In every other case the tag
     * layout is hidden. currentId is used only in the log line.
     */
    @CoreEvent(IAnchorTagClient.class)
    public void onAnchorLiveLabelResponse(long anchorId, AnchorTagInfo anchorTagInfo) {
        long currentId = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
        if (!ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).
                hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
            if (!Logger2.isWarnClosed()) {
                Logger2.warn(LOG_TAG, "onAnchorLiveLabelResponse programinfo  uid ="
                        + anchorId + "  currentId = " + currentId);
            }
            if (anchorId == anchorUid
                    && anchorTagInfo.tags.size() > 1
                    && nobleGradeLayout.getVisibility() == View.GONE) {
                anchorTagLayout.setVisibility(View.VISIBLE);
                anchorTagLeft.setText((CharSequence) anchorTagInfo.tags.get(0));
                anchorTagLeft.setTag(anchorTagInfo.tags.get(0));
                anchorTagRight.setText((CharSequence) anchorTagInfo.tags.get(1));
                anchorTagRight.setTag(anchorTagInfo.tags.get(1));

                IHiidoStatisticCore core = CoreFactory
                        .getCore(IHiidoStatisticCore.class);
                core.reportLabelStatistic(LoginUtil.getMyUid(), "51024", "0001", Uri.encode(anchorTagInfo.tags.get(0)));
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportLabelStatistic(LoginUtil.getMyUid(), "51024", "0001", Uri.encode(anchorTagInfo.tags.get(1)));

            } else {
                anchorTagLayout.setVisibility(View.GONE);
            }
        }
    }
}

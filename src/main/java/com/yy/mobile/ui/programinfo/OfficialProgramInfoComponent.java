/*
 * Drives the header strip of an official live channel. It shows the room id (copyable), an online
 * count polled every two seconds, a contribution value, the current anchor's nickname and tags, an
 * ad image, a follow button and a slot for an externally supplied "real love" view. Data arrives
 * through the @CoreEvent and @BusEvent callbacks, and they share the anchorUid, nameCache and
 * follow-flag fields. onCreate must run before onCreateView, because loadProgramInfo uses the
 * cores fetched there. The follow state is built by a chain: onStart requests the anchor profile,
 * onRequestProfile queries whether the user follows that anchor, and onQueryBookAnchorBatchResult
 * stores the answer and calls refreshFollowState. Most callbacks do nothing unless official
 * program info exists for the current topSid.
 */
package com.yy.mobile.ui.programinfo;

import com.yy.mobile.ui.gift.core.IGiftUICore;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.android.annotation.inject.BusEvent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channelofficialInfo.ChannelInfoComponent;
import com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialCore;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.programinfo.uicore.IProgramInfoClient;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.subscribeNotify.SubscribedNotify;
import com.yy.mobile.ui.subscribebroadcast.ISubscribeBroadcastCore;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.NoRepeatClickListener;
import com.yy.mobile.ui.widget.FollowTipPopup;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.advertisement.Advertisement;
import com.garvato.core.advertisement.IAdvertisementClient;
import com.garvato.core.advertisement.IAdvertisementCore;
import com.garvato.core.anchortag.AnchorTagInfo;
import com.garvato.core.anchortag.IAnchorTagClient;
import com.garvato.core.anchortag.IAnchorTagCore;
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

/**
 * 运营项目信息
 */
public class OfficialProgramInfoComponent extends Component implements View.OnClickListener {

    /**
     * Used as the log tag and as the source string in onFollowResult notifications, so listeners
     * can tell when a follow result came from a click on this component.
     */
    public static final String COMPONENT_TAG = "OfficialProgramInfoComponent";

    /**
     * Activity captured in onCreate; used for string lookups and cast to Activity for navigation,
     * and set to null in onDestroy.
     */
    private Context activityContext;
    /**
     * Shared core holding the profile-hidden flag, the program-info-shown flag and the
     * contribution callback; onDestroy clears its shown flag before dropping this reference.
     */
    private AuthVManager programInfoManager;

    private View rootView;

    private RelativeLayout programInfoLayout;

    private RecycleImageView adImage;

    private TextView onlineNumsText;

    private TextView contributionText, programInfoText;
    private RelativeLayout channelIdLayout;
    private TextView nickNameText;

    public static OfficialProgramInfoComponent newInstance() {
        return new OfficialProgramInfoComponent();
    }

    /**
     * True once a subscribe succeeds or the batch follow query says the user already follows
     * anchorUid; refreshFollowState hides the follow icon while it is set.
     */
    private boolean isFollowed = false;
    /**
     * Set to false in free and admin channel modes, where refreshFollowState hides the follow icon
     * and returns at once.
     */
    private boolean followVisible = true;
    /**
     * Gates the nickname click popup; updateCurrentChannelInfo and the mic-queue callbacks toggle
     * it.
     */
    private boolean anchorInfoEnabled = true;

    private void setFollowVisible(boolean visible) {
        followVisible = visible;
    }

    private void setAnchorInfoEnabled(boolean enabled) {
        anchorInfoEnabled = enabled;
    }
    /**
     * Marks a follow change that refreshFollowState has not yet shown: the click sets it before
     * subscribing and onSubscribeResult sets it before refreshing. refreshFollowState resets it
     * after choosing its animated branch.
     */
    private boolean isFollowing = false;

    private RecycleImageView followIcon;

    private RelativeLayout realLoveLayout;

    private LinearLayout anchorTagLayout;
    private TextView anchorTagLeft, anchorTagRight;

    private TextView channelIdText;
    /**
     * Holds topASid when that is non-zero and otherwise topSid; this is the number shown and
     * copied to the clipboard.
     */
    private long channelIdValue = 0;
    private View liveroomIdIcon;

    private IChannelLinkCore channelLinkCore;
    /**
     * Uid of the anchor whose name, tags and follow state are shown, where 0 means no anchor.
     * Callbacks about any other uid are dropped.
     */
    private long anchorUid;

    /**
     * Kept as a field only so onDestroy can release it after it has been handed to
     * programInfoManager.
     */
    private AuthVManager.ContributionListener contributionListener;

    /**
     * Created after the views exist; its contributionNmsVisible flag decides whether a new
     * contribution value is written to the text at once.
     */
    private OfficialPrevAnimManager prevAnimManager;

    /**
     * Anchor profile from onRequestProfile. Both the follow click and the nickname click require
     * it to be non-null, so neither acts until the profile has arrived.
     */
    private EntUserInfo entUserInfo;
    /**
     * True only between onStart and onStop; subscribe, unsubscribe and batch-query results are
     * ignored while it is false.
     */
    private boolean isStarted = false;

    private boolean isVisibleToUser;

    /**
     * Hidden mode is read once in onCreate; while it is set, the real-love and anchor-tag
     * callbacks return without touching the views.
     */
    private boolean isHidden = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cores and the context are fetched here because onCreateView calls loadProgramInfo,
        // which dereferences channelLinkCore and programInfoManager straight away.
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        programInfoManager = ICoreManagerBase.getCore(AuthVManager.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        isHidden = UiUtils.isHiddenMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before loadProgramInfo, which writes into the views it binds.
        // prevAnimManager is created last, so a contribution callback that fires in between sets
        // the text directly.
        rootView = inflater.inflate(R.layout.fragment_official_program_info, container, false);
        initViews();
        loadProgramInfo();
        prevAnimManager = new OfficialPrevAnimManager(getContext(), getHandler(), rootView, programInfoLayout);
        return rootView;
    }

    private void initViews() {
        // Every view click target is bound here with this class as its listener; loadProgramInfo
        // later swaps the nickname listener for the no-repeat one.
        programInfoLayout = rootView.findViewById(R.id.basic_offical_live_program_component);
        adImage = rootView.findViewById(R.id.img_ad_image);
        onlineNumsText = rootView.findViewById(R.id.online_nums);
        contributionText = rootView.findViewById(R.id.contribution);
        programInfoText = rootView.findViewById(R.id.program_info_txt);
        channelIdLayout = rootView.findViewById(R.id.channel_id_layout);
        nickNameText = rootView.findViewById(R.id.tv_nick_name);
        followIcon = rootView.findViewById(R.id.img_attention_icon);
        realLoveLayout = rootView.findViewById(R.id.rl_real_love_layout);
        anchorTagLayout = rootView.findViewById(R.id.rl_anchor_tag_layout);
        anchorTagLeft = rootView.findViewById(R.id.anchor_tag_left);
        anchorTagRight = rootView.findViewById(R.id.anchor_tag_right);
        channelIdText = rootView.findViewById(R.id.channel_id);
        liveroomIdIcon = rootView.findViewById(R.id.liveroom_id_icon);
        programInfoText.setOnClickListener(this);
        programInfoLayout.setOnClickListener(this);
        nickNameText.setOnClickListener(this);
        anchorTagLeft.setOnClickListener(this);
        anchorTagRight.setOnClickListener(this);
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();
        // The id is shown only when already inside a channel. For example, topASid 0 with topSid
        // 12345 shows 12345, while topASid 678 shows 678. onJoinChannelSuccess repeats this for
        // later joins.
        if (channelInfo != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            channelIdValue = channelInfo.topASid == 0 ? channelInfo.topSid : channelInfo.topASid;
            channelIdText.setText(channelIdValue + "");
            channelIdText.setVisibility(View.VISIBLE);
            channelIdLayout.setVisibility(View.VISIBLE);
            liveroomIdIcon.setVisibility(View.VISIBLE);
        }
        channelIdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard handler reads channelIdValue at click time, so it copies the id of
                // the channel joined most recently, not the one present when the view was built.
                Context context = getContext();
                if (null == context) {
                    return;
                }
                try {
                    //copy 到系统粘贴板
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("content", channelIdValue + ""));
                    } else {
                        android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(channelIdValue + "");
                    }
                    // The toast and the statistic report happen only after a successful copy. Any
                    // throwable from the clipboard service is logged, so the click never crashes
                    // the screen.
                    toast(getString(R.string.str_channel_copy_tips));

                    CoreFactory.getCore(IHiidoStatisticCore.class)
                            .reportCopy(LoginUtil.getLoginUid(), "51019", "0005");

                } catch (Throwable e) {
                    YLog.error("OfficialProgramInfoComponent", e);
                }
            }
        });
        // An ad may already be cached before this view exists, because the updateAd event could
        // have fired earlier; it is applied now so the image is not left on the default logo.
        if (ICoreManagerBase.getCore(IAdvertisementCore.class).getCurrentAd() != null) {
            updateAd(ICoreManagerBase.getCore(IAdvertisementCore.class).getCurrentAd());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * nameCache remembers the last nickname written. Detail-info updates skip identical names, and
     * an IM nickname is accepted only while the cache is empty or equal to that name.
     */
    private String iconUrlCache = "";
    private String nameCache = "";

    private void loadProgramInfo() {
        // Both caches are cleared so the first name that arrives for this view is always accepted.
        iconUrlCache = "";
        nameCache = "";
        // The background uses the module resource for this topSid in the enabled state and a
        // shared press drawable while pressed.
        if (channelLinkCore.getChannelInfo().topSid > 0) {
            StateListDrawable stateListDrawable = createStateDrawable(ChannelInfoModuleUtil.getModuleResourceBySid(channelLinkCore.getChannelInfo().topSid), R.drawable.official_liveroom_logobg_press);
            programInfoLayout.setBackgroundDrawable(stateListDrawable);
        }
        //刷新置顶
        if (isMicQueueMode()) {
            // In mic-queue mode the anchor is whoever holds the top mic; in other modes anchorUid
            // keeps its previous value, which is 0 on a fresh instance.
            anchorUid = channelLinkCore.getTopMicUid();
        }
        // A loading placeholder is shown until onRequestDetailUserInfo or the IM nickname replaces
        // it.
        onSetNickName(activityContext.getString(R.string.str_default_loading_nick));
        refreshOnlineNums();
        //有运营信息，才能下一步
        if (!programInfoManager.isProfileLayoutHidden() && anchorUid != 0 &&
                ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
            ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);
        }
        if (nickNameClickListener != null) {
            // This replaces the plain listener set in initViews with the no-repeat listener; the
            // field initializer has already run, so the listener is non-null here.
            nickNameText.setOnClickListener(nickNameClickListener);
        }
        anchorTagLayout.setVisibility(View.GONE);

        followIcon.setOnClickListener(followClickListener);

        // An empty value or a negative sid or ssid shows a zero contribution. Otherwise the value
        // is stored for showContributionNms and written now unless the animation manager currently
        // hides it; for example "1200" becomes "1200 贡献值".
        contributionListener = new AuthVManager.ContributionListener() {
            @Override
            public void sendContributionText(long sid, long ssid, String contributionNms) {
                YLog.info(COMPONENT_TAG, "OnContributionListener sid = " + sid + "  ssid = " + ssid + "  contributionNms = " + contributionNms);
                if (contributionText == null || TextUtils.isEmpty(contributionNms) || sid < 0 || ssid < 0) {
                    if (contributionText != null) {
                        contributionText.setText("0" + getString(R.string.channel_contribution));
                    }
                    return;
                }
                OfficialProgramInfoComponent.this.contributionNms = contributionNms;

                if (prevAnimManager != null) {
                    if (prevAnimManager.contributionNmsVisible) {
                        contributionText.setText(contributionNms + " 贡献值");
                    }
                } else {
                    contributionText.setText(contributionNms + " 贡献值");
                }
            }
        };
        programInfoManager.setContributionCallback(contributionListener);
        // A hidden layout stays GONE and is not marked as shown. Otherwise the shown flag is set,
        // and onStart reads it to clear stale anchor text.
        if (programInfoManager.isProfileLayoutHidden()) {
            // 如果这个顶部默认要设置隐藏,那么仅设置隐藏.不触发业务流程显示
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            programInfoManager.setProgramInfoShown(true);
        }
        // Tells IProgramInfoClient listeners that the header is built and its contribution
        // callback is registered.
        ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onProgramInfoCreated");
        YLog.info(COMPONENT_TAG, "[ProgramInfo]## onCreateView : " + anchorUid);
    }

    /**
     * 设置状态选择器
     *
     * @param ResStateNo        状态为0的背景资源
     * @param ResStateYes       状态为1的背景资源
     */
    public StateListDrawable createStateDrawable(int ResStateNo, int ResStateYes) {
        // addState order matters: a StateListDrawable uses the first entry whose states all match.
        // Pressed+enabled must come before enabled alone, or the press drawable would never be
        // chosen. A disabled view matches neither entry.
        StateListDrawable drawable = new StateListDrawable();
        //状态为0时候的背景资源
        Drawable no = getResources().getDrawable(ResStateNo);
        //状态为1时候的背景资源
        Drawable yes = getResources().getDrawable(ResStateYes);
        drawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, yes);
        drawable.addState(new int[]{android.R.attr.state_enabled}, no);
        return drawable;
    }

    private void updateProgramInfoVisibility() {
        // Nothing changes unless the user is in a channel with topSid > 0. Missing official info
        // hides the whole root. When official info exists, the background is refreshed and the
        // root is shown only if neither the chat input nor the gift panel is up.
        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getChannelLinkCore().getChannelInfo() != null && ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid > 0) {
            OfficialInfo officialInfo = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
            YLog.info(COMPONENT_TAG, "OfficialProgramInfoComponent showProgramInfoComponent chanelinfo = " + officialInfo + "  topSid = " + ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid);
            if (officialInfo != null) {
            	if (channelLinkCore.getChannelInfo().topSid > 0) {
                    StateListDrawable stateListDrawable = createStateDrawable(ChannelInfoModuleUtil.getModuleResourceBySid(channelLinkCore.getChannelInfo().topSid), R.drawable.official_liveroom_logobg_press);
                    programInfoLayout.setBackgroundDrawable(stateListDrawable);
                }
                //礼物面板显示的时候需要隐藏这一块
                LiveSidebarApi sideBarApi = ICoreManagerBase.getCore(LiveSidebarApi.class);
                // The view is shown only when the chat input is hidden and the gift panel is
                // not showing. In any other case its visibility is left as it is, not set to GONE.
                if (!sideBarApi.isChatInputShown()
                        && !ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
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

    @Override
    public void onClick(View v) {
        // The layout and the program text both open the channel info dialog. The two tag views
        // navigate using the tag text that onAnchorLiveLabelResponse stored in each view's tag.
        int id = v.getId();
        if (id == R.id.basic_offical_live_program_component){
            showChannelInfo(getChildFragmentManager());
        }else if (id == R.id.program_info_txt){
            showChannelInfo(getChildFragmentManager());
        }else if (id == R.id.anchor_tag_left || id == R.id.anchor_tag_right){
            String text = (String) v.getTag();
            // The raw tag text goes into the navigation path, while the statistic report receives
            // it URI-encoded.
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo((Activity) activityContext, "garvato://YY5LiveIndex/labelList/" + text + "/1");
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportTagClick(LoginUtil.getLoginUid(), "51024", "0002", Uri.encode(text));

        }
    }

    /**
     * The pending flag in IChannelInfoOfficialCore works as a lock against opening the dialog
     * twice. It is set before show and cleared here only when show throws; after a successful show
     * it stays set.
     */
    public void showChannelInfo(FragmentManager fm) {

        ChannelInfoComponent component = new ChannelInfoComponent();
        if (ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).isPending()) {
            return;
        }

        if (component == null || component.isAdded()) {
            return;
        }

        // 显示界面时：加锁
        ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setPending(true);

        try {
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportCopy(LoginUtil.getLoginUid(), "51019", "0001");
            component.show(fm, ChannelInfoComponent.TAG);
        } catch (IllegalStateException e) {
            YLog.warn("ChannelInfoComponent", "ChannelInfoComponent IllegalStateException " + e);
            ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setPending(false);
        } catch (Exception e) {
            YLog.warn("ChannelInfoComponent", "ChannelInfoComponent Exception " + e);
            ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setPending(false);
        }
    }

    /**
     * Last non-empty contribution value passed to the contribution listener.
     */
    private String contributionNms;

    @CoreEvent(clientClass = IProgramInfoClient.class)
    public void showContributionNms(boolean isAddContribution) {
        YLog.info(COMPONENT_TAG, "showContributionNms mContributionNms = " + contributionNms);
        if (isAddContribution && contributionText != null && !TextUtils.isEmpty(contributionNms)) {
            contributionText.setText(contributionNms + " 贡献值");
        }
    }

    /**
     * 监听用户信息
     */
    @CoreEvent(clientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean isCache, CoreError error) {
        // The debug string is built only when debug logging is on, so the concatenation costs
        // nothing otherwise.
        if (!YLog.isDebugDisabled()) {
            YLog.debug(this, "[onRequestDetailUserInfo] info=" + userInfo + " isLocalData=" + isCache + " error = "
                    + error + " iconUrlCache=" + iconUrlCache + " nameCache=" + nameCache);
        }

        // Errors, null info, non-positive uids and any uid other than the current anchor are
        // dropped. A late reply for a previous anchor therefore cannot overwrite the current name.
        if (error != null || userInfo == null || userId <= 0 || userId != anchorUid) {
            return;
        }
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).cacheUserInfo(userInfo);
        // reserve1 wins over nickName when both are present. For example, reserve1 "A" with
        // nickName "B" shows "A", and both empty changes nothing. Comparing with nameCache avoids
        // rewriting the same text.
        if (nickNameText != null && (!StringUtil.isEmpty(userInfo.nickName) || !StringUtil.isEmpty(userInfo.reserve1))) {
            if (!StringUtils.isEmpty(userInfo.reserve1)) {
                if (!userInfo.reserve1.equals(nameCache)) {
                    nickNameText.setText(userInfo.reserve1);
                    nameCache = userInfo.reserve1;
                }

            } else {
                if (!userInfo.nickName.equals(nameCache)) {
                    nickNameText.setText(userInfo.nickName);
                    nameCache = userInfo.nickName;
                }
            }
        }
    }

    @BusEvent
    public void onQueryUserNickNameByIM(@NonNull QueryUserNickNameByIMEventArgs args) {
        if (!YLog.isDebugDisabled()) {
            YLog.debug(this, "[onRequestUserNickNameByIM] uid=" + args.getUid() + " nickName=" + args.getNickName() + " nameCache=" + nameCache);
        }
        // Applies only to the current anchor and only to a non-empty name. The inner test passes
        // only when nameCache is empty or already equals the new name. For example, nameCache "A"
        // with IM name "B" is ignored, so a name from detail info takes precedence once set.
        if (args.getUid() == anchorUid && !StringUtil.isEmpty(args.getNickName())) {
            if (!(StringUtil.isEmpty(nameCache) || (!StringUtil.isEmpty(nameCache) && nameCache.equals(args.getNickName())))) {
                return;
            }
            nickNameText.setText(args.getNickName());
            nameCache = args.getNickName();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The follow flags are cleared on every start. With isFollowed just reset, the icon ends
        // up VISIBLE in both the logged-in and logged-out branches until the follow query answers.
        isFollowing = false;
        isFollowed = false;
        followIcon.setImageResource(R.drawable.bg_live_room_follow);
        if (LoginUtil.isUserLogin()) {
            followIcon.setVisibility(View.GONE);
            if (isFollowed) {
                followIcon.setVisibility(View.GONE);
            } else {
                followIcon.setVisibility(View.VISIBLE);
            }
        } else {
            followIcon.setVisibility(View.VISIBLE);
        }
        // Requests the IM nickname and the profile for anchorUid. The profile reply triggers the
        // follow-state query in onRequestProfile.
        CoreApiManager.getInstance().getApi(ProgramInfoApi.class).getAnchorNickNameByIM(anchorUid);
        ICoreManagerBase.getCore(IProfileCore.class).requestUserProfile(anchorUid);
        if (programInfoManager.isProgramInfoShown()) {
            // When the header is marked as shown, the nickname, online text and follow icon are
            // cleared until fresh replies fill them again.
            clearAnchorInfo();
        }
        // The refresher is removed before it is posted so that repeated starts never run two
        // chains. The 0 ms delay runs the first refresh on the next loop, and each run then
        // reposts itself after 2000 ms.
        getHandler().removeCallbacks(onlineNumsRefresher);
        getHandler().postDelayed(onlineNumsRefresher, 0);
        updateProgramInfoVisibility();
        // isStarted is set last; the subscribe and follow-query callbacks are ignored until this
        // point.
        isStarted = true;
    }

    /**
     * Keeps the last fetched count, so while subSid is 0 the previous value stays on screen.
     */
    private long onlineNums = 0;
    /**
     * Self-reposting every 2000 ms. The chain ends when onStart removes it before reposting or
     * when onDestroy clears all handler messages.
     */
    public Runnable onlineNumsRefresher = new Runnable() {
        @Override
        public void run() {
            refreshOnlineNums();
            getHandler().postDelayed(onlineNumsRefresher, 2000);
        }
    };

    private void refreshOnlineNums() {
        if (ICoreManagerBase.getChannelLinkCore() != null) {
            long subSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
            // With subSid 0 no fetch is made. A count of 0 or less then shows "...在线", and 350
            // shows "350 在线". The text is made VISIBLE on each run, which undoes the hiding done
            // by clearAnchorInfo.
            if (subSid > 0) {
                onlineNums = ICoreManagerBase.getChannelLinkCore().getOnlineNums(subSid);
            }
        }
        onlineNumsText.setVisibility(View.VISIBLE);
        if (onlineNums <= 0) {
            onlineNumsText.setText("...在线");
        } else {
            onlineNumsText.setText(onlineNums + " 在线");
        }
    }

    @CoreEvent(clientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        YLog.info(this, "onRequestProfile info=" + info);
        // For the current non-zero anchor, the profile is stored, the query is marked as requested
        // and the follow state is queried with a one-uid list. A profile whose uid is 0 hides the
        // follow icon instead.
        if (info != null && info.uid == anchorUid && anchorUid != 0) {
            entUserInfo = info;
            isFollowRequested = true;
            ArrayList<Long> uidList = new ArrayList<>();
            uidList.add(anchorUid);
            ICoreManagerBase.getCore(ISubscribeCore.class).queryBookAnchorBatch(LoginUtil.getLoginUid(), uidList);
        } else if (info != null && info.uid == 0) {
            followIcon.setVisibility(View.GONE);
        }
    }

    @CoreEvent(clientClass = IMediaClient.class)
    public void onVideoChanged() {
        YLog.info(this, "onVideoChanged");
        // Logged-out viewers in a channel get the default follow image, a visible icon and the
        // click listener; clicking it leads to the login prompt in followClickListener.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            if (!LoginUtil.isUserLogin() && followIcon != null) {
                followIcon.setImageResource(R.drawable.bg_live_room_follow);
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setOnClickListener(followClickListener);
            }
        }
    }

    /**
     * 订阅回调
     *
     * @param uid
     * @param success
     */
    @CoreEvent(clientClass = ISubscribeClient.class)
    public void onSubscribeResult(long uid, boolean success, String msg) {
        // Acts only while started, with official info present and a uid equal to the non-zero
        // anchorUid. isFollowing is set first so refreshFollowState takes its animated branch.
        YLog.info(this, "onSubscribeResult anchorUid=" + uid + ",success=" + success);
        if (isStarted && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) != null) {
            if (uid != anchorUid || anchorUid == 0) {
                return;
            }

            isFollowing = true;
            if (success) {
                // A success for an anchor already marked as followed changes no view state. The
                // toast and the notify popup appear only when the user clicked, but the
                // push-permission prompt and the subscribe broadcast run on every new follow.
                if (!isFollowed && checkActivityValid()) {
                    if (isFollowAction) {
                        toast(R.string.str_subscribe_succed);
                        SubscribedNotify.getInstance().show(getContext(), SubscribedNotify.TYPE.Subcribe);
                    }
                    isFollowed = true;
                    refreshFollowState();
                    // The push-permission prompt receives the nickname currently displayed, or an
                    // empty string if the view is gone.
                    SubscribedNotifyOpenPushPermissionManager.showPushPermission(this, anchorUid, nickNameText != null ? nickNameText.getText().toString() : "");
                    ICoreManagerBase.getCore(ISubscribeBroadcastCore.class).broadcastSubscribe(String.valueOf(anchorUid));
                }
            } else {
                // Failure toasts prefer the server message and fall back to a generic string.
                // They, and the refresh, happen only for a click by the user, while isFollowing is
                // cleared in every failure case.
                if (checkActivityValid() && isFollowAction) {
                    if (!StringUtil.isBlank(msg)) {
                        toast(msg);
                    } else {
                        toast(R.string.str_subscribe_failed);
                    }
                    //失败则刷新状态
                    refreshFollowState();
                }
                isFollowing = false;
            }
        // The source tag is COMPONENT_TAG for a click and empty otherwise. isFollowAction is then
        // cleared so the next result is treated as not user-driven unless the user clicks again.
        if (isFollowAction) {
            ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, COMPONENT_TAG, true, success);
        } else {
                ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, "", true, success);
        }
            isFollowAction = false;
            ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(anchorUid, true, success);
        }
    }

    @CoreEvent(clientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {
        YLog.info(this, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);
        // Acts only while started with official info. The uid is the querying user and must equal
        // the login uid. When the user is the anchor, the reply is ignored so an existing follow
        // state is not overwritten.
        if (isStarted && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) != null) {
        if (uid == 0 || uid != LoginUtil.getLoginUid() || friendList == null) {
            return;
        }
        //如果是自己查自己，不处理，不清空已关注的状态
        if (uid == anchorUid) {
            return;
        }
        Iterator<Map.Entry<Long, Boolean>> iterator = friendList.entrySet().iterator();
        // Only the first map entry is inspected; the query sent from onRequestProfile holds
        // exactly one uid.
        if (iterator.hasNext()) {
            Map.Entry<Long, Boolean> entry = iterator.next();
            //查找anchorUid
            if (entry.getKey() == anchorUid) {
                isFollowed = entry.getValue();
                // The icon is disabled before refreshFollowState runs. The notification tag
                // depends on whether onRequestProfile started this query, and the flag is then
                // cleared.
                followIcon.setEnabled(false);
                refreshFollowState();
                if (isFollowRequested) {
                    ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, COMPONENT_TAG, false, entry.getValue());
                } else {
                    ICoreManagerBase.notifyClients(IProgramInfoClient.class, "onFollowResult", anchorUid, "", false, entry.getValue());
                }
                isFollowRequested = false;
                ICoreManagerBase.getCore(AuthVManager.class).setProfileInfo(anchorUid, false, entry.getValue());
            }
        }
        }
    }

    /**
     * 取消订阅回调
     */
    @CoreEvent(clientClass = ISubscribeClient.class)
    public void onUnSubscribeResult(long uid, boolean success) {

        // Ignored unless started and the uid matches the non-zero anchorUid. A failed unsubscribe
        // leaves all state unchanged.
        if (!isStarted || uid != anchorUid || anchorUid == 0) {
            return;
        }
        YLog.info(this, "onUnSubscribeResult anchorUid:" + uid + ",success=" + success);

        if (success) {
            isFollowed = false;
            // Removing the real-love view also shows the follow icon again, subject to that
            // method's own channel and official-info checks.
            onRemoveRealLoveView();
            refreshFollowState();
        }

    }

    public void refreshFollowState() {
        if (!YLog.isDebugDisabled()) {
            YLog.debug(this, "[ProgramInfo] 更新关注状态 isFollowing=" + isFollowing + " isFollowed=" + isFollowed);
        }

        // The checks apply in this order: not started or no icon does nothing, hidden follow sets
        // GONE, and an invalid activity does nothing. The remaining three cases depend on the
        // isFollowing and isFollowed flags.
        if (!isStarted || followIcon == null) {
            return;
        }

        if (!followVisible) {
            followIcon.setVisibility(View.GONE);
            return;
        }

        if (!checkActivityValid()) {
            return;
        }
        // The animation is loaded once per call and captured by the delayed runnable below.
        final Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.replay_shoot_screen);
        if (isFollowing) {
            // Just followed with the icon visible: the pressed image is shown, then after 400 ms a
            // 300 ms scale animation runs and the icon is hidden when it ends. Just followed with
            // the icon hidden: the icon is shown with the pressed image. isFollowing without
            // isFollowed only clears the flag.
            if (isFollowed) {
                if (followIcon.getVisibility() == View.VISIBLE) {
                    followIcon.setImageResource(R.drawable.live_room_follow_pressed);
                    followIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The activity can be gone by the time the 400 ms delay ends; in that
                            // case the icon is hidden without animating.
                            if (checkActivityValid()) {
                                scaleAnimation.setDuration(300);
                                scaleAnimation.setFillAfter(false);
                                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // fillAfter false and clearAnimation make sure the icon
                                        // does not stay frozen in the animated end frame before it
                                        // is set to GONE.
                                        scaleAnimation.setFillAfter(false);
                                        followIcon.clearAnimation();
                                        if (followIcon.getVisibility() != View.GONE) {
                                            followIcon.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                followIcon.startAnimation(scaleAnimation);
                            } else {
                                scaleAnimation.setFillAfter(false);
                                followIcon.clearAnimation();
                                if (followIcon.getVisibility() != View.GONE) {
                                    followIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, 400);

                } else {
                    followIcon.setVisibility(View.VISIBLE);
                    followIcon.setImageResource(R.drawable.live_room_follow_pressed);
                }
            }
            isFollowing = false;
        } else if (!isFollowed) {
            // Not followed and nothing pending: after 300 ms the icon shows the default follow
            // image. The null check covers the field that onDestroy sets to null.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //状态检查
                    if (followIcon != null) {
                        followIcon.setVisibility(View.VISIBLE);
                        followIcon.setImageResource(R.drawable.bg_live_room_follow);
                    }
                }
            }, 300);
        } else {
            // Already followed with nothing pending: any running animation is stopped and the icon
            // is hidden after 300 ms.
            scaleAnimation.setFillAfter(false);
            followIcon.clearAnimation();
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //状态检查
                    if (followIcon != null && followIcon.getVisibility() != View.GONE) followIcon.setVisibility(View.GONE);
                }
            }, 300);
        }

    }

    @CoreEvent(clientClass = IProgramInfoClient.class)
    public void onAddRealLoveView(View view) {
        YLog.info(this, "onAddRealLoveView");
        // Requires hidden mode off, the user in a channel and official info present; otherwise the
        // supplied view is not adopted.
        if (isHidden) {
            return;
        }
        if (channelLinkCore != null && channelLinkCore.getChannelState() == ChannelState.In_Channel && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) != null) {
            if (view != null && realLoveLayout != null) {
                //把view放到自己的容器中
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (realLoveLayout != null) {
                    realLoveLayout.addView(view);
                    realLoveLayout.setVisibility(View.VISIBLE);
                }
                // The follow icon is hidden while the real-love view occupies the slot.
                if (followIcon != null) followIcon.setVisibility(View.GONE);
            }
        }

    }

    @CoreEvent(clientClass = IProgramInfoClient.class)
    public void onRemoveRealLoveView() {
        YLog.info(this, "onRemoveRealLoveView");
        // Uses the same gates as onAddRealLoveView. It empties and hides the slot, resets the
        // nickname padding and shows the follow icon again.
        if (isHidden) {
            return;
        }
        if (channelLinkCore == null || channelLinkCore.getChannelState() != ChannelState.In_Channel )
            return;
        if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null){
            return;
        }
        if (realLoveLayout != null) {
            realLoveLayout.removeAllViews();
            realLoveLayout.setVisibility(View.GONE);
        }
        if (nickNameText != null) {
            nickNameText.setPadding(0, 0, 0, 0);
        }
        if (followIcon != null) followIcon.setVisibility(View.VISIBLE);
    }

    @CoreEvent(clientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean showChatInputPanel) {
        // Only the inner block is toggled, not the root, so other parts of the header keep their
        // visibility while the chat input is open.
        if (channelLinkCore == null || channelLinkCore.getChannelState() != ChannelState.In_Channel )
            return;
        if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid) == null){
            return;
        }
        YLog.info(this, "onChatInputSwitch = " + showChatInputPanel);
        if (rootView != null) {
            if (showChatInputPanel) {
                rootView.findViewById(R.id.offical_program_info1).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.offical_program_info1).setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(clientClass = IMediaClient.class)
    public void onMediaVideoArrive(StreamInfo streamInfo, List<StreamInfo> streamInfos) {
        if (channelLinkCore == null)
            return;
        // In mic-queue mode a new non-zero top mic holder becomes the anchor, and its profile and
        // detail info are requested. Tags are not requested on this path, unlike in
        // refreshAnchorInfo.
        long topMicUid = channelLinkCore.getTopMicUid();
        if (isMicQueueMode()) {
            if (topMicUid != 0 && topMicUid != anchorUid) {
                anchorUid = topMicUid;
                ICoreManagerBase.getCore(IProfileCore.class).requestUserProfile(anchorUid);
                ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);
            }

        }
    }

    @CoreEvent(clientClass = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> topInfos) {
        YLog.info(this, "[onAudienceQueryTopMicInfo]");
        // The topInfos contents are not read; refreshAnchorInfo takes the top mic uid from the
        // channel core.
        if (!isMicQueueMode()) {
            YLog.info(this, "[onAudienceQueryTopMicInfo] is not MicQueue_Mode");
            return;
        }
        refreshAnchorInfo(topInfos, null);
        if (anchorUid != 0) {
            // 设置不允许显示主播信息
            setAnchorInfoEnabled(false);
        }
    }


    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> micQueue, long sid, long ssid, boolean isMicPeopleModify) {
        YLog.info(this, "[updateCurrentChannelMicQueue]");
        // Like onAudienceQueryTopMicInfo, the micQueue list is passed but not read; the anchor
        // comes from the core's top mic uid.
        if (!isMicQueueMode()) {
            YLog.info(this, "[onAudienceQueryTopMicInfo] is not MicQueue_Mode");
            return;
        }

        refreshAnchorInfo(null, micQueue);
        if (anchorUid != 0) {
            // 设置不允许显示主播信息
            setAnchorInfoEnabled(false);
        }
    }

    /**
     * 刷新主播信息
     *
     * @param topInfos
     * @param micQueue
     */
    private void refreshAnchorInfo(List<MicTopInfo> topInfos, List<Long> micQueue) {
        // If the top mic is empty, the anchor and its profile are cleared and the empty-queue
        // defaults apply. A changed uid is adopted and, with official info, its profile, detail
        // info and tags are requested. For example, anchorUid 100 with top mic 200 becomes 200 and
        // requests data, and a second call with 200 does nothing.
        long topMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
        YLog.info(this, "[refreshAnchorInfo] topMicUid=" + topMicUid + " mUid=" + anchorUid);
        if (topMicUid == 0) {
            anchorUid = 0;
            entUserInfo = null;
            resetMicModeInfo();// 清空主播信息
            return;
        }

        if (topMicUid != anchorUid) {
            // Logged-in users get the icon hidden until the follow query for the new anchor
            // answers; logged-out users see it at once with the click listener.
            if (LoginUtil.isUserLogin()) {
                followIcon.setVisibility(View.GONE);
            } else {
                followIcon.setVisibility(View.VISIBLE);
                followIcon.setOnClickListener(followClickListener);
            }

            anchorUid = topMicUid;
            //有运营信息, 才能下一步
            if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
                ICoreManagerBase.getCore(IProfileCore.class).requestUserProfile(anchorUid);
                ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(anchorUid, false);

                ICoreManagerBase.getCore(IAnchorTagCore.class).requestAnchorTags(anchorUid);

            }
        }
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo cInfo) {
        YLog.info(this, "[updateCurrentChannelInfo]");
        // Free and admin modes have no anchor: the channel name becomes the nickname, the follow
        // button is hidden and anchorUid is reset to 0. Every other state disables the icon, shows
        // follow and recomputes the anchor from the top mic.
        updateProgramInfoVisibility();
        IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
        if (core.getChannelState() == ChannelState.In_Channel
                && (getChannelMode() == ChannelInfo.ChannelMode.Free_Mode || getChannelMode() == ChannelInfo.ChannelMode.ADMIN_Mode)) {
            followIcon.setEnabled(true);// 设置可以关注
            setAnchorInfoEnabled(true);
            setFollowVisible(false);
            ICoreManagerBase.getCore(AuthVManager.class).setNickName(core.getChannelInfo().channelName);
            anchorUid = 0;
        } else {
            followIcon.setEnabled(false);// 关注不可用
            setAnchorInfoEnabled(false);
            setFollowVisible(true);
            refreshAnchorInfo(null, null);
        }
    }

    /* *
    * 队列模式无主播时 默认状态数据初始化
    * */
    public void resetMicModeInfo() {
        if (!YLog.isDebugDisabled()) {
            YLog.debug(this, "[initMicModeEmptyInfo]");
        }
        // nameCache is cleared so that the next name from either detail info or IM is accepted;
        // the placeholder nickname is set through AuthVManager.
        anchorUid = 0;// 清空主播
        ICoreManagerBase.getCore(AuthVManager.class).setNickName("主播暂时不在");
        nameCache = "";
        followIcon.setEnabled(true);// 设置可以关注
        anchorTagLayout.setVisibility(View.GONE);
    }

    private ChannelInfo.ChannelMode getChannelMode() {
        // A missing channel info or mode falls back to MicQueue_Mode, so isMicQueueMode is true in
        // a channel whose mode is unknown.
        IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
        if (core.getChannelInfo() != null && core.getChannelInfo().channelMode != null) {
            return core.getChannelInfo().channelMode;
        }
        return ChannelInfo.ChannelMode.MicQueue_Mode;// 目前根据模式走不同逻辑，兼容取不到mode的情况
    }

    private boolean isMicQueueMode() {
        return ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel
                && getChannelMode() == ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelProgress(long topId, long subId, int freeFlowSrc) {
        // While joining, the nickname shows the loading placeholder; nothing is written once the
        // activity is no longer valid.
        if (checkActivityValid()) {
            onSetNickName(activityContext.getString(R.string.str_default_loading_nick));
        }

    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelNoChannel(ChannelInfo channelInfo, CoreError error) {
        // Each of the three join-failure events clears the nickname, the online text and the
        // follow icon in the same way.
        clearAnchorInfo();
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelError(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onRequestJoinChannelTimeout(ChannelInfo channelInfo, CoreError error) {
        clearAnchorInfo();
    }

    private void clearAnchorInfo() {
        // The online text is hidden here, but the next run of the refresher makes it visible again
        // with a fresh count.
        if (nickNameText != null) {
            nickNameText.setText("");
            onlineNumsText.setVisibility(View.GONE);
        }
        if (onlineNumsText != null) {
            onlineNumsText.setText("");
        }
        if (followIcon != null) {
            followIcon.setVisibility(View.GONE);
        }
    }

    @CoreEvent(clientClass = IProgramInfoClient.class)
    public void onSetNickName(String nickName) {
        // A null or empty name is ignored so it cannot blank the label. nameCache is not updated
        // here.
        if (nickNameText != null && !StringUtil.isEmpty(nickName)) {
            nickNameText.setText(nickName);
        }
    }


    /**
     * 离开频道 如切换频道，或推出整个房间 初始化数据
     */
    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        YLog.info(this, "leaveChannel init data");
        // The anchor, the caches and the online count are reset on every leave. View writes happen
        // only while the activity is valid, while the follow flags and the ad image are reset in
        // any case.
        anchorUid = 0;
        iconUrlCache = "";
        nameCache = "";
        onlineNums = 0;
        if (onlineNumsText != null) {
            onlineNumsText.setText("...在线");
        }
        try {
            if (checkActivityValid()) {
                isFollowing = false;
                isFollowed = false;
                followIcon.setImageResource(R.drawable.bg_live_room_follow);
                followIcon.setVisibility(View.GONE);
                if (contributionText != null) {
                    contributionText.setText("");
                }
                if (realLoveLayout != null) {
                    realLoveLayout.removeAllViews();
                }
            }
            isFollowRequested = false;
            isFollowing = false;
            isFollowed = false;
            if (adImage != null) {
                adImage.setImageResource(R.drawable.official_live_room_default_logo);
            }
            // Clears the icon held in IChannelInfoOfficialCore. Any exception during the reset is
            // logged so that leaving a channel cannot crash the screen.
            ICoreManagerBase.getCore(IChannelInfoOfficialCore.class).setIcon(null);
        } catch (Exception e) {
            Log.e("OfficialProgramInfoCpnt", "Empty Catch on leaveCurrentChannel", e);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Becoming visible, or hidden, refreshes the profile of a known anchor, which through
        // onRequestProfile also re-queries the follow state.
        if (anchorUid > 0) {
            ICoreManagerBase.getCore(IProfileCore.class).requestUserProfile(anchorUid);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getHandler() != null) {
            // Cancels a pending follow tip. isStarted is cleared so that follow results arriving
            // while stopped do not touch the icon.
            getHandler().removeCallbacks(followTipsRunnable);
        }
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFollowing = false;
        isFollowed = false;

        if (programInfoManager != null) {
            // Clears the shown flag in the shared core, then drops the view references and
            // listeners.
            programInfoManager.setProgramInfoShown(false);
            programInfoManager = null;
        }

        channelLinkCore = null;
        activityContext = null;
        contributionText = null;
        programInfoText = null;
        contributionListener = null;
        isFollowed = false;
        isFollowing = false;
        rootView = null;
        followClickListener = null;
        programInfoLayout = null;
        adImage = null;
        followIcon = null;
        realLoveLayout = null;

        onlineNumsText = null;
        if (prevAnimManager != null) {
            prevAnimManager.onDestroy();
            prevAnimManager = null;
        }
        dismissFollowTips();
        Handler handler = getHandler();
        // removeCallbacksAndMessages(null) cancels everything posted to this handler, including
        // the online refresher and the delayed follow updates. dismissTipsRunnable is then set to
        // null, and showFollowTips checks for that.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(followTipsRunnable);
            handler.removeCallbacks(dismissTipsRunnable);
            dismissTipsRunnable = null;
        }

        // The core is looked up again because programInfoManager was already set to null above.
        ICoreManagerBase.getCore(AuthVManager.class).clearCallbacks();
    }

    public View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Offline shows a network toast. A logged-out user gets the login dialog, falling back
            // to a toast if that fails. A logged-in user subscribes only when nothing is in
            // flight, the anchor is not followed and its profile is loaded. The click statistic is
            // reported whenever the network is available.
            if (isNetworkAvailable()) {
                if (!isLogined() && checkActivityValid()) {
                    try {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                    } catch (Exception e) {
                        Log.e("OfficialProgramInfoCpnt", "Empty Catch on onClick", e);
                        toast("登录后才能使用该功能");
                    }
                } else {
                    if (!isFollowing && !isFollowed && LoginUtil.isUserLogin() && entUserInfo != null) {
                        // isFollowAction marks the result as user-driven, which enables the result
                        // toasts and tags the notification. isFollowing is set after subscribe,
                        // and the refresh is posted 500 ms later.
                        isFollowAction = true;
                        ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(anchorUid);
                        isFollowing = true;
                        followIcon.postDelayed(followDelayRunnable, 500);
                    }
                }
                //频道顶部关注按钮的点击
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .reportClick(LoginUtil.getLoginUid(), "51001", "0002");
            } else {
                toast("网络不给力");
            }
        }
    };


    /**
     * Runs 500 ms after a follow click. If the result has not arrived (isFollowing set, isFollowed
     * not), it only clears isFollowing. If onSubscribeResult already succeeded, it takes the
     * followed branch and hides the icon.
     */
    Runnable followDelayRunnable = new Runnable() {

        @Override
        public void run() {
            refreshFollowState();
        }
    };

    private NoRepeatClickListener nickNameClickListener = new NoRepeatClickListener() {
        @Override
        public void onNoRepeatClick(View v) {
            // Only the nickname view opens a popup. A profile with userType 1 opens the anchor
            // card with iconUrlCache; any other type opens the personal info popup for anchorUid.
            // Without a usable profile the label shows the absent-anchor text and nameCache is
            // cleared.
            if (v == nickNameText) {
                YLog.info(this, "[onClick] ProgramInfoClickable=" + anchorInfoEnabled
                        + " mEntUserInfo=" + entUserInfo);
                if (anchorInfoEnabled) {
                    if (checkActivityValid() && entUserInfo != null && entUserInfo.uid != 0) {
                        try {
                            if (entUserInfo.userType == 1) {
                                if (getContext() != null && getContext().getResources() != null) {
                                    AnchorInfoCardPopupComponent component = AnchorInfoCardPopupComponent.newInstanceTreasureLove(entUserInfo.uid, iconUrlCache, false, true);
                                    component.show(getChildFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                                }
                            } else {
                                PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceTreasureLove(anchorUid, true);
                                if (component != null) {
                                    component.show(getChildFragmentManager(), "Personal_Info_Popup_-Fragment");
                                }
                            }
                        } catch (Throwable e) {
                            Log.e("OfficialProgramInfoCpnt", "Empty Catch on onNoRepeatClick", e);
                        }
                    } else if (nickNameText != null) {
                        nickNameText.setText("主播暂时不在");
                        nameCache = "";
                    }
                }
            }
            //主播信息顶部昵称的点击
            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportClick(LoginUtil.getLoginUid(), "51001", "0001");
        }
    };

    /**
     * Set by onRequestProfile and read by onQueryBookAnchorBatchResult to choose the notification
     * tag; cleared after each batch result and on leaving the channel.
     */
    private boolean isFollowRequested = false;//是否请求了关注

    /**
     * Set only by the follow click and cleared after each subscribe result; it decides whether
     * toasts appear and which tag the result notification carries.
     */
    private boolean isFollowAction = false;//是用户点击去关注的，不是频道回来的

    private FollowTipPopup followTipsPopup;

    /**
     * The tip is shown only when a top mic holder exists, is not the logged-in user, the touch
     * core exists and is not dismissed, the activity is valid, the root is visible and the anchor
     * is neither being followed nor already followed.
     */
    private Runnable followTipsRunnable = new Runnable() {
        @Override
        public void run() {
            long topMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            long loginUid = LoginUtil.getLoginUid();
            if (topMicUid <= 0 || topMicUid == loginUid || ICoreManagerBase.getCore(ITouchCore.class) == null || ICoreManagerBase.getCore(ITouchCore.class).isDimissed()
                    || !checkActivityValid() || rootView == null || rootView.getVisibility() != View.VISIBLE || isFollowing || isFollowed) {
                return;
            } else {
                showFollowTips(getContext().getResources().getString(R.string.str_follow_tips));
            }
        }
    };

    private Runnable dismissTipsRunnable = new Runnable() {
        @Override
        public void run() {
            dismissFollowTips();
        }
    };

    private void showFollowTips(String tips) {
        // An empty tip or an invalid activity does nothing. Otherwise a visible tip is replaced,
        // the pending dismiss is cancelled, the new tip is anchored under the follow icon and it
        // is dismissed after 3000 ms.
        if (StringUtils.isEmpty(tips) || !checkActivityValid()) {
            return;
        }
        //移除上次的
        if (followTipsPopup != null && followTipsPopup.isShowing()) {
            followTipsPopup.dismiss();
            followTipsPopup = null;
        }
        //消除移除的消失事件
        if (dismissTipsRunnable != null) {
            getHandler().removeCallbacks(dismissTipsRunnable);
        }
        //显示
        if (followIcon != null) {
            followTipsPopup = new FollowTipPopup(getActivity(), tips);
            followTipsPopup.setTipText(tips);
            followTipsPopup.showAsDropDown(followIcon);
        }
        //3秒后消失
        if (dismissTipsRunnable != null) getHandler().postDelayed(dismissTipsRunnable, 3000);
    }

    private void dismissFollowTips() {
        // Safe to call repeatedly: the popup is dismissed only if showing, and the reference is
        // always dropped.
        if (followTipsPopup != null) {
            if (followTipsPopup.isShowing()) {
                followTipsPopup.dismiss();
            }
            followTipsPopup = null;
        }
    }

    // 有运营信息时，一分钟后提示关注
    private void scheduleFollowTips() {
        if (ICoreManagerBase.getCore(IChannelOfficialInfoCore.class) != null
                && ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)
                && getHandler() != null) {
            // Removing before posting means rejoining restarts the 60000 ms countdown instead of
            // stacking several tips.
            getHandler().removeCallbacks(followTipsRunnable);
            getHandler().postDelayed(followTipsRunnable, 60000);
        }
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // The same id rule as in initViews applies here: topASid if non-zero, else topSid. This
        // keeps the copied value in step with the joined channel.
        if (channelIdText != null && channelInfo != null) {
            channelIdValue = channelInfo.topASid == 0 ? channelInfo.topSid : channelInfo.topASid;
            channelIdText.setText(channelIdValue + "");
            channelIdText.setVisibility(View.VISIBLE);
            liveroomIdIcon.setVisibility(View.VISIBLE);
            channelIdLayout.setVisibility(View.VISIBLE);

        }

        scheduleFollowTips();
    }


    @CoreEvent(clientClass = IAnchorTagClient.class)
    public void onAnchorLiveLabelResponse(long anchor, AnchorTagInfo anchorTagInfo) {
        // The tags are matched against the core's current top mic uid rather than anchorUid, so a
        // reply for an anchor who has left the top mic hides the tag row.
        long currentId = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
        if (!ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid)) {
            return;
        }
        if (isHidden) {
            return;
        }
        if (!YLog.isErrorDisabled()) {
            YLog.error(COMPONENT_TAG, "onAnchorLiveLabelResponse official uid =" + anchor + "  currentId = " + currentId );
        }
        // At least two tags are required, and only the first two are shown. For example, three
        // tags show the first two, while one tag hides the row. Each text is also stored as the
        // view tag, which onClick reads. An exposure event is reported for each shown tag.
        if (anchor == currentId && anchorTagInfo.tags.size() > 1) {
            anchorTagLayout.setVisibility(View.VISIBLE);
            anchorTagLeft.setText(anchorTagInfo.tags.get(0));
            anchorTagLeft.setTag(anchorTagInfo.tags.get(0));
            anchorTagRight.setText(anchorTagInfo.tags.get(1));
            anchorTagRight.setTag(anchorTagInfo.tags.get(1));

            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportTagClick(LoginUtil.getLoginUid(), "51024", "0001", Uri.encode(anchorTagInfo.tags.get(0)));

            CoreFactory.getCore(IHiidoStatisticCore.class)
                    .reportTagClick(LoginUtil.getLoginUid(), "51024", "0001", Uri.encode(anchorTagInfo.tags.get(1)));
        } else {
            anchorTagLayout.setVisibility(View.GONE);
        }
    }

    @CoreEvent(clientClass = IAdvertisementClient.class)
    public void updateAd(Advertisement advertisement) {
        YLog.info(this, "updateAd ad=" + advertisement);
        loadAdImage(advertisement);
    }

    private void loadAdImage(Advertisement advertisement) {
        if (advertisement == null || ICoreManagerBase.getCore(IChannelOfficialInfoCore.class).getOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid) == null) {
            return;
        }
        // The default logo serves both as placeholder and as error image, and the image is
        // center-cropped into adImage.
        Glide.with(getActivity()).load(advertisement.adIcon).centerCrop().error(R.drawable.official_live_room_default_logo).
                placeholder(R.drawable.official_live_room_default_logo).into(adImage);

    }

}

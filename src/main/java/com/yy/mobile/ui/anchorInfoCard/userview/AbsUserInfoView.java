/*
 * Builds the header of a user or anchor info card and keeps it in step with replies from the app's
 * core services. The constructor registers the view with ICoreManagerBase and inflates the layout
 * that a subclass supplies. bindUser stores the uid and sends requests for profile, noble,
 * channel, auth, detail and cavalier data. Most @CoreEvent callbacks act only when their uid
 * matches userId, then update the name, avatar, signature, fans count, room number, noble icon,
 * true-love medal and speak-forbid icon. Subclasses react through the empty hook methods, and
 * release must be called to undo the registration.
 */
package com.yy.mobile.ui.anchorInfoCard.userview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.anchorInfoCard.LevelIconUtil;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.widget.MarqueeLayout;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.ylink.bridge.coreapi.ProgramInfoApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.IAuthVCore;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.channel.heart.ChannelHeartCore2;
import com.garvato.core.im.IImCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveLinkClient;
import com.garvato.core.noble.INNobleClient;
import com.garvato.core.noble.NobleInfo;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.event.NobleEvent;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * UserInfoView 基类View。<br/>
 * 功能点：<br/>
 * 1，显示主播的头像<br/>
 * 2，显示主播的昵称<br/>
 * 3，贵族等级显示<br/>
 * 4，等级显示<br/>
 */
public abstract class AbsUserInfoView extends View implements UserInfoView2 {

    /**
     * Static, so every instance shares it; each initViews call overwrites key1 with the current
     * channel's topSid.
     */
    public static final Property statProperty = new Property();

    /**
     * Used to resolve string resources and as the context for opening the profile screen.
     */
    protected Context context;

    protected CircleImageView headImage;

    protected LinearLayout addIconLayout;

    protected RecycleImageView speakForbidIcon;
    /**
     * 直播官方标志
     */
    protected RecycleImageView officialIcon;

    /**
     * Stays null when inflation in the constructor throws, and getRootView then returns null.
     */
    protected View rootLayout = null;

    /**
     * Groups the noble, level and medal views with the last noble level and type that
     * refreshNobleInfo stored.
     */
    protected CardViews cardViews = new CardViews();
    /**
     * 昵称
     */
    protected MarqueeTextView nameText;
    /**
     * 动态
     */
    protected TextView dynamicText;

    /**
     * 直播间号
     */
    protected TextView liveRoomIdText;

    /**
     * 所属公会名称
     */
    protected TextView guildText;

    /**
     * 主播粉丝数
     */
    protected TextView fansNumText;
    /**
     * 主播粉丝数
     */
    protected int fansNum;
    protected RecycleImageView extraIcon1;
    protected RecycleImageView extraIcon2;
    protected RecycleImageView badgeIcon;
    /**
     * 是否有效爱情徽章
     */
    protected boolean trueLoveEnabled = false;

    protected RecycleImageView nobleChangeIcon = null;

    protected IChannelLinkCore channelLinkCore;
    /**
     * 用户ID
     */
    public long userId = 0;

    /**
     * Updated by bindUser only when the uid is nonzero.
     */
    public String iconUrl = "";

    /**
     * Holds the last detail reply accepted by onRequestDetailUserInfo for the bound uid, and is
     * passed to onUserInfoUpdated.
     */
    protected UserInfo userInfo;

    protected MarqueeLayout marqueeLayout;

    /**
     * Comes either from the IProfileCore cache in bindUser or from onRequestProfile, and stays
     * null until one of them supplies it; setAnchorLevel reads it without a null check.
     */
    protected EntUserInfo entUserInfo;

    /**
     * The constructor sets an empty HashMap after inflation; setExtendData then swaps in the
     * caller's map reference as given.
     */
    protected Map<String, String> extendData;

    /** The header's layout, inflated when the view is made. */
    public abstract int getLayoutResource();

    /** Shows the lines the card type takes from extendData. */
    public abstract void updateExtraInfo();

    @Override
    public void setExtendData(Map<String, String> extendData) {
        this.extendData = extendData;
    }

    /**
     * When not in mobile live, the default handler reports a statistics event and opens the
     * profile with its last flag false; in mobile live it opens it with true and reports nothing.
     * userType falls back to 0 while entUserInfo is null.
     */
    private OnClickListener headClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            if (!mobileLiveCore.isInMobileLive()) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51001", "0044");
                // Both the manager instance and ProgramInfoApi must exist, otherwise the click
                // does nothing.
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                    CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showProfileActivity(context, userId, entUserInfo == null ? 0 : entUserInfo.userType, false);
                }
            } else {
                if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(ProgramInfoApi.class) != null) {
                    CoreApiManager.getInstance().getApi(ProgramInfoApi.class).showProfileActivity(context, userId, entUserInfo == null ? 0 : entUserInfo.userType, true);
                }
            }
        }
    };

    /**
     * A null listener keeps the current one but still reattaches it; a non-null one also replaces
     * the listener used from then on.
     */
    public void setOnClickHeadIconListener(OnClickListener headClickListener) {
        if (headClickListener != null) {
            this.headClickListener = headClickListener;
        }
        if (headImage != null) {
            headImage.setOnClickListener(this.headClickListener);
        }
    }

    /**
     * While true, the next noble reply for userId only calls onNobleRefreshed and skips the
     * true-love request, the NobleEvent and the icon update.
     */
    protected boolean pendingNobleRefresh = false;

    /**
     * getLayoutResource is called while the superclass constructor is still running, before
     * subclass field initializers run, so an override must not depend on subclass instance fields.
     */
    public AbsUserInfoView(Context context) {
        super(context);
        // Paired with removeClient in release.
        ICoreManagerBase.addClient(this);
        this.context = context;
        // Any Throwable from inflation or view lookup is logged and swallowed, leaving the view
        // fields that were not yet assigned null.
        try {
            rootLayout = LayoutInflater.from(context).inflate(getLayoutResource(), null);
            initViews(rootLayout);
        } catch (Throwable e) {
            Logger2.error(this, " throwable:" + e);
        }
        extendData = new HashMap<>();
    }

    /**
     * Other methods null-check nameText, liveRoomIdText, fansNumText, speakForbidIcon and
     * addIconLayout, but expect headImage, dynamicText, officialIcon and the CardViews views to be
     * found.
     */
    private void initViews(View root) {
        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
        headImage = (CircleImageView) root.findViewById(R.id.head);
        nameText = (MarqueeTextView) root.findViewById(R.id.nameTxt);
        speakForbidIcon = (RecycleImageView) root.findViewById(R.id.speakForbidIv);
        officialIcon = (RecycleImageView) root.findViewById(R.id.offical_icon);
        nobleChangeIcon = (RecycleImageView) root.findViewById(R.id.nobleIv_anchorCardChange);
        cardViews.medalImage = (RecycleImageView) root.findViewById(R.id.medal_image);
        cardViews.nobleLayout = root.findViewById(R.id.noble_layout);
        cardViews.headerNobleIcon = (RecycleImageView) root.findViewById(R.id.header_noble_icon);
        cardViews.zhuboLevelIcon = (RecycleImageView) root.findViewById(R.id.zhubo_lv);

        // Cached so that onRequestUserChatCtrl can compare reply ids with the current channel.
        this.channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        dynamicText = (TextView) root.findViewById(R.id.anchor_dynamic_tv);
        liveRoomIdText = (TextView) root.findViewById(R.id.live_room_id_text);
        guildText = (TextView) root.findViewById(R.id.user_info_guild);
        fansNumText = (TextView) root.findViewById(R.id.user_info_fansNum);
        // The default listener goes on here; setOnClickHeadIconListener can replace it later.
        headImage.setOnClickListener(headClickListener);

        marqueeLayout = (MarqueeLayout) root.findViewById(R.id.layout_marquee);
        addIconLayout = (LinearLayout) root.findViewById(R.id.usf_new_add_icon);
    }


    @Override
    public void refreshSpeakForbidIcon() {
        // userId is autoboxed to Long for the contains check against the channel's key list.
        if (ICoreManagerBase.getChannelLinkCore().getKeyList().contains(userId)) {
            speakForbidIcon.setVisibility(View.VISIBLE);
        } else {
            speakForbidIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindUser(long uid, String iconUrl) {
        // A uid of 0 is stored but skips all the work below, so the card keeps its previous views.
        userId = uid;
        if (userId != 0) {
            // Only positive uids are checked; the icon shows when not in special mode and isFriend
            // is true.
            if (userId > 0 && ICoreManagerBase.getCore(IImCore.class) != null) {
                boolean official = !UiUtils.isSpecialMode() && ICoreManagerBase.getCore(IImCore.class).isFriend(userId);
                officialIcon.setVisibility(official ? View.VISIBLE : View.GONE);
            }

            refreshSpeakForbidIcon();
            this.iconUrl = iconUrl;
            // The avatar loads now from the given URL, and onRequestDetailUserInfo reloads it once
            // detail data arrives.
            ImageLoader.loadImage(iconUrl, headImage, ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
            ICoreManagerBase.getChannelCore().setCurrentUid(uid, false);
            entUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getProfile(userId);
            if (entUserInfo == null) {// 第一次进入不显示用户等级标志
                ICoreManagerBase.getCore(IProfileCore.class).requestProfile(userId);
            } else {
                // With a cached profile the room number, fans request and level icon are done at
                // once; otherwise onRequestProfile does the same work when the reply arrives.
                refreshEntUserInfo();
                requestFollowInfo(entUserInfo.userType == 1);
                setAnchorLevel(entUserInfo.anthorLv);
            }
            ICoreManagerBase.getCore(NobleCore3.class).requestNobleInfo(userId);

            ICoreManagerBase.getCore(ChannelHeartCore2.class).requestHeartInfo(userId);
            // Uses whatever noble info NobleCore2 already holds, so the card shows a noble state
            // before the reply to the request sent just above arrives.
            refreshNobleInfo(true);

            ICoreManagerBase.getChannelLinkCore().setCurrentUid(userId);
            ICoreManagerBase.getCore(IMobileLiveCore.class).requestChannelInfo(userId);
            ICoreManagerBase.getCore(IAuthVCore.class).requestAuthV(userId, null);
            ICoreManagerBase.getUserCore().requestDetailUserInfo(userId, false);
            ICoreManagerBase.getCore(CavalierCore.class).queryCavalierOtherInfo(userId);
        }
    }

    /**
     * The icon comes from entUserInfo.anthorLv, so entUserInfo must be non-null; a level of 0 or
     * less hides the icon.
     */
    @Override
    public void setAnchorLevel(int level) {//主播等级的刷新在这里
        if(entUserInfo.anthorLv > 0){
            cardViews.zhuboLevelIcon.setImageResource(LevelIconUtil.getEaLevelIcon(entUserInfo.anthorLv));
            cardViews.zhuboLevelIcon.setVisibility(View.VISIBLE);
        }else {
            cardViews.zhuboLevelIcon.setVisibility(GONE);
        }
    }

    /**
     * Shows an anchor's live room number: the first of roomId, roomIdLong, topId and subId that is
     * set.
     */
    private void refreshEntUserInfo() {
        if (liveRoomIdText == null || entUserInfo == null || entUserInfo.userType != 1) {
            return;
        }
        // Example: roomId 0, roomIdLong 0, topId 5001 gives 5001; when all four are 0 the result
        // is 0.
        long roomId = entUserInfo.roomId > 0 ? entUserInfo.roomId : entUserInfo.roomIdLong > 0 ? entUserInfo.roomIdLong
                : entUserInfo.topId > 0 ? entUserInfo.topId : entUserInfo.subId;
        // When no id is positive the text and its visibility are left as they were.
        if (roomId > 0) {
            liveRoomIdText.setText(context.getString(R.string.channel_id, String.valueOf(roomId)));
            liveRoomIdText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * userType 1 asks IProfileCore for the fans count, and any other type asks IArtistCore.
     */
    protected void requestFollowInfo(boolean isAnchor) {
        Logger2.info(this, "requestFollowInfo" + " isAnchor:" + isAnchor + ", mUid:" + userId);
        if (isAnchor) {
            ICoreManagerBase.getCore(IProfileCore.class).requestProfileFans(userId);
        } else {
            ICoreManagerBase.getCore(IArtistCore.class).queryUserFansNum(userId);
        }
    }

    @Override
    public String getNikeName() {
        // Returns the displayed name, or "" when the view is missing or its text is empty.
        return (nameText != null && !StringUtils.isEmpty(nameText.getText())) ? nameText.getText().toString() : "";
    }

    /**
     * 更新主播相关信息
     */
    @CoreEvent(value = IProfileClient.class)
    public void onRequestProfile(EntUserInfo anchorinfo) {
        // Replies for another uid, or null replies, are ignored.
        if (anchorinfo != null && anchorinfo.uid == userId) {
            entUserInfo = anchorinfo;
            requestFollowInfo(anchorinfo.userType == 1);
            refreshEntUserInfo();
            if (cardViews.zhuboLevelIcon != null) {
                setAnchorLevel(entUserInfo.anthorLv);
            }

            // Only an anchor who is live loses the startask icon; nothing shows it again here.
            if (anchorinfo.isLiving == 1 && entUserInfo.userType == 1) {
                // 直播中的主播隐藏 startask 图标
                if (rootLayout != null) {
                    rootLayout.findViewById(R.id.startask_icon_rl).setVisibility(View.GONE);
                }
            }

        }
    }

    @CoreEvent(value = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean onlyReadDB, CoreError error) {
        if (userId == uid && info != null) {
            // The plugin property defaults to true and is cast to Boolean.
            boolean isReserve = (Boolean) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey
                    .UserInfoCardUseReserve.getKey(), true);
            userInfo = info;
            if (nameText != null) {
                if (isReserve) {
                    // Example: reserve1 empty and nickName "A" shows "A"; reserve1 "B" shows "B"
                    // whatever nickName is.
                    nameText.setText(StringUtil.isNullOrEmpty(info.reserve1) ? info.nickName : info.reserve1);
                } else {
                    nameText.setText(StringUtil.isNullOrEmpty(info.nickName) ? "" : info.nickName);
                }
            }

            // iconUrl is used only when the 100x100 URL is empty and iconIndex is 0; in every
            // other case iconUrl_100_100 is passed on.
            if (info.iconUrl_100_100.equals("") && info.iconIndex == 0) {
                FaceHelperFactory.loadFace(info.iconUrl, info.iconIndex,
                        FaceHelperFactory.FaceType.FriendFace, headImage,
                        ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
            } else {
                FaceHelperFactory.loadFace(info.iconUrl_100_100, info.iconIndex,
                        FaceHelperFactory.FaceType.FriendFace, headImage,
                        ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
            }


            // A null or empty signature shows a fixed placeholder text.
            if (info.signature == null || info.signature.equals("")) {
                dynamicText.setText("\u8fd9\u5bb6\u4f19\u5f88\u61d2\uff0c\u4ec0\u4e48\u4e5f\u6ca1\u7559\u4e0b\u6765\uff01");
            } else {
                dynamicText.setText(info.signature);
            }
            // Called after userInfo and the views are updated, so subclasses see the new state.
            onUserInfoUpdated(userInfo);
        }
    }

    public void onUserInfoUpdated(UserInfo info) {
    }

    @Override
    public View getRootView() {
        return rootLayout;
    }

    /**
     * An inner, non-static class; level stays -1 until refreshNobleInfo first runs.
     */
    public class CardViews {
        /**
         * 贵族等级组件
         */
        public View nobleLayout;
        /**
         * 贵族图标
         */
        public RecycleImageView headerNobleIcon;
        /**
         * 等级显示
         */
        public RecycleImageView zhuboLevelIcon;
        /**
         * 爱情徽章
         */
        public RecycleImageView medalImage;
        /**
         * 贵族等级
         */
        public int level = -1;
        /**
         * 贵族类型
         */
        public int nobleType = 0;
    }

    /**
     * With no cached NobleInfo, level and type are 0 but cardViews.nobleType keeps its old value;
     * onNobleTypeChanged is still called with 0.
     */
    private void refreshNobleInfo(boolean infoChanged) {
        NobleInfo info = ICoreManagerBase.getCore(NobleCore2.class).getNobleInfo(userId);
        int level = 0;
        int type = 0;
        if (info != null) {
            level = info.level;
            type = info.actNobleType;
            cardViews.nobleType = type;
        }
        // The true-love request goes out only when enableTrueLove was called earlier and a user is
        // logged in.
        if (trueLoveEnabled && CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
            // 获取爱情徽章信息
            ICoreManagerBase.getCore(ITrueLoveCore.class).requestTrueLove(userId);
        }
        // Written on every call, so a missing NobleInfo resets the stored level to 0.
        cardViews.level = level;
        onNobleTypeChanged(type);
    }

    @Override
    public void onNobleTypeChanged(int type) {
    }

    @CoreEvent(value = INNobleClient.class)
    public void onNobleV2TypeRsp(long uid, int level, int type, Map<String, String> extendInfo) {
        // Replies for other uids are dropped before pendingNobleRefresh is checked, so only a
        // reply for userId clears the flag.
        if (uid != userId) {
            return;
        }
        if (pendingNobleRefresh) {
            pendingNobleRefresh = false;
            onNobleRefreshed();
        } else {
            if (trueLoveEnabled && CoreApiManager.getInstance().getApi(LoginApi.class) != null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                // 获取爱情徽章信息
                ICoreManagerBase.getCore(ITrueLoveCore.class).requestTrueLove(userId);
            }
            // Posted for each handled reply, including level 0.
            EventBus.getDefault().post(new NobleEvent<>(level));

            // Levels 1 to 999 and above 1000 load the knight icon; 0, negatives and exactly 1000
            // make the view INVISIBLE, which keeps its layout space.
            if (level > 0 && level < 1000) {
                cardViews.headerNobleIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(KnightIconHelper.getKnightIcon(type, level), cardViews.headerNobleIcon, ImageOptions.getDefaultOptions());
            }else if (level > 1000) {
                cardViews.headerNobleIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(KnightIconHelper.getKnightIcon(type, level), cardViews.headerNobleIcon, ImageOptions.getDefaultOptions());
            } else {
                cardViews.headerNobleIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onNobleRefreshed() {
    }

    @Override
    public void setFollowEnabled(boolean enabled) {
    }

    @Override
    public void setNobleEnabled(boolean enable) {
    }

    /**
     * Overrides what setAnchorLevel chose, until setAnchorLevel runs again.
     */
    @Override
    public void setZhuboLevelVisible(boolean visible) {
        if (visible) {
            cardViews.zhuboLevelIcon.setVisibility(View.VISIBLE);
        } else {
            cardViews.zhuboLevelIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        // Undoes the constructor's addClient and stops the marquee.
        ICoreManagerBase.removeClient(this);
        if (marqueeLayout != null) {
            marqueeLayout.stopMarquee();
        }
    }

    @CoreEvent(value = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        // Set only when the logged-in uid is the bound userId, and consumed by the next
        // onNobleV2TypeRsp for it.
        if (uid == userId) {
            pendingNobleRefresh = true;
        }
        // Sent for every login, whether or not uid is the bound user; the requesting uid is the
        // logged-in one and 3 is passed through as given.
        List<Uint32> uids = new ArrayList<>();
        uids.add(new Uint32(uid));
        ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfoByUids(LoginUtil.getUid(), uids, 3);
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onRequestUserChatCtrl(long topSid, long showSid, long kid, boolean disableMsgCtrl, boolean disableVoiceCtrl) {
        if (!Logger2.isEnabled()) {
            Logger2.debug(this, "onRequestUserChatCtrl [disableText=" + disableMsgCtrl + ", disableVoice=" + disableVoiceCtrl + "]");
        }
        // Requires topSid and showSid to match the current channel's topSid and subSid and kid to
        // equal userId; only disableMsgCtrl drives the icon, while disableVoiceCtrl is only
        // logged.
        if (topSid == channelLinkCore.getChannelInfo().topSid && showSid == channelLinkCore.getChannelInfo().subSid && kid == userId && speakForbidIcon != null) {
            if (disableMsgCtrl) {
                speakForbidIcon.setVisibility(View.VISIBLE);
            } else {
                speakForbidIcon.setVisibility(View.GONE);
            }
        }
    }
    /**
     * @param sortType 0：置前，其他：按 tag 追加
     */
    public void addUserInfoView(View view, int sortType, String tag) {
        if (!Logger2.isEnabled()) {
            Logger2.debug(this, "[addUserInfoView],view==" + view);
        }
        // A null view or a missing icon layout makes the call do nothing.
        if (view != null && addIconLayout != null) {
            view.setTag(tag);
            // Detaching first is needed because Android rejects adding a view that still has a
            // parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Padding values are raw pixels, not dp.
            view.setPadding(5, 0, 5, 0);
            // Sort type 0 inserts at the front with no tag check, so it can add a second view with
            // the same tag.
            if (sortType == 0) {
                addIconLayout.addView(view, 0);
            } else {
               addViewByTag(tag ,view);
            }
            addIconLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 布局为空时直接添加图标，否则在 view 的 tag 与 tag 不同时追加
     */
    private void addViewByTag(String tag, View view) {
        // Example: children tagged "a" and "b"; tag "b" is not added, tag "c" is appended. A null
        // tag never matches, so it is always appended.
        int cCount = addIconLayout.getChildCount();
        if (cCount == 0) {
            addIconLayout.addView(view);
        } else {
            boolean found = false;
            for (int i = 0; i < cCount; i++) {
                if (tag != null && tag.equals(addIconLayout.getChildAt(i).getTag())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                addIconLayout.addView(view);
            }
        }
    }

    @Override
    public void setShowFans(boolean show) {
        if (fansNumText != null) {
            fansNumText.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    public void increaseFansNum() {
        // Each change goes through setFansNumText, which clamps at 0.
        fansNum++;
        setFansNumText(fansNum);
    }

    @Override
    public void decreaseFansNum() {
        fansNum--;
        setFansNumText(fansNum);
    }

    /**
     * Example: 9999 gives the prefix plus "9999"; 12345 gives 12345/10000.0 = 1.2345, formatted as
     * "1.2" plus a suffix. Negative input becomes 0 and is also stored in fansNum.
     */
    public void setFansNumText(int num) {
        if (num < 0) {
            num = 0;
        }
        fansNum = num;
        String fansNumStr;
        if (num < 10000) {
            fansNumStr = "\u7c89\u4e1d\uff1a" + String.valueOf(fansNum);
        } else {
            // Locale.getDefault can format the decimal with a comma, for example "1,2".
            fansNumStr = "\u7c89\u4e1d\uff1a" + String.valueOf(String.format(Locale.getDefault(), "%.1f", (fansNum / 10000.0)) + "\u4e07");
        }
        if (fansNumText != null) {
            fansNumText.setText(fansNumStr);
        }
    }

    /**
     * 接收主播粉丝数量
     */
    @CoreEvent(value = IArtistClient.class)
    public void onUserFansNumRsp(int flag, long anchorId, int fansNum) {
        // Only flag 0 replies for the bound uid update the count.
        if (flag == 0 && anchorId == userId) {
            setFansNumText(fansNum);
        }
    }

    /**
     * 接收艺人粉丝数量
     */
    @CoreEvent(value = IProfileClient.class)
    public void onQueryFansNum(int flag, long aiUid, int uFansNum) {
        if (flag == 0 && aiUid == userId) {
            setFansNumText(uFansNum);
        }
    }

    @CoreEvent(value = IMobileLiveLinkClient.class)
    public void onGetChannelIdByUidRsp(int retcode, long uid, long channelId) {
        // A retcode 0 reply overwrites the text set by refreshEntUserInfo with channelId after a
        // fixed prefix; any other retcode hides the view.
        if (liveRoomIdText != null && uid == userId) {
            if (retcode == 0) {
                liveRoomIdText.setText("\u76f4\u64ad\u95f4\u53f7\uff1a" + String.valueOf(channelId));
                liveRoomIdText.setVisibility(View.VISIBLE);
            } else {
                liveRoomIdText.setVisibility(View.GONE);
            }
        }
    }

    @CoreEvent(value = IMobileLiveLinkClient.class)
    public void onPQuerySingerIsGoldSingerRsp(int retcode, long uid, int isGoldSinger) {
        if (retcode == 0 && userId == uid) {
        }
    }

    @CoreEvent(value = IAuthVClient.class)
    public void onGetAuthVList(int requestRet, HashMap<Long/*uid*/, Uint32/*role*/> vList, Map<String, String> reqInfo) {
        // Replies with a nonzero result or an empty or null list never reach handleAuthVList.
        if (requestRet != 0) {
            return;
        }
        if (vList != null && vList.size() > 0) {
            handleAuthVList(vList);
        }
    }

    public void handleAuthVList(HashMap<Long/*uid*/, Uint32/*role*/> vList) {
        if (vList.containsKey(userId) && !UiUtils.isSpecialMode()) {
        }
    }

    /**
     * 启用爱情徽章。
     */
    @Override
    public void enableTrueLove() {
        // Must be called before bindUser for bindUser's own true-love request; later calls affect
        // only later replies.
        trueLoveEnabled = true;
    }

    @CoreEvent(value = ITrueLoveClient.class)
    public void onQueryLumMaiPushRsp(Uint32 result, long uid, long vuid,  Map<String, String> extendInfo) {
        //判断是否开启爱情徽标，获取爱情徽标信息后显示爱情徽标
        String bgLevel ="";
        String roomId="";
        // When extendInfo has an anchorid, the whole card is rebound to that uid with an empty
        // icon URL, which sends every bindUser request again.
        if(extendInfo!=null&&extendInfo.size()>0){
            bgLevel =extendInfo.get("bglevel");
            roomId =extendInfo.get("roomid");
            String anthorId =extendInfo.get("anchorid");
            if(extendInfo.get("anchorid")!=null){   //防止出现异常
                bindUser(StringUtil.parseLong(anthorId), "");
            }
        }

        // showTrueLoveMedal is the last check, so the medal is shown only when the other checks
        // pass, and nobleLayout is hidden only when a medal resource was found.
        if (trueLoveEnabled && TreasureBadgeCache.getCurrentGroupData() != null && !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(bgLevel) && StringUtil.parseInt(roomId)>0&&StringUtil.parseInt(bgLevel)>0 && showTrueLoveMedal(bgLevel)) {
            cardViews.nobleLayout.setVisibility(View.INVISIBLE);
        }

    }
    @CoreEvent(value = ITrueLoveClient.class)
    public void onQueryMobPushRsp(long uid, long vuid,Map<String, String> extendInfo ) {
        if (!Logger2.isEnabled()) {
            Logger2.debug(this, "wwd [onQueryMobPushRsp],extendInfo=" + extendInfo + "uid=" + uid + "anchorid=" + vuid);
        }
        // Matches on vuid, not uid.
        if (userId == vuid) {
            setTLoveIcon(extendInfo);
        }
    }

    @CoreEvent(value = ITrueLoveClient.class)
    public void onAllTloveAnchor(Uint32 result, long uid, Map<Uint32, TrueLoveInfo.TrueLoveUserData> mAchorList, Map<String, String> extendInfo) {
    	if (!Logger2.isEnabled()) {
    		Logger2.debug(this, "wwd onAllTloveAnchor,result=" + result.intValue() + ",uid=" + uid + ",mAchorList=" + mAchorList.size() + ",extendInfo=" +  extendInfo);
    	}
        // No uid check here, so any reply with extendInfo may show the medal.
        setTLoveIcon(extendInfo);
    }

    private void setTLoveIcon(Map<String, String> extendInfo) {
        if (extendInfo != null && extendInfo.size() > 0) {
            if (extendInfo != null && extendInfo.size() > 0) {
                //判断是否开启爱情徽标，获取爱情徽标信息后显示爱情徽标
                String bgLevel = extendInfo.get("bglevel");
                // Unlike onQueryLumMaiPushRsp, no positive roomid or bglevel is required before
                // the medal lookup.
                if (trueLoveEnabled && TreasureBadgeCache.getCurrentGroupData() != null && showTrueLoveMedal(bgLevel)) {
                    cardViews.nobleLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public boolean showTrueLoveMedal(String bgLevel) {
        boolean show = false;
        // A resource id of 0 or less leaves the medal view unchanged and returns false.
        int resId = TreasureBadgeCache.getInstance().getTreasureBigIconRes(StringUtil.parseInt(bgLevel));
        if (resId > 0) {
            cardViews.medalImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(resId, cardViews.medalImage, ImageOptions.getDefaultOptions());
            show = true;
        }
        return show;
    }
    

    @CoreEvent(value = ICavalierClient.class)
    public void onCavalierOtherInfo(long uid, int level, int visable, int spendVotes) {
    	// Only responses for the bound user are handled.
    	if (uid != userId) {
    		return;
    	}
    	// Called with spendVotes for each reply for the bound user, before and apart from the
    	// level check.
    	onCavalierLevelChanged(spendVotes);
    	// 骑士等级达到 9 且 不是 直播中的主播
    	if (level >= 9 && (entUserInfo == null || entUserInfo.isLiving != 1 || entUserInfo.userType != 1)) {
    		onCavalierActivated();
		}
	}
    
    /**
     * Hook for subclasses; empty by default.
     */
    public void onCavalierLevelChanged(int votes) {
    }
    
    /**
     * Hook for subclasses, called when the level is 9 or more and the user is not a live anchor.
     */
    public void onCavalierActivated() {
		
	}
}

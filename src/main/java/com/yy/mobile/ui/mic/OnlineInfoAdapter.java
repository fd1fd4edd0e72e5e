/*
 * Feeds an Android list of a channel's viewers as an optional administrator section (a role header
 * row, then admin rows) followed by an online section (a count header row, then audience rows).
 * Callers push data in through updateAdminList, addAudienceList and the two online-count setters.
 * getCount and getItem turn the two lists into one flat run of positions, and onCreateViewHolder
 * and onBindViewHolder inflate and fill one row per item type. The constructor registers the
 * adapter with ICoreManagerBase so that its @CoreEvent methods receive role, mute and user-info
 * changes, and each of those ends in notifyDataSetChanged; release undoes the registration.
 */
package com.yy.mobile.ui.mic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.audience.HeadInfo;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mic.IMicCore;
import com.garvato.core.mic.IMicUserInfoCore;
import com.garvato.core.mic.uicore.IMicImageLoader;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.role.RoleHeader;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds admin rows and audience rows in two separate lists, plus one header object for each list;
 * the flat row order is worked out again on every getCount and getItem call.
 */
public class OnlineInfoAdapter extends BaseListAdapter {
    protected static final int MODE_SELECT = 1;
    protected static final int MODE_ADD = 2;
    protected int mode;
    private DialogLinkManager manageDialog;
    /**
     * Controls whether the more button on the online head row is shown and wired to
     * moreClickListener; the two-argument constructor passes false, so the default of true holds
     * only until a constructor runs.
     */
    private boolean showMoreButton = true;

    /**
     * User details used by row binding come from the mic core's map, so entries written here by
     * the list-update methods are read back by onBindViewHolder for avatars and nicknames.
     */
    public Map<Long, UserInfo> getUserInfoMap() {
        return micCore.getMicUserInfoMap();
    }

    private IChannelLinkCore channelLinkCore;
    private IMicUserInfoCore micCore;
    private IMicImageLoader micUiCore;

    protected Context context;

    /**
     * Header object for the online section; its statusText and totalCount become the text of that
     * header row.
     */
    protected HeadInfo onlineHeadInfo = new HeadInfo();
    protected List<AudienceInfo> audienceList = new ArrayList<AudienceInfo>();
    /**
     * Header object for the admin section; updateRoleHeader fills its title and type.
     */
    protected RoleHeader roleHeader = new RoleHeader();
    protected List<AdminInfo> adminList = new ArrayList<AdminInfo>();
    /**
     * Maps uid to the AdminInfo looked up when that uid was added; onBindViewHolder uses only key
     * presence here, combined with UiUtils.isRoleHidden, to decide whether to show a role icon.
     */
    protected HashMap<Long, AdminInfo> adminUidMap = new HashMap<Long, AdminInfo>();

    /**
     * These values must stay distinct and within 0 to getViewTypeCount() - 1, that is 0 to 3,
     * because the list recycles rows by view type.
     */
    protected final int TYPE_HEAD = 0;
    protected final int TYPE_AUDIENCE_ITEM = 1;
    protected final int TYPE_ROLE_HEADER_ITEM = 2;
    protected final int TYPE_ADMIN = 3;
    /**
     * Attached to the online head row's more button, and only when the row is in mobile-live mode
     * and showMoreButton is true.
     */
    protected ManageMicClickListener moreClickListener = new ManageMicClickListener();
    protected FragmentManager fragmentManager;
    protected int screenHeight;
    protected int screenWidth;
    /**
     * Top and sub online counts are stored apart and summed into onlineHeadInfo.totalCount by
     * whichever setter runs last, so a new value for one keeps the other.
     */
    protected long topOnlineCount;
    protected long subOnlineCount;

    public OnlineInfoAdapter(FragmentManager fm, Context context) {
        this(fm, false, context);
    }

    /**
     * The context must be an Activity, because it is cast to read the screen size; any other
     * Context throws ClassCastException here.
     */
    public OnlineInfoAdapter(FragmentManager fm, boolean showMoreButton, Context context) {
        // Registering makes the @CoreEvent methods below receive callbacks; release removes the
        // registration, so it must be called when the list is torn down.
        ICoreManagerBase.addClient(this);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        micCore = (IMicUserInfoCore) ICoreManagerBase.getCore(IMicCore.class);
        micUiCore = ICoreManagerBase.getCore(IMicUiCore.class).getMicImageLoader();
        screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        this.context = context;
        fragmentManager = fm;
        this.showMoreButton = showMoreButton;
    }

    /**
     * Must be set through setAnchorChecker before taps do anything, because onItemClick returns at
     * once while this is null.
     */
    protected AnchorChecker anchorChecker;
    private long lastRefreshTime;

    public interface AnchorChecker {
        boolean isLandscape();
    }

    /**
     * Replaces the admin rows with the values of the given array and, for each key, records the
     * channel admin in adminUidMap and caches any known UserInfo. Uids missing from both the map
     * and IUserCore are requested together in one call. A null or empty array returns without
     * clearing the old rows; setTopOnlineCount uses clearAdminList for that case instead.
     */
    public void updateAdminList(LongSparseArray<AdminInfo> adminInfoLongSparseArray) {
        if (adminInfoLongSparseArray == null || adminInfoLongSparseArray.size() == 0)
            return;

        adminList.clear();
        List<Long> uids = new ArrayList<Long>();
        for (int i = 0, size = adminInfoLongSparseArray.size(); i < size; ++i) {
            long key = adminInfoLongSparseArray.keyAt(i);
            adminUidMap.put(key, channelLinkCore.getChannelAdmin(key));
            adminList.add(adminInfoLongSparseArray.valueAt(i));
            // Only uids with no entry yet are looked up, so details already in the map are not
            // replaced by this pass.
            if(!getUserInfoMap().containsKey(key)){
                UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(key);
                if(info != null){
                    getUserInfoMap().put(key, info);
                }else {
                    uids.add(key);
                }
            }
        }

        // requestUserInfos is called even when uids is empty.
        ICoreManagerBase.getCore(IUserCore.class).requestUserInfos(uids, true);
        // The role header gets its title before notifyDataSetChanged, so the redraw can show the
        // header row.
        updateRoleHeader();
        notifyDataSetChanged();
    }

    public void clearAdminList() {
        adminList.clear();
        notifyDataSetChanged();
    }

    /**
     * Recreates the header if release or earlier code left it null, then sets the administrators
     * title and type 1.
     */
    private void updateRoleHeader() {
        if (roleHeader == null) {
            roleHeader = new RoleHeader();
        }
        roleHeader.title = "管理员";
        roleHeader.type = 1;
    }


    /**
     * Appends to the audience rows rather than replacing them, so callers that reload a full list
     * call clearAudienceList first; a null or empty list changes nothing, not even the header.
     * Each uid's admin entry goes into adminUidMap, and uncached user details are requested in one
     * batch just as in updateAdminList.
     */
    public void addAudienceList(List<AudienceInfo> audienceList) {
        if (audienceList == null || audienceList.size() == 0)
            return;

        List<Long> uids = new ArrayList<Long>();
        for (int i = 0; i < audienceList.size(); i++) {
            long uid = audienceList.get(i).uid;
            adminUidMap.put(uid, channelLinkCore.getChannelAdmin(uid));
            if(!getUserInfoMap().containsKey(uid)){
                UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(uid);
                if(info != null){
                    getUserInfoMap().put(uid, info);
                }else {
                    uids.add(uid);
                }
            }
        }
        ICoreManagerBase.getCore(IUserCore.class).requestUserInfos(uids, true);

        this.audienceList.addAll(audienceList);

        // The header is rebuilt here because release sets it to null; type 2 is what lets
        // onBindViewHolder show the mute note and the more button.
        if (onlineHeadInfo == null) {
            onlineHeadInfo = new HeadInfo();
        }
        onlineHeadInfo.statusText = "在线";
        onlineHeadInfo.type = 2;
        // For example, a top count of 120 and a sub count of 30 give a header text of the online
        // label followed by 150.
        onlineHeadInfo.totalCount = (topOnlineCount + subOnlineCount);
        MLog.info(this, " addAudienceList  audienceList.size() = " + audienceList.size());
        notifyDataSetChanged();
    }

    /**
     * Besides updating the header total, this call also drives the admin list reload, so admin
     * rows are refreshed only as often as this setter runs.
     */
    public void setTopOnlineCount(long topOnline) {
        topOnlineCount = topOnline;
        if (onlineHeadInfo == null) {
            onlineHeadInfo = new HeadInfo();
        }
        onlineHeadInfo.statusText = "在线";
        onlineHeadInfo.type = 2;
        onlineHeadInfo.totalCount = (topOnlineCount + subOnlineCount);

        // now is in seconds, and lastRefreshTime starts at 0, so the first call always reloads;
        // after that a reload happens only once the difference exceeds 1000 of these seconds.
        long now = System.currentTimeMillis() / 1000;
        if (now - lastRefreshTime > 1000) { // 限制管理员列表的刷新频率
            lastRefreshTime = now;
            LongSparseArray<AdminInfo> adminInfos = ICoreManagerBase.getCore(IChannelLinkCore.class).getAdminList();
            // A non-empty admin array replaces the rows; a null or empty one clears them so that
            // the admin section and its header disappear.
            if (adminInfos != null && adminInfos.size() > 0) {
                updateAdminList(adminInfos);
            } else {
                clearAdminList();
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Updates the total like setTopOnlineCount but leaves onlineHeadInfo.type and the admin list
     * as they are.
     */
    public void setSubOnlineCount(long subOnlineCount) {
        this.subOnlineCount = subOnlineCount;
        if (onlineHeadInfo == null) {
            onlineHeadInfo = new HeadInfo();
        }
        onlineHeadInfo.statusText = "在线";
        onlineHeadInfo.totalCount = (topOnlineCount + this.subOnlineCount);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps its old rows on screen until the next
     * data change redraws it.
     */
    public void clearAudienceList() {
        audienceList.clear();
    }

    /**
     * The type is taken from the class of the object getItem returns; a null item, past the end of
     * the data, falls back to TYPE_HEAD.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_HEAD;
        Object item = getItem(position);
        if (item instanceof HeadInfo) {
            type = TYPE_HEAD;
        } else if (item instanceof RoleHeader) {
            type = TYPE_ROLE_HEADER_ITEM;
        } else if (item instanceof AdminInfo) {
            type = TYPE_ADMIN;
        } else if (item instanceof AudienceInfo) {
            type = TYPE_AUDIENCE_ITEM;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Each non-empty list adds its rows plus one header row. For example, 2 admins and 3 viewers
     * give 2 + 3 + 2 = 7, viewers alone give 3 + 1 = 4, and two empty lists give 0, so no header
     * row is shown.
     */
    @Override
    public int getCount() {
        int currentSize = 0;
        // The null checks let getCount run after release, which sets adminList to null.
        if (adminList != null && adminList.size() > 0 && audienceList != null && audienceList.size() > 0) {
            //管理员和在线用户都不为空
            currentSize = audienceList.size() + adminList.size() + 2;
        } else if (audienceList != null && audienceList.size() > 0) {
            currentSize = audienceList.size() + 1;
        } else if (adminList != null && adminList.size() > 0) {
            currentSize = adminList.size() + 1;
        }

        return currentSize;
    }

    /**
     * Uses the same three cases as getCount, so the two methods must change together. With 2
     * admins and 3 viewers, position 0 is the role header, 1 and 2 are admins 0 and 1, 3 is the
     * online header, and 4 to 6 map to audience indexes 0 to 2 by subtracting adminList.size() +
     * 2. A position outside the data returns null.
     */
    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (adminList != null && adminList.size() > 0 && audienceList != null && audienceList.size() > 0) {
            if (position == 0) {
                obj = roleHeader;//角色栏
            } else if (position < (adminList.size() + 1)) {
                obj = adminList.get(position - 1);//管理员列表
            } else if (position == (adminList.size() + 1)) {
                obj = onlineHeadInfo;//观众头部
            } else if (position < (adminList.size() + audienceList.size() + 2)) {
                obj = audienceList.get(position - (adminList.size() + 2));//观众列表
            }
        } else if (audienceList != null && audienceList.size() > 0) {
            if (position == 0) {
                obj = onlineHeadInfo;//观众头部
            } else if (position < (audienceList.size() + 1)) {
                obj = audienceList.get(position - 1);//观众列表
            }
        } else if (adminList != null && adminList.size() > 0) {
            if (position == 0) {
                obj = roleHeader;//角色栏
            } else if (position < (adminList.size() + 1)) {
                obj = adminList.get(position - 1);//管理员列表
            }
        }

        return obj;
    }

    /**
     * Ids are positions, so an id names a row slot and not a particular user; it is not stable
     * when lists change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks the layout and holder from the item type at this position; the holder class chosen
     * here is what onBindViewHolder tests with instanceof.
     */
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        BaseListAdapter.BaseViewHolder holder = null;
        switch (getItemViewType(position)) {
            case TYPE_HEAD:
                View headView = LayoutInflater.from(context).inflate(R.layout.online_info_online_head_item, parent, false);
                holder = new OnlineHeadViewHolder(headView);
                break;
            case TYPE_ADMIN:
                View adminView = LayoutInflater.from(context).inflate(R.layout.online_role_vp_item, parent, false);
                holder = new AdminViewHolder(adminView);
                break;
            case TYPE_ROLE_HEADER_ITEM:
                View roleHeaderView = LayoutInflater.from(context).inflate(R.layout.online_role_vp_header_item, parent, false);
                holder = new RoleHeaderViewHolder(roleHeaderView);
                break;
            case TYPE_AUDIENCE_ITEM:
                View onliveUserInfo = LayoutInflater.from(context).inflate(R.layout.online_info_online_item, parent, false);
                holder = new OnlineUserViewHolder(onliveUserInfo);
                break;
        }
        return holder;
    }

    /**
     * Each branch checks the holder class and then the item class before casting, so a holder
     * bound to a position whose item type has since changed is skipped instead of failing.
     */
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof OnlineHeadViewHolder) {
            OnlineHeadViewHolder headViewHolder = (OnlineHeadViewHolder) holder;
            Object obj = getItem(position);
            if (obj instanceof HeadInfo) {
                HeadInfo headInfoInfo = (HeadInfo) obj;
                headViewHolder.titleCount.setText(headInfoInfo.statusText + "  " + headInfoInfo.totalCount);
                if (!MLog.isDebugEnabled()) {
                    MLog.debug("onBindViewHolder", headInfoInfo.statusText + "  " + headInfoInfo.totalCount
                            + "headInfoInfo.isDisableMic = " + headInfoInfo.isDisableMic + "headInfoInfo.isGuestLimited = " + headInfoInfo.isGuestLimited +
                            "headInfoInfo.isControlMicMic = " + headInfoInfo.isControlMicMic);

                }
                // Only the online header (type 2) gets this treatment. In mobile live the more
                // button follows showMoreButton, and the mute note appears only while the channel
                // has all text disabled.
                if (headInfoInfo.type == 2 && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                    // Views are hidden first because holders are recycled, and a reused head row
                    // may still show the note from an earlier bind.
                    headViewHolder.micInfo.setVisibility(View.GONE);
                    if (showMoreButton) {
                        headViewHolder.moreButton.setVisibility(View.VISIBLE);
                        headViewHolder.moreButton.setOnClickListener(moreClickListener);
                    } else {
                        headViewHolder.moreButton.setVisibility(View.GONE);
                    }
                    if (ICoreManagerBase.getChannelLinkCore().getChannelInfo().disableAllText) {
                        headViewHolder.micInfo.setVisibility(View.VISIBLE);
                        headViewHolder.micInfo.setText("已全体禁言");
                        headViewHolder.micInfo.setTextColor(Color.parseColor("#ff999999"));
                    } else {
                        headViewHolder.micInfo.setVisibility(View.GONE);
                    }
                } else if (headInfoInfo.type == 2 && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive() && ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                    headViewHolder.micInfo.setVisibility(View.GONE);
                    headViewHolder.moreButton.setVisibility(View.GONE);
                    if (ICoreManagerBase.getChannelLinkCore().getChannelInfo().disableAllText) {
                        headViewHolder.micInfo.setVisibility(View.VISIBLE);
                        headViewHolder.micInfo.setText("已全体禁言");
                        headViewHolder.micInfo.setTextColor(Color.parseColor("#ff999999"));
                    }
                }
            }
        } else if (holder instanceof RoleHeaderViewHolder) {
            RoleHeaderViewHolder roleViewHolder = (RoleHeaderViewHolder) holder;
            Object obj = getItem(position);
            if (obj instanceof RoleHeader) {
                RoleHeader roleHeaderInfo = (RoleHeader) obj;
                roleViewHolder.titleCount.setText(roleHeaderInfo.title);
            }
        } else if (holder instanceof OnlineUserViewHolder) {
            OnlineUserViewHolder userViewHolder = (OnlineUserViewHolder) holder;
            Object obj = getItem(position);
            if (obj instanceof AudienceInfo) {
                AudienceInfo audienceInfo = (AudienceInfo) obj;
                // The forbidden icon shows only for uids in the channel's manager uid list, and
                // only during mobile live.
                if (ICoreManagerBase.getChannelLinkCore().getManagerUids().contains(audienceInfo.uid) && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                    userViewHolder.forbiddenIcon.setVisibility(View.VISIBLE);
                } else {
                    userViewHolder.forbiddenIcon.setVisibility(View.GONE);
                }
                // The row's own nickname is set first and is then replaced by the cached UserInfo
                // nickname whenever that one is non-empty.
                userViewHolder.nickName.setText(audienceInfo.nickName);
                UserInfo info = getUserInfoMap().get(audienceInfo.uid);
                // Avatar sources are tried in order: the cached 100x100 url, then the cached icon
                // url or a positive icon index, then the audience row's own icon url, with the
                // default portrait as placeholder and error image.
                if (info != null && !TextUtils.isEmpty(info.iconUrl_100_100)) {
                    BasicFaceHelper.loadFace(info.iconUrl_100_100, info.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            userViewHolder.portrait, ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                } else if (info != null && (!TextUtils.isEmpty(info.iconUrl) || info.iconIndex > 0)) {
                    BasicFaceHelper.loadFace(info.iconUrl, info.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            userViewHolder.portrait, ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                } else {
                    ImageLoader.loadUrl(audienceInfo.iconUrl, userViewHolder.portrait, ImageOptions.getPortraitOptions(), com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
                }
                if (info != null && !TextUtils.isEmpty(info.nickName)) {
                    userViewHolder.nickName.setText(info.nickName);
                }
                // A role icon needs the uid to be in adminUidMap, roles not hidden, and a drawable
                // from RoleUtil; when any of these fails the icon is hidden so a recycled row does
                // not keep an old badge.
                if (adminUidMap.containsKey(audienceInfo.uid) && !UiUtils.isRoleHidden()) {
                    Drawable drawable = RoleUtil.getRoleDrawableByUid(audienceInfo.uid);
                    if(drawable != null) {
                        userViewHolder.roleIcon.setVisibility(View.VISIBLE);
                        userViewHolder.roleIcon.setImageDrawable(drawable);
                    } else {
                        userViewHolder.roleIcon.setVisibility(View.GONE);
                    }

                } else {
                    userViewHolder.roleIcon.setVisibility(View.GONE);
                }
                // Passes the row position to the mic image loader along with the uid, so the add-v
                // icon is loaded per row whenever micUiCore exists.
                bindRoleIcon(audienceInfo.uid, position, userViewHolder.addVIcon);
            }

            // The listener captures this bind's position; a click resolves the item again through
            // getItem, so it acts on whatever sits at that position when tapped.
            userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

        } else if (holder instanceof AdminViewHolder) {
            AdminViewHolder adminViewHolder = (AdminViewHolder) holder;
            Object obj = getItem(position);
            if (obj instanceof AdminInfo) {
                AdminInfo adminInfo = (AdminInfo) obj;
                if (ICoreManagerBase.getChannelLinkCore().getManagerUids().contains(adminInfo.uid) && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                    adminViewHolder.forbiddenIcon.setVisibility(View.VISIBLE);
                } else {
                    adminViewHolder.forbiddenIcon.setVisibility(View.GONE);
                }
                adminViewHolder.nickName.setText(adminInfo.userName);
                UserInfo info = getUserInfoMap().get(adminInfo.uid);
                if (info != null && !TextUtils.isEmpty(info.iconUrl_100_100)) {
                    BasicFaceHelper.loadFace(info.iconUrl_100_100, info.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            adminViewHolder.portrait, ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                } else if (info != null && (!TextUtils.isEmpty(info.iconUrl) || info.iconIndex > 0)) {
                    BasicFaceHelper.loadFace(info.iconUrl, info.iconIndex,
                            FaceHelperFactory.FaceType.FriendFace,
                            adminViewHolder.portrait, ImageOptions.getFaceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                } else {
                    // Unlike audience rows, admin rows with no cached icon go straight to the
                    // default portrait, because AdminInfo supplies no icon url here.
                    adminViewHolder.portrait.setImageResource(com.garvato.liveapi.R.drawable.default_portrait);
                }
                if (info != null && !TextUtils.isEmpty(info.nickName)) {
                    adminViewHolder.nickName.setText(info.nickName);
                }
                if (adminUidMap.containsKey(adminInfo.uid) && !UiUtils.isRoleHidden()) {
                    Drawable drawable = RoleUtil.getRoleDrawableByUid(adminInfo.uid);
                    if(drawable != null) {
                        adminViewHolder.roleIcon.setVisibility(View.VISIBLE);
                        adminViewHolder.roleIcon.setImageDrawable(drawable);
                    } else {
                        adminViewHolder.roleIcon.setVisibility(View.GONE);
                    }

                } else {
                    adminViewHolder.roleIcon.setVisibility(View.GONE);
                }
                bindRoleIcon(adminInfo.uid, position, adminViewHolder.addVIcon);
            }

            adminViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

        }
    }

    /**
     * Reports a click event for every tapped row; the second report runs only when the item at the
     * position is a MicTopInfo.
     */
    public void reportClickStatistic(int position) {

        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51003", "0002");

        Object obj = getItem(position);
        if (obj instanceof MicTopInfo) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEventCustom(LoginUtil.getUid(), "51001", "0045");
        }
    }

    /**
     * Does nothing when the constructor found no mic image loader, leaving the add-v icon as it
     * was.
     */
    public void bindRoleIcon(long uid, int position, ImageView addVIcon) {
        if (micUiCore != null) {
            micUiCore.loadMicImage(uid, position, addVIcon);
        }
    }

    /**
     * 角色有变化时回调
     */
    @CoreEvent(clazz = IChannelLinkClient.class)
    public void onChannelRolesChange(long uid, AdminInfo role, boolean isAdd) {
        MLog.info(this, "onChannelRolesChange  uid = " + uid + " isUp = " + isAdd + " role = " + role);
        // Ignores events without a positive uid, a role object or a positive role value, and
        // events after release has run.
        if (uid <= 0 || role == null || role.role <= 0 || adminUidMap == null) {
            return;
        }
        //角色变化通知
        if (role.role >= 230) {//只显示230及以上的角色
            updateRoleHeader();
            // Removing before adding moves an updated role to the end of the admin rows and keeps
            // a single entry for it, matched through AdminInfo.equals.
            if (adminList.contains(role)) {
                adminList.remove(role);
            }
            adminList.add(role);
        } else {
            adminList.remove(role);
        }

        adminUidMap.put(uid, role);
        notifyDataSetChanged();
    }

    /**
     * Returns without action until an AnchorChecker is set, and for positions that hold header
     * rows or no item.
     */
    public void onItemClick(int position) {
        if (anchorChecker == null)
            return;
        Object obj = getItem(position);
        if (obj == null) {
            return;
        }
        if (obj instanceof AudienceInfo) {
            AudienceInfo audience = (AudienceInfo) obj;
            // Tapping your own row while you hold the anchor role opens the anchor card. Its
            // second argument follows the current landscape flag.
            if (audience.isAnchorRole() && audience.uid == ICoreManagerBase.getChannelLinkCore().getMyUid()) {
                if (anchorChecker.isLandscape()) {
                    AnchorInfoCardPopupComponent anchorInfoCardPopupComponent = AnchorInfoCardPopupComponent.newInstanceLandscapeDim(audience.uid,true,audience.iconUrl,true);
                    anchorInfoCardPopupComponent.show(fragmentManager, "ANCHORINFOCARD_COMPENENT");
                } else {
                    AnchorInfoCardPopupComponent anchorInfoCardPopupComponent = AnchorInfoCardPopupComponent.newInstanceLandscapeDim(audience.uid,false,audience.iconUrl,true);
                    anchorInfoCardPopupComponent.show(fragmentManager, "ANCHORINFOCARD_COMPENENT");
                }
            } else if (audience.uid == LoginUtil.getUid()&& ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()&&!ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn()) {
                    PersonalInfoPopupComponent personalInfoPopupComponent = PersonalInfoPopupComponent.newInstanceWithSceneFlags(LoginUtil.getUid(), true, true, true);
                    personalInfoPopupComponent.show(fragmentManager, "Personal_Info_Popup_-Fragment");
            } else {
                PersonalInfoPopupComponent personalInfoPopupComponent = PersonalInfoPopupComponent.newInstanceDimOpenNoble(audience.uid, true,true);
                if (personalInfoPopupComponent != null) {
                    personalInfoPopupComponent.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                }
            }
            reportClickStatistic(position);
        } else if (obj instanceof AdminInfo) {
            AdminInfo adminInfo = (AdminInfo) obj;
            if (adminInfo.uid == LoginUtil.getUid()&&ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()&&!ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn()) {
                PersonalInfoPopupComponent personalInfoPopupComponent = PersonalInfoPopupComponent.newInstanceWithSceneFlags(LoginUtil.getUid(), true, true, true);
                personalInfoPopupComponent.show(fragmentManager, "Personal_Info_Popup_-Fragment");
            } else {
                PersonalInfoPopupComponent personalInfoPopupComponent = PersonalInfoPopupComponent.newInstanceDimOpenNoble(adminInfo.uid, true,true);

                if (personalInfoPopupComponent != null) {
                    personalInfoPopupComponent.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                }
            }
            reportClickStatistic(position);
        }
    }

    /**
     * Fired when the mic core has user details; redrawing makes bound rows read the map again and
     * pick up new avatars and nicknames.
     */
    @CoreEvent(clazz = IMicClient.class)
    public void onMicOderLineUserInfo(Map<Long, UserInfo> map) {
        notifyDataSetChanged();
    }

    /**
     * Redraws only when the event's top and sub channel ids match the current channel, so the head
     * row's mute note follows the change; a current id of 0 means there is no channel to compare,
     * and the event is ignored.
     */
    @CoreEvent(clazz = IChannelLinkClient.class)
    public void onDisableAllText(long topSid, long subSid, long opuid, boolean enable) {
        long currentTopSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid;
        long currentSubSid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
        if (currentTopSid == 0 || currentSubSid == 0) {
            return;
        }
        if (currentTopSid == topSid && currentSubSid == subSid) {
            notifyDataSetChanged();
        }
    }

    /**
     * After this the adapter receives no core events, and click handlers and dialogs lose their
     * context and fragment manager. audienceList is kept, so getCount still counts those rows
     * while adminList is null.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        if (adminUidMap != null) {
            adminUidMap.clear();
        }
        context = null;
        channelLinkCore = null;
        manageDialog = null;
        moreClickListener = null;
        fragmentManager = null;
        onlineHeadInfo = null;
        roleHeader = null;
        adminList = null;
    }


    /**
     * Reports the more-button click, then offers a single action that depends on the channel's
     * current state: mute everyone, which asks for confirmation first, or lift the mute, which
     * acts at once.
     */
    private class ManageMicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //51305事件
            ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();
            Property property = new Property();
            property.putString("key1", String.valueOf(channelInfo.topSid));
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51305", "0004", property);
            // The option is picked from disableAllText read at click time; the head row redraws
            // through onDisableAllText once the change comes back from the server.
            if (!channelInfo.disableAllText) {
                DialogLinkManager buttonDialog = new DialogLinkManager(context);
                List<ButtonItem> list = new ArrayList<ButtonItem>();
                list.add(new ButtonItem("禁止所有人发言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {//全体禁言
                        // The confirm dialog manager is created once and reused, so onOk and
                        // onCancel can dismiss the same dialog that was shown.
                        if (manageDialog == null) {
                            manageDialog = new DialogLinkManager(context);
                        }
                        // The first line is 12 characters including its newline and the second is
                        // 14, so the centre span covers 0 to 11 (the question without the newline)
                        // and the smaller, coloured, centred spans cover 12 to 26 (the note).
                        SpannableString spannableString = new SpannableString("确定禁止所有人发言吗？\n" + "禁止后所有人将无法在公屏发言");

                        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                0, "确定禁止所有人发言吗？\n".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.8f),
                                "确定禁止所有人发言吗？\n".length(), ("确定禁止所有人发言吗？\n" + "禁止后所有人将无法在公屏发言").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.garvato.liveapi.R.color.txt_color_three)),
                                "确定禁止所有人发言吗？\n".length(), ("确定禁止所有人发言吗？\n" + "禁止后所有人将无法在公屏发言").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                "确定禁止所有人发言吗？\n".length(), ("确定禁止所有人发言吗？\n" + "禁止后所有人将无法在公屏发言").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        manageDialog.showConfirmDialog(spannableString, "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {//确认全体禁言
                                ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();
                                //51305事件
                                Property property = new Property();
                                property.putString("key1", String.valueOf(channelInfo.topSid));
                                CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51305", "0005", property);
                                // Sends the request for the current top and sub channel with value
                                // 2 and only then closes the dialog; the lift path below sends
                                // value 1.
                                ICoreManagerBase.getChannelLinkCore().setDisableAllText(channelInfo.topSid, channelInfo.subSid, 2);
                                manageDialog.dismissDialog();
                            }

                            @Override
                            public void onCancel() {
                                manageDialog.dismissDialog();
                            }
                        });
                    }
                }));
                buttonDialog.showButtonDialog(null, list, "取消", true, true);
            } else {
                DialogLinkManager buttonDialog = new DialogLinkManager(context);
                List<ButtonItem> list = new ArrayList<ButtonItem>();
                list.add(new ButtonItem("解除禁止所有人发言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {//解除全体禁言
                        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();
                        //51305事件
                        Property property = new Property();
                        property.putString("key1", String.valueOf(channelInfo.topSid));
                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51305", "0006", property);
                        // Lifting the mute runs right after the tap, with no confirmation step,
                        // unlike muting.
                        ICoreManagerBase.getChannelLinkCore().setDisableAllText(channelInfo.topSid, channelInfo.subSid, 1);
                    }
                }));
                buttonDialog.showButtonDialog(null, list, "取消", true, true);
            }
        }
    }

    /**
     * Binds only the title text; binding reads nothing else from this holder.
     */
    public class RoleHeaderViewHolder extends BaseViewHolder {

        public TextView titleCount;
        public View headerView;

        public View divider;


        public RoleHeaderViewHolder(View itemView) {
            super(itemView);
            titleCount = (TextView) itemView.findViewById(R.id.tv_title_count);
            divider = itemView.findViewById(R.id.tv_title_count_divier);
        }
    }

    /**
     * micInfo carries the mute-all note and moreButton opens the management dialog; both are
     * toggled on every bind.
     */
    public class OnlineHeadViewHolder extends BaseViewHolder {
        public TextView titleCount;
        public TextView micInfo;
        public View moreButton;
        public LinearLayout titleLayout;

        public OnlineHeadViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) (itemView.findViewById(R.id.online_and_mic_title));
            titleCount = (TextView) itemView.findViewById(R.id.tv_title_count);
            micInfo = (TextView) itemView.findViewById(R.id.tv_mic_info);
            moreButton = itemView.findViewById(R.id.iv_more);

        }
    }

    /**
     * Same view ids as OnlineUserViewHolder but inflated from the role-item layout, so the two row
     * kinds can look different while sharing binding logic.
     */
    public class AdminViewHolder extends BaseViewHolder {
        public TextView nickName;
        public CircleImageView portrait;
        public ImageView addVIcon;
        public int itemPosition;
        public View normalItem;
        public View divider;
        public ImageView roleIcon;
        public ImageView forbiddenIcon;

        public AdminViewHolder(View itemView) {
            super(itemView);
            normalItem = itemView.findViewById(R.id.list_item_normal);
            portrait = (CircleImageView) itemView.findViewById(R.id.iv_portrait);
            addVIcon = (ImageView) itemView.findViewById(R.id.iv_icon_add_v);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);

            forbiddenIcon = (ImageView) itemView.findViewById(R.id.onlineUserForbiden);
            roleIcon = (ImageView) itemView.findViewById(R.id.role);
            divider = itemView.findViewById(R.id.tv_title_count_divier);
        }
    }


    public class OnlineUserViewHolder extends BaseViewHolder {

        public TextView nickName;
        public CircleImageView portrait;
        public ImageView addVIcon;
        public int itemPosition;
        public View normalItem;
        public View divider;
        public ImageView roleIcon;
        public ImageView forbiddenIcon;


        public OnlineUserViewHolder(View itemView) {
            super(itemView);
            normalItem = itemView.findViewById(R.id.list_item_normal);

            portrait = (CircleImageView) itemView.findViewById(R.id.iv_portrait);
            addVIcon = (ImageView) itemView.findViewById(R.id.iv_icon_add_v);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            forbiddenIcon = (ImageView) itemView.findViewById(R.id.onlineUserForbiden);
            roleIcon = (ImageView) itemView.findViewById(R.id.role);
            divider = itemView.findViewById(R.id.tv_title_count_divier);
        }
    }

    /**
     * Needed before taps work, and it also decides whether the anchor card opens in landscape.
     */
    public void setAnchorChecker(AnchorChecker anchorChecker) {
        this.anchorChecker = anchorChecker;
    }
}

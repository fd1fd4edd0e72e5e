/*
 * Backs a list that shows the channel's mic queue as one header row followed by one row per queued
 * user. setMicList copies the queue, fills header title and count, records each user's temporary
 * role and makes sure user info is cached or batch-requested. getCount and getAudienceInfo map
 * list positions onto that data: position 0 is the header and position n is queue entry n-1.
 * onBindViewHolder turns each entry into portrait, name, follow button, countdown, role badge and
 * a manager menu built by showMicMenu. The constructor registers the adapter for core events,
 * which trigger redraws, so release must be called to unregister it.
 */
package com.yy.mobile.ui.mic;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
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
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mic.IMicClient;
import com.garvato.core.mic.IMicCore;
import com.garvato.core.mic.IMicUserInfoCore;
import com.garvato.core.mic.uicore.IMicImageLoader;
import com.garvato.core.mic.uicore.IMicUiCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicOrderAdapter extends BaseListAdapter {

    private final static String logTag = "MicOrderAdapter";
    /**
     * Header modes. In this class only setMicList writes headInfo.mode, and it always writes
     * MODE_ONLINE; the MODE_OFFLINE branches in onBindViewHolder apply only when a subclass or
     * caller sets the mode directly.
     */
    protected static final int MODE_ONLINE = 1;
    protected static final int MODE_OFFLINE = 2;
    /**
     * getItemViewType returns these two values, and getViewTypeCount returns 2 to match them.
     */
    protected final int normalViewType = 0;
    protected final int headViewType = 1;
    protected Context context;
    protected FragmentManager fragmentManager;
    protected IChannelLinkCore channelLinkCore;
    /**
     * A single header object reused on every refresh; release sets it to null, and
     * updateHeadControlFlags checks for that.
     */
    protected HeadInfo headInfo = new HeadInfo();
    /**
     * The adapter's own list: setMicList clears it and copies the caller's entries in, so the
     * caller's list is not aliased, although the MicTopInfo objects themselves are shared and the
     * follow methods change them in place.
     */
    protected List<MicTopInfo> micList = new ArrayList<MicTopInfo>();

    /**
     * Uid to temporary role. Binding only asks containsKey to decide whether to draw a role badge.
     * setMicList puts an entry for every queued uid even when getTempRole yields null, because
     * HashMap accepts null values. Entries are only removed by release, so uids that leave the
     * queue keep their entry.
     */
    protected HashMap<Long, AdminInfo> adminInfoMap = new HashMap<Long, AdminInfo>();
    /**
     * One listener shared by every header "more" button in the mobile-live offline mode.
     */
    protected MoreClickListener moreClickListener = new MoreClickListener();


    protected int screenWidth;
    protected int screenHeight;
    /**
     * Seconds left, shown only on queue row 1 and only while positive; set through setCountdown.
     */
    protected long countdownSeconds;
    protected MicListener micListener;
    /**
     * True when the logged-in user was channel owner or admin at construction;
     * onChannelRolesChange may recompute it. It decides whether rows show the manager "more"
     * button.
     */
    protected boolean canManageMic;
    /**
     * The mic core cast to its user-info interface; its map backs getUserInfoMap and is shared
     * with other users of that core.
     */
    private IMicUserInfoCore micCore;
    /**
     * Created lazily and kept, so the end-link dialog and the disable-all-text dialog reuse one
     * manager and can dismiss it later.
     */
    private DialogLinkManager dialogLinkManager;
    private IMicImageLoader micUiCore;

    /**
     * Returns the header, a queue entry, or null past the end, as getAudienceInfo decides.
     */
    @Override
    public Object getItem(int position) {
        return getAudienceInfo(position);
    }

    public MicOrderAdapter(FragmentManager fragmentManager , Context context) {
        ICoreManagerBase.addClient(this);

        micUiCore = ICoreManagerBase.getCore(IMicUiCore.class).getMicImageLoader();

        screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        this.context = context;
        this.fragmentManager = fragmentManager;

        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        micCore = (IMicUserInfoCore) ICoreManagerBase.getCore(IMicCore.class);
        // Management rights are only granted to a logged-in user: the owner check is tried first
        // and the admin check only when it fails. Otherwise canManageMic stays false.
        if (LoginUtil.isLogined()){
            canManageMic = channelLinkCore.isChannelOwner();
            if (!canManageMic){
                canManageMic = channelLinkCore.isChannelAdmin();
            }
        }
    }

    /**
     * Returns the live internal list, not a copy, so changes through it affect what the adapter
     * shows.
     */
    public List<MicTopInfo> getMicTopList() {
        return micList;
    }
    /**
     * Fetched from the mic core each time, so setMicList's puts land in the same map that binding
     * reads.
     */
    public Map<Long, UserInfo> getUserInfoMap()  {
        return micCore.getMicUserInfoMap();
    }

    /**
     * A null or empty queue clears the list and redraws. getCount then becomes 0, so the header
     * disappears too, while its title and count keep their old values. With entries, for example
     * three, the header shows count 3 and the list holds four rows. For each uid the loop stores
     * the temporary role. It then reuses cached user info or queues the uid for one batch request;
     * when all info is cached, the batch call still runs with an empty list.
     */
    public void setMicList(List<MicTopInfo> micList) {
        if (micList == null || micList.size() == 0) {
            this.micList.clear();
            notifyDataSetChanged();
            return;
        }
        this.micList.clear();
        this.micList.addAll(micList);
        headInfo.title = "麦序";
        headInfo.onLine = this.micList.size();
        headInfo.mode = MODE_ONLINE;
        List<Long> needFetchUids = new ArrayList<Long>();
        for (int i = 0; i < micList.size(); i++) {
            adminInfoMap.put(micList.get(i).userId, channelLinkCore.getTempRole(micList.get(i).userId));
            // Only uids missing from the shared map are looked up, so repeated refreshes do not
            // refetch info that is already cached.
            if (!getUserInfoMap().containsKey(micList.get(i).userId)) {
                UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getUserInfo(micList.get(i).userId);
                if (info != null) {
                    getUserInfoMap().put(micList.get(i).userId, info);
                } else {
                    needFetchUids.add(micList.get(i).userId);
                }
            }
        }
        // Fetched info reaches the screen through a later redraw, such as onMicOderLineUserInfo,
        // because binding reads getUserInfoMap each time.
        ICoreManagerBase.getCore(IUserCore.class).getUserInfoBatch(needFetchUids, true);
        Logger2.info(logTag, "upadteMicList  micList.size() = " + micList.size());
        notifyDataSetChanged();
    }

    /**
     * Walks micList directly without the header offset. Only entries whose uid is a key of
     * followMap change, to that key's boolean, and the list is redrawn even when nothing matched.
     */
    public void updateFollowStatus(Map<Long, Boolean> followMap){
        for(int i = 0; i < micList.size(); i++){
            AudienceInfo audienceInfo = micList.get(i);
            if(audienceInfo!=null && followMap.containsKey(audienceInfo.userId)){
                if(followMap.get(audienceInfo.userId)){
                    audienceInfo.isFollowed = true;
                }else{
                    audienceInfo.isFollowed = false;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Scans adapter positions, header included, and marks only the first entry with the uid, then
     * redraws. If no entry matches, nothing changes and there is no redraw.
     */
    public void markSubscribed(long uid) {
        Logger2.info(logTag, "updateSubscribe uid:" + uid);
        for (int i = 0; i < getCount(); i++) {
            AudienceInfo info = getAudienceInfo(i);
            if (info != null && info.userId == uid) {
                info.isFollowed = true;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Mirror of markSubscribed: clears the follow flag on the first matching entry only.
     */
    public void markUnsubscribed(long uid) {
        Logger2.info(logTag, "updateSubscribe uid:" + uid);
        for (int i = 0; i < getCount(); i++) {
            AudienceInfo info = getAudienceInfo(i);
            if (info != null && info.userId == uid) {
                info.isFollowed = false;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * The header maps to headViewType. Queue entries, and positions past the end where info is
     * null, both fall back to normalViewType.
     */
    @Override
    public int getItemViewType(int position) {
        int result = normalViewType;
        AudienceInfo info = getAudienceInfo(position);
        if (info instanceof HeadInfo) {
            result = headViewType;
        } else if (info instanceof MicTopInfo) {
            result = normalViewType;
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * For n queued users this returns n+1, one row per user plus the header, and 0 for an empty
     * queue. For example, 3 users give 4.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (micList.size() > 0) {
            count += micList.size() + 1;
        }
        return count;
    }


    /**
     * For valid positions: position 0 returns headInfo, and positions 1 to n return
     * micList[position-1]. With n=3, position 3 returns micList[2] and position 4 returns null. An
     * empty queue yields null for every position.
     */
    public AudienceInfo getAudienceInfo(int position) {
        AudienceInfo audienceInfo = null;
        if (micList.size() > 0) {
            int index = 0;
            if (position == index) {
                audienceInfo = headInfo;
            } else if (position < index + micList.size() + 1) {
                audienceInfo = micList.get(position - 1 - index);
            }
        }
        return audienceInfo;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The switch covers both values getItemViewType can return, so a holder is always created.
     * Normal rows use the online item layout and the header uses the head item layout.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (getItemViewType(viewType)) {

            case normalViewType:
                View itemView = LayoutInflater.from(context).inflate(R.layout.mic_info_online_item, parent, false);
                viewHolder = new MicItemViewHolder(itemView);
                break;
            case headViewType:
                itemView = LayoutInflater.from(context).inflate(R.layout.mic_info_online_head_item, parent, false);
                viewHolder = new HeadViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * A row is bound only when the holder class and the data class match: MicItemViewHolder with
     * MicTopInfo, or HeadViewHolder with HeadInfo. Every view property is set on every bind,
     * because holders are recycled and would otherwise keep a previous row's state.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        final AudienceInfo info = getAudienceInfo(position);
        if (holder instanceof MicItemViewHolder) {
            final MicItemViewHolder vHolder = (MicItemViewHolder) holder;
            if (info instanceof MicTopInfo) {
                final MicTopInfo topInfo = (MicTopInfo) info;
                vHolder.tvTitleMark.setVisibility(View.VISIBLE);
                vHolder.ivIconMic.setVisibility(View.VISIBLE);
                vHolder.focus.setVisibility(View.VISIBLE);
                vHolder.tvClock.setVisibility(View.VISIBLE);
                // The row number is the adapter position, so the first queued user, at position 1,
                // shows 1.
                vHolder.tvTitleMark.setText(String.valueOf(position));
                UserInfo userInfo = getUserInfoMap().get(topInfo.userId);
                // The portrait source is chosen in order: the 100x100 user icon URL, then the
                // plain icon URL or a positive icon index, and finally the queue entry's own
                // portrait URL with the default portrait as placeholder.
                if(userInfo!=null && !TextUtils.isEmpty(userInfo.iconUrl_100_100)){
                    BasicFaceHelper.refreshUserFace(userInfo.iconUrl_100_100, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, vHolder.ivPortrait, ImageOptions.faceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                }else if(userInfo!=null && (!TextUtils.isEmpty(userInfo.iconUrl) || userInfo.iconIndex > 0)){
                    BasicFaceHelper.refreshUserFace(userInfo.iconUrl, userInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, vHolder.ivPortrait, ImageOptions.faceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                }else {
                    ImageLoader.loadImage(topInfo.portrait, vHolder.ivPortrait, ImageOptions.defaultOptions(),
                            com.garvato.liveapi.R.drawable.default_portrait,com.garvato.liveapi.R.drawable.default_portrait);
                }

                // The mic icon is always shown; isGameMic only picks which of the two drawables it
                // uses.
                if (topInfo.isGameMic) {
                    vHolder.ivIconMic.setVisibility(View.VISIBLE);
                    vHolder.ivIconMic.setImageResource(R.drawable.icon_mic_queue_ing);
                } else {
                    vHolder.ivIconMic.setVisibility(View.VISIBLE);
                    vHolder.ivIconMic.setImageResource(R.drawable.icon_mic_queue_wait);
                }

                // A non-empty name from the queue wins. Without it, loaded user info
                // supplies reserve1, then nickName, then "用户" plus the uid. With neither, the
                // empty name is shown.
                if (StringUtil.isNullOrEmpty(topInfo.name) && userInfo != null) {
                	if(!StringUtil.isNullOrEmpty(userInfo.reserve1)){
                		vHolder.nickName.setText(userInfo.reserve1);
                	}else if(!StringUtil.isNullOrEmpty(userInfo.nickName)){
                   		vHolder.nickName.setText(userInfo.nickName);
                   	}else{
                		vHolder.nickName.setText("用户"+userInfo.userId);
                	}
                } else {
                    vHolder.nickName.setText(topInfo.name);
                }

                // On the viewer's own row there is no follow button. The end-link button appears
                // only during multi-talk. Confirming its dialog broadcasts onInviteeStopLianMai to
                // ILianMaiClient listeners instead of calling a core directly.
                if (LoginUtil.getUid() == topInfo.userId) {
                    vHolder.focus.setVisibility(View.GONE);
                    if (!ICoreManagerBase.getCore(ILianMaiCore.class).isMultiTalk()){
                        vHolder.mutiMicLayout.setVisibility(View.GONE);
                    } else {
                        vHolder.mutiMicLayout.setVisibility(View.VISIBLE);
                        vHolder.multiMicText.setText(R.string.str_multi_mic_cancel);
                        vHolder.multiMicText.setTextColor(0xFFFFFFFF);
                        vHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_over);
                        vHolder.mutiMicLayout.setOnClickListener(new View.OnClickListener() {//点击结束连麦
                            @Override
                            public void onClick(View v) {
                                if (dialogLinkManager == null) {
                                    dialogLinkManager = new DialogLinkManager(context);
                                }
                                dialogLinkManager.showOkCancelDialog(context.getString(R.string.lianmai_cancel_msg), "结束连麦", "取消", true, true, new DialogLinkManager
                                        .OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        ICoreManagerBase.notifyClients(ILianMaiClient.class, "onInviteeStopLianMai");
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (dialogLinkManager != null) {
                                            dialogLinkManager.dismissDialog();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Other users' rows always hide the end-link button, undoing any state left
                    // from a recycled own-row holder.
                    vHolder.focus.setVisibility(View.VISIBLE);
                    vHolder.mutiMicLayout.setVisibility(View.GONE);
                }
                // Styling runs even when the button was just hidden for the viewer's own row, so a
                // recycled holder always has matching text, colour and icon.
                if (topInfo.isFollowed) {
                    vHolder.focus.setText("已关注");
                    vHolder.focus.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
                    vHolder.focus.setTextColor(context.getResources().getColor(R.color.txt_color_follow));
                    vHolder.focus.setGravity(Gravity.CENTER);
                    vHolder.focus.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                } else {
                    // setCompoundDrawables uses the drawable's current bounds, unlike the
                    // intrinsic-bounds variant used for the followed state, so the bounds are set
                    // to its minimum size first or the icon may not be drawn.
                    Drawable drawable= context.getResources().getDrawable(com.garvato.liveapi.R.drawable.living_icon_follow_new);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    vHolder.focus.setCompoundDrawables(drawable, null, null, null);
                    vHolder.focus.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);
                    vHolder.focus.setTextColor(context.getResources().getColor(R.color.txt_color_unfollow));
                    vHolder.focus.setText("关注");
                    vHolder.focus.setGravity(Gravity.CENTER_VERTICAL);
                }

                // The countdown appears only on the first queued user, and only while
                // countdownSeconds is positive and the channel is not in control-mic mode. For
                // example, 15 shows the remaining-time label with 15 seconds; 0 hides it.
                if (position == 1) {//第一位显示倒计时
                    if (countdownSeconds > 0 && !ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().isControlMic) {
                        vHolder.tvClock.setVisibility(View.VISIBLE);
                        vHolder.tvClock.setText("剩余：" +String.valueOf(countdownSeconds) +"秒");
                    } else {
                        vHolder.tvClock.setVisibility(View.GONE);
                    }
                } else {
                    vHolder.tvClock.setVisibility(View.GONE);
                }
                // The role badge needs an adminInfoMap entry for the uid and portrait orientation.
                // RoleUtil supplies the drawable, and a null drawable hides the badge.
                if (this.adminInfoMap.containsKey(topInfo.userId) && !UiUtils.isLandScape()) {
                    Drawable drawable = RoleUtil.getDrawalbeRole(topInfo.userId);
                    if (drawable != null) {
                        vHolder.role.setVisibility(View.VISIBLE);
                        vHolder.role.setImageDrawable(drawable);
                    } else {
                        vHolder.role.setVisibility(View.GONE);
                    }
                } else {
                    vHolder.role.setVisibility(View.GONE);
                }
                // The click listener captures this bind's position and topInfo. Rebinding the
                // holder replaces it, so a click always acts on the entry last bound there.
                if (this.canManageMic){
                    vHolder.moreButton.setVisibility(View.VISIBLE);
                    vHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (micListener != null){
                                micListener.onMoreClick(position, topInfo);
                            }
                            showMicMenu(position, topInfo);
                        }
                    });
                }else{
                    vHolder.moreButton.setVisibility(View.GONE);
                }
                // Runs for every queue row; loadMicAvatar skips the call when the mic image loader
                // is missing.
                loadMicAvatar(topInfo.userId,position,vHolder.icAddV);
            }
            // Set for every normal holder, even when the data is not a MicTopInfo;
            // showUserInfoPopup re-reads the entry at click time.
            vHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserInfoPopup(position);
                }
            });
            // The follow state is re-read from getAudienceInfo at click time. Not followed sends
            // onFollowLoading with style 2 and reports the click; followed sends onUnfollowLoading
            // with style 3. micListener must already be set. The adapter does not flip isFollowed
            // here; updateFollowStatus, markSubscribed or markUnsubscribed do that later.
            vHolder.focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAudienceInfo(position)!=null && !getAudienceInfo(position).isFollowed){
                        micListener.onFollowLoading(position, "正在加载中",2);
                        reportFollowLoading();
                    }else if(getAudienceInfo(position)!=null && getAudienceInfo(position).isFollowed){
                        micListener.onUnfollowLoading(position, "正在加载中",3);
                    }
                }
            });
        } else if (holder instanceof HeadViewHolder) {
            final HeadViewHolder vHolder = (HeadViewHolder) holder;
            if (info instanceof HeadInfo) {
                final HeadInfo headInfoInfo = (HeadInfo) info;
                // Title and count are joined by two spaces; with three users the header reads the
                // title, two spaces, then 3.
                vHolder.tvTitleCount.setText(headInfoInfo.title + "  " + headInfoInfo.onLine);

                // The string is only built when verbose logging is enabled, which avoids the
                // concatenation cost on every bind.
                if(!Logger2.isLogLevelAboveVerbose())
                    Logger2.verbose("onBindViewHolder", " headInfoInfo.title " + headInfoInfo.title + " headInfoInfo.onLine " + headInfoInfo.onLine
                            + "headInfoInfo.isDisableMic = " + headInfoInfo.isDisableMic + "headInfoInfo.isGuestLimited = " + headInfoInfo.isGuestLimited
                            + "headInfoInfo.isControlMicMic = " + headInfoInfo.isControlMicMic);

                // In online mode only one notice is shown, picked in priority order: mic disabled,
                // then control-mic, then guest-limited. With none set, the notice is hidden, and
                // the more button is hidden in every case.
                if (headInfoInfo.mode == MODE_ONLINE) {//麦序模式下显示：全员禁麦等信息
                    vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                    vHolder.moreBtn.setVisibility(View.GONE);
                    if(headInfoInfo.isDisableMic) {
                        vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                        vHolder.tvMicInfo.setText("管理员禁麦");
                    } else if(headInfoInfo.isControlMicMic) {
                        vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                        vHolder.tvMicInfo.setText("管理员控麦");
                    } else if(headInfoInfo.isGuestLimited) {
                        vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                        vHolder.tvMicInfo.setText("游客被管理员禁麦");
                    } else{
                        vHolder.tvMicInfo.setVisibility(View.GONE);
                    }
                } else if (headInfoInfo.mode == MODE_OFFLINE && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                    vHolder.tvMicInfo.setVisibility(View.GONE);
                    vHolder.moreBtn.setVisibility(View.VISIBLE);
                    vHolder.moreBtn.setOnClickListener(moreClickListener);
                    ChannelInfo currentInfo = channelLinkCore.getCurrentChannelInfo();
                    if (currentInfo.disableAllText) {
                        vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                        vHolder.tvMicInfo.setText("已全体禁言");
                        vHolder.tvMicInfo.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.txt_color_four));
                    } else {
                        vHolder.tvMicInfo.setVisibility(View.GONE);
                    }
                } else if (headInfoInfo.mode == MODE_OFFLINE && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()
                        && channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                    vHolder.tvMicInfo.setVisibility(View.GONE);
                    vHolder.moreBtn.setVisibility(View.GONE);
                    if (channelLinkCore.getCurrentChannelInfo().disableAllText) {
                        vHolder.tvMicInfo.setVisibility(View.VISIBLE);
                        vHolder.tvMicInfo.setText("已全体禁言");
                        vHolder.tvMicInfo.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.txt_color_four));
                    }
                }else if(headInfoInfo.mode == MODE_OFFLINE){
                    vHolder.tvMicInfo.setVisibility(View.GONE);
                    vHolder.moreBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hook for subclasses. The base returns null, which adds nothing; a non-empty list is placed
     * at the top of the menu, before the built-in buttons.
     */
    protected List<ButtonItem> getExtraButtons(int position, MicTopInfo topInfo) {
        return null;
    }

    /**
     * Builds the action sheet for one queued user and shows it only when at least one button was
     * added. The ban toggle needs a target whose static role is below 255 and who is not the
     * viewer. The queue add/remove toggle needs portrait orientation and an admin or owner viewer.
     * Role changes are for the owner only. Each built-in action reports a statistic with its own
     * code before calling the channel core.
     */
    protected void showMicMenu(int position, final MicTopInfo topInfo) {
        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0007");
        List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
        List<ButtonItem> extraBtns = getExtraButtons(position, topInfo);
        if (extraBtns != null && extraBtns.size() > 0) {
            buttonItems.addAll(extraBtns);
        }
        if (RoleUtil.getSaticRole(topInfo.userId) < 255 && LoginUtil.getUid() != topInfo.userId) {
            // Whether the target is currently in the temporary ban set decides between the lift
            // button and the ban button; both call addTempBannUser with the opposite flag.
            if (channelLinkCore.getTempBannUsers().contains(topInfo.userId)) {
                buttonItems.add(new ButtonItem("解除禁言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0002");
                        channelLinkCore.addTempBannUser(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid, false, topInfo.userId, null);
                    }
                }));
            } else {
                buttonItems.add(new ButtonItem("禁止发言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0001");
                        channelLinkCore.addTempBannUser(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid, true, topInfo.userId, null);
                    }
                }));
            }
        }
        // The queue is read once when the menu is built. The add and remove actions later check
        // that the viewer is still In_Channel before acting.
        final List<Long> queueList = channelLinkCore.getMiceQueueUsers();
        if (!UiUtils.isLandScape() && (channelLinkCore.isChannelAdmin() || channelLinkCore.isChannelOwner())) {
            if (queueList.contains(topInfo.userId)) {
                buttonItems.add(new ButtonItem("从麦序移除", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0009");
                            channelLinkCore.kickMiceQueueUser(topInfo.userId);
                        }
                    }
                }));
            } else {
                buttonItems.add(new ButtonItem("抱上麦序", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                            CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0008");
                            channelLinkCore.pushMiceQueueUser(topInfo.userId);
                        }
                    }
                }));
            }
        }
        // Owner-only role buttons, shown for users currently in the queue. For a queued user with
        // static role 100, the owner sees one button that calls setAdminUser from 100 to 200 and
        // another that, after confirmation, calls it from 100 to 230.
        if(channelLinkCore.isChannelOwner()){
        	final int nCurRole = RoleUtil.getSaticRole(topInfo.userId);
            // A queued user with role 200 gets a button that moves 200 back to 100. A role below
            // 230 but not 200 gets one that moves the current role to 200. Roles of 230 or above
            // get neither.
            if (queueList.contains(topInfo.userId) && nCurRole < 230) {
            	if (nCurRole == 200) {
            		buttonItems.add(new ButtonItem("撤销卡黄", new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0006");
                                channelLinkCore.setAdminUser((int)channelLinkCore.getCurrentChannelInfo().topSid,
                                		(int)channelLinkCore.getCurrentChannelInfo().subSid, topInfo.userId,
                                		200, 100);
                            }
                            
                        }
                    }));
            	}
            	else
            	{
            		buttonItems.add(new ButtonItem("卡黄", new ButtonItem.OnClickListener() {
            			
                        @Override
                        public void onClick() {
                            if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0005");
                                channelLinkCore.setAdminUser((int)channelLinkCore.getCurrentChannelInfo().topSid,
                                		(int)channelLinkCore.getCurrentChannelInfo().subSid, topInfo.userId,
                                		nCurRole, 200);
                            }
                            
                        }
                    }));
            	}

            }

            // A second button group based on the same static role: below 230 offers a confirmed
            // move to 230, exactly 230 offers a confirmed move back to 100, and above 230 adds
            // nothing. A user with role 200 therefore sees both the 200-to-100 button and the
            // 200-to-230 button.
            final int nAdminRole = RoleUtil.getSaticRole(topInfo.userId);
            if (queueList.contains(topInfo.userId)) {
                if (nAdminRole < 230) {
                    buttonItems.add(new ButtonItem("设为管理员(VP)", new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                                // A new local manager per confirmation, separate from the field
                                // used by the end-link dialog.
                                DialogLinkManager dialogLinkManager = new DialogLinkManager(context);
                                dialogLinkManager.showOkCancelConfirmDialog("确定将此用户设置为管理员？" , "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0003");
                                        channelLinkCore.setAdminUser((int)channelLinkCore.getCurrentChannelInfo().topSid,
                                        		(int)channelLinkCore.getCurrentChannelInfo().subSid, topInfo.userId,
                                        		nAdminRole, 230);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }, true);
                            }
                        }
                    }));
                }else if(nAdminRole == 230){
                    buttonItems.add(new ButtonItem("撤销管理员权限", new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (channelLinkCore.getCurrentState() == ChannelState.In_Channel) {
                                DialogLinkManager dialogLinkManager = new DialogLinkManager(context);
                                dialogLinkManager.showOkCancelConfirmDialog("确定撤销管理员？" , "撤销管理", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51022", "0004");
                                        channelLinkCore.setAdminUser((int)channelLinkCore.getCurrentChannelInfo().topSid,
                                        		(int)channelLinkCore.getCurrentChannelInfo().subSid, topInfo.userId,
                                        		230, 100);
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
        }
        // The list is never null. An empty list, for example a non-owner in landscape looking at
        // their own row with no extra buttons, shows no dialog at all.
        if (buttonItems != null && buttonItems.size() > 0) {
            DialogLinkManager dialogLinkManager = new DialogLinkManager(context);
            dialogLinkManager.showBottomBtnDialog(null , buttonItems, "取消", true, true);
        }
    }
    /**
     * The item-click statistic is always sent; the extra event is sent only when the position
     * holds a queue entry, not the header.
     */
    public void reportItemClick(int index){
        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51003", "0002");
        AudienceInfo info=getAudienceInfo(index);
        if(info instanceof MicTopInfo) {
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByEvent(LoginUtil.getUid(), "51001", "0045");
        }
    }
    public void reportFollowLoading(){
        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoByType(LoginUtil.getUid(), "51003", "0003");
    }
    /**
     * Looks up the header's views once, so binding does not search the layout again.
     */
    public class HeadViewHolder extends BaseViewHolder {
        public LinearLayout titleLayout;
        public TextView tvTitleCount;
        public TextView tvMicInfo;
        public View moreBtn;

        public HeadViewHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.online_and_mic_title);
            tvTitleCount = (TextView) itemView.findViewById(R.id.tv_title_count);
            tvMicInfo = (TextView) itemView.findViewById(R.id.tv_mic_info);
            moreBtn = itemView.findViewById(R.id.iv_more);
        }
    }

    /**
     * Holds the views of one queue row, found once at creation and reused across binds.
     */
    public class MicItemViewHolder extends BaseViewHolder {
        public int index;
        public View itemLayout;
        public TextView tvTitleMark;
        public CircleImageView ivPortrait;
        public ImageView icAddV;
        public TextView nickName;
        public TextView tvClock;
        public ImageView ivIconMic;
        public TextView focus;
        public ImageView onlineUserForbiden;
        public View divier;
        public ImageView role;
        public View mutiMicLayout;
        public TextView multiMicText;
        public ImageView moreButton;

        public MicItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.list_item_normal);
            tvTitleMark = (TextView) itemView.findViewById(R.id.tv_title_mark);
            ivPortrait = (CircleImageView) itemView.findViewById(R.id.iv_portrait);
            icAddV=(ImageView)itemView.findViewById(R.id.iv_icon_add_v);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            tvClock = (TextView) itemView.findViewById(R.id.tv_clock);
            ivIconMic = (ImageView) itemView.findViewById(R.id.iv_icon_mic);
            focus = (TextView) itemView.findViewById(R.id.focus);
            onlineUserForbiden = (ImageView) itemView.findViewById(R.id.onlineUserForbiden);
            role = (ImageView) itemView.findViewById(R.id.role);
            divier = itemView.findViewById(R.id.tv_title_count_divier);
            mutiMicLayout = itemView.findViewById(R.id.multi_mic_layout);
            multiMicText = (TextView) itemView.findViewById(R.id.multi_mic);
            moreButton = (ImageView)itemView.findViewById(R.id.more);
        }
    }


    /**
     * Passes the queue position through to the mic image loader; does nothing when that loader was
     * unavailable at construction.
     */
    public void loadMicAvatar(long uid,int index,ImageView view){
    	if(micUiCore!=null)
    		micUiCore.loadMicAvatar(uid,index,view);
    }
    /**
     * The user-info map argument is not used. A redraw is enough, because binding reads names and
     * portraits from getUserInfoMap.
     */
    @CoreEvent(coreClientClass = IMicClient.class)
    public void onMicOderLineUserInfo(Map<Long, UserInfo> userInfos) {
        notifyDataSetChanged();
    }

    /**
     * When the event concerns the logged-in user with a positive role, canManageMic is recomputed
     * from the admin check alone. Any uid above 0 with a positive role has its role stored and
     * triggers a redraw. Events with a null or non-positive role leave any existing adminInfoMap
     * entry in place.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelRolesChange(long userId, AdminInfo tempRole, boolean fromMyself) {
        Logger2.info(logTag, " onChannelRolesChange  uid = " + userId + " isUp = " + fromMyself + " role = " + tempRole);
        if (LoginUtil.isLogined() && userId > 0 && userId == LoginUtil.getUid() && tempRole !=null && tempRole.role > 0){
            canManageMic = channelLinkCore.isChannelAdmin();
        }
        if (userId > 0 && tempRole !=null && tempRole.role > 0 && adminInfoMap != null) {
            adminInfoMap.put(userId, tempRole);
            notifyDataSetChanged();
        }
    }

    /**
     * Reports the header more-button click with the current top channel id, then offers a single
     * toggle. When all text is already disabled, the offered action calls setDisableAllText with
     * 1. Otherwise it asks for confirmation, then calls it with 2 and dismisses the shared dialog.
     */
    private class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final ChannelInfo currentChannel = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            Property property = new Property();
            property.putString("key1", String.valueOf(currentChannel.topSid));
            CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoWithProperty(LoginUtil.getUid(), "51305", "0004", property);
            if (currentChannel.disableAllText) {//已经是全体禁言状态
                DialogLinkManager dialogLinkManager = new DialogLinkManager(context);
                List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
                buttonItems.add(new ButtonItem("解除禁止所有人发言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        ChannelInfo currentChannel = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                        Property property = new Property();
                        property.putString("key1", String.valueOf(currentChannel.topSid));
                        CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoWithProperty(LoginUtil.getUid(), "51305", "0006", property);
                        ICoreManagerBase.getChannelLinkCore().setDisableAllText(currentChannel.topSid, currentChannel.subSid, 1);
                    }
                }));
                dialogLinkManager.showBottomBtnDialog(null, buttonItems, "取消", true, true);
            } else {
                DialogLinkManager manager = new DialogLinkManager(context);
                List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
                buttonItems.add(new ButtonItem("禁止所有人发言", new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (dialogLinkManager == null) {
                            dialogLinkManager = new DialogLinkManager(context);
                        }
                        // Span ranges come from the two pieces: tips has 12 characters, 11 plus
                        // the newline, and tips1 has 14. [0,11) centres the first line without its
                        // newline. [12,26) shrinks the second line to 0.8 size, recolours it and
                        // centres it. These offsets must change if either text changes.
                        SpannableString spannableString = new SpannableString("确定禁止所有人发言吗？\n禁止后所有人将无法在公屏发言");
                        String tips = "确定禁止所有人发言吗？\n";
                        String tips1 = "禁止后所有人将无法在公屏发言";
                        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, tips.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new RelativeSizeSpan(0.8f), tips.length(), tips.length() + tips1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(com.garvato.liveapi.R.color.txt_color_three)), tips.length(), tips.length() + tips1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), tips.length(), tips.length() + tips1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        dialogLinkManager.showOkCancelDialog(spannableString, "确定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {
                                ChannelInfo currentChannel = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                                Property property = new Property();
                                property.putString("key1", String.valueOf(currentChannel.topSid));
                                CoreFactory.getCore(IHiidoStatisticCore.class).statisticToHiidoWithProperty(LoginUtil.getUid(), "51305", "0005", property);
                                ICoreManagerBase.getChannelLinkCore().setDisableAllText(currentChannel.topSid, currentChannel.subSid, 2);
                                // The shared dialog is dismissed explicitly on OK and on cancel,
                                // because it is kept in the field and reused.
                                dialogLinkManager.dismissDialog();
                            }

                            @Override
                            public void onCancel() {
                                dialogLinkManager.dismissDialog();
                            }
                        });

                    }
                }));
                manager.showBottomBtnDialog(null, buttonItems, "取消", true, true);
            }
        }
    }

    /**
     * Nothing happens, not even the statistic, until micListener is set. The channel owner who
     * holds the current top mic gets the anchor card, in landscape or portrait form as the
     * listener reports. The viewer's own entry during mobile live without multi-talk gets the
     * scene-flag personal popup. Everyone else gets the dim personal popup, shown only when the
     * factory returns one.
     */
    public void showUserInfoPopup(int position) {
        if (micListener != null) {
            AudienceInfo audienceInfo = getAudienceInfo(position);
            if (audienceInfo != null) {
                if (audienceInfo.isChannelOwner() && audienceInfo.userId == ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()) {
                    if (micListener.isLandscape())
                        AnchorInfoCardPopupComponent.newInstanceLandscapeDim(audienceInfo.userId, true, audienceInfo.portrait, true).show(fragmentManager, "ANCHORINFOCARD_COMPENENT");
                    else
                        AnchorInfoCardPopupComponent.newInstanceLandscapeDim(audienceInfo.userId, false, audienceInfo.portrait, true).show(fragmentManager, "ANCHORINFOCARD_COMPENENT");
                } else {
                    if ((audienceInfo.userId == LoginUtil.getUid()) && ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive() && !ICoreManagerBase.getCore(ILianMaiCore.class).isMultiTalk()){
                        PersonalInfoPopupComponent.newInstanceWithSceneFlags(LoginUtil.getUid(), true, true, true).show(fragmentManager, "Personal_Info_Popup_-Fragment");
                    }else {
                        PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceDimOpenNoble(audienceInfo.userId, true, true);
                        if(component != null){
                            component.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                        }
                    }
                }
                reportItemClick(position);
            }
        }
    }

    /**
     * The three flags drive the online-mode notice priority in onBindViewHolder. The null checks
     * keep this safe after release; the redraw always runs.
     */
    public void updateHeadControlFlags(boolean isDisableMic,boolean isControlMicMic,boolean isGuestLimited){
        if(headInfo != null)
            headInfo.isDisableMic = isDisableMic;
        if(headInfo != null)
            headInfo.isControlMicMic = isControlMicMic;
        if(headInfo != null)
            headInfo.isGuestLimited = isGuestLimited;
        notifyDataSetChanged();

    }

    public void setMicListener(MicListener micListener) {
        this.micListener = micListener;
    }
    /**
     * The position argument is not used. The value is always stored, but a redraw happens only
     * with a non-null list view, a non-empty queue and a positive value, so setting 0 hides the
     * clock only on the next redraw from elsewhere.
     */
    public void setCountdown(int position, ListView listView, long second) {
        countdownSeconds = second;
        if (listView != null && micList.size() > 0 && second > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * isAllDisable is not used: the redraw re-reads disableAllText from the current ChannelInfo.
     * Events are dropped while either current channel id is 0, and events for other channels are
     * ignored.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onDisableAllText(final long topSid, final long subSid, final long sid, boolean isAllDisable) {
        long currentTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long currentSubSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        if (currentTopSid == 0 || currentSubSid == 0) {
            return;
        }
        if (currentTopSid == topSid && currentSubSid == subSid) {
            notifyDataSetChanged();
        }
    }

    /**
     * Asks the channel roles whether the viewer is a manager of the current top and sub channel.
     */
    protected boolean isChannelManager() {
        IChannelLinkCore channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        long currentTopSid = channelLinkCore.getCurrentChannelInfo().topSid;
        long currentSubSid = channelLinkCore.getCurrentChannelInfo().subSid;
        return ICoreManagerBase.getChannelLinkCore().getChannelRoles().isChannelMA(currentTopSid, currentSubSid);
    }

    /**
     * Unregisters from core events and drops references. Afterwards the adapter must not be bound
     * or updated, since binding and the menus use context and channelLinkCore, which are now null.
     */
    public void release(){
        ICoreManagerBase.removeClient(this);
        if(adminInfoMap != null)
            adminInfoMap.clear();
        context = null;
        channelLinkCore = null;
        headInfo = null;
        dialogLinkManager = null;
        moreClickListener = null;
        fragmentManager = null;

    }

    /**
     * onMoreClick runs before the adapter shows its own menu. isLandscape selects the anchor
     * card variant.
     */
    public interface MicListener {
        /**
         * The adapter passes style 2 for follow requests and style 3 for unfollow requests, both
         * with a loading tip, and leaves changing isFollowed to the follow methods.
         */
        void onFollowLoading(final int position, String tip,int style);

        void onUnfollowLoading(int position,String tip,int style);
        void onMoreClick(int position, MicTopInfo info);

        boolean isLandscape();
    }

}

/*
 * Shows a popup list of lianmai applications in a live channel and lets the current user accept
 * one applicant, open a user's card, or pull to reload the list. Each refresh, pull or scroll to
 * the end calls ILianMaiCore.queryApplyList, and the rows arrive later through onLianMaiApplyList.
 * That handler also fills adminInfoMap and starts a basic user info request, whose reply fills
 * userInfoMap so that rows redraw with avatars and nicknames. Core events about the invitee's
 * state start or reset a 15 second countdown in the adapter, which is driven by the component's
 * Handler. When the countdown runs out, or a failure event arrives, the pending applicant's row is
 * removed.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.home.BasicFaceHelper;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.lianmai.mobilelive.contract.ApplyListHost;
import com.yy.mobile.ui.lianmai.mobilelive.contract.ApplyPopupHolder;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiApplyInfo;
import com.garvato.core.lianmai.LianMaiInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A popup component that also acts as the ApplyListHost. The adapter, the header view and the two
 * user maps live on the component, so the core event handlers below can update the rows directly.
 */
public class MobileLiveLianMaiApplyListComponent extends BasePopupComponent implements ApplyListHost {
    public static final String TAG = MobileLiveLianMaiApplyListComponent.class.getSimpleName();
    private ApplyListAdapter applyListAdapter;
    /**
     * Only read by the load-more listener to refuse a second page request; no shown code sets it
     * to true.
     */
    private boolean isRequesting = false;
    private IChannelLinkCore channelLinkCore;
    /**
     * Per-user preference key, read through PreferenceUtil.forUser with the logged-in uid. It
     * defaults to true, so the exit hint shows until the user taps its close icon once.
     */
    public static final String exitHintShowKey = "lian_mai_apply_exit_hint_show";
    private View rootView;
    private EndlessListScrollListener endlessScrollListener;

    /**
     * Filled in onLianMaiApplyList with one entry per applicant uid, even when getAdminInfo
     * returns null. getView checks only containsKey, so every listed uid passes that test, and the
     * role drawable lookup decides what is shown.
     */
    protected HashMap<Long, AdminInfo> adminInfoMap = new HashMap<Long, AdminInfo>();

    public static MobileLiveLianMaiApplyListComponent newInstance() {
        return new MobileLiveLianMaiApplyListComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once per component, because onLianMaiApplyList calls getAdminInfo on it for every
        // applicant.
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
    }

    private ImageView exitIcon;

    protected PullToRefreshListView pullToRefreshListView;
    protected ListView listView;
    private View headerView;
    private TextView applyCountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView", new Object[0]);
        // The dialog style depends on the orientation at creation time: fullscreen in landscape,
        // translucent otherwise. setStyle must run before the dialog is created to take effect.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.component_mobile_live_lianmai_apply_list, container, false);

        exitIcon = (ImageView) rootView.findViewById(com.duowan.mobile.entlive.R.id.icon_exit);

        // If the user closed the exit hint before, it stays hidden. A tap on the icon hides it now
        // and stores false, so it also stays hidden in later sessions.
        if (!PreferenceUtil.forUser(LoginUtil.getUid()).getBoolean(exitHintShowKey, true)) {
            rootView.findViewById(com.duowan.mobile.entlive.R.id.exit_layout).setVisibility(View.GONE);
        }
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(com.duowan.mobile.entlive.R.id.exit_layout).setVisibility(View.GONE);
                PreferenceUtil.forUser(LoginUtil.getUid()).putBoolean(exitHintShowKey, false);
            }
        });

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(com.duowan.mobile.entlive.R.id.lv_apply_list);
        pullToRefreshListView.setOnScrollListener(new ScrollPauseListener(true, true));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, nothing is queried, and the spinner is closed 100 ms later from
                // a posted runnable rather than inside onRefresh itself. With a network, the
                // spinner stays until onLianMaiApplyList calls onRefreshComplete.
                if (checkNetToast()) {
                    queryApplyList();
                } else {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });

        // The adapter survives a destroyed and recreated view, so rows already loaded are kept. It
        // is only dropped in onDestroy.
        if (applyListAdapter == null) {
            applyListAdapter = new ApplyListAdapter(getActivity(), getTemplate());
        }
        pullToRefreshListView.setAdapter(applyListAdapter);

        listView = pullToRefreshListView.getRefreshableView();
        // The header holds the applicant count text. updateApplyCount shows it or hides it, so it
        // must be added before any list response arrives.
        headerView = inflater.inflate(com.duowan.mobile.entlive.R.layout.mobile_live_anchor_lianmai_apply_head, null, false);
        applyCountText = (TextView) headerView.findViewById(com.duowan.mobile.entlive.R.id.tv_title_count);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        // Load-more listener bound to the status layout. It is installed after the
        // ScrollPauseListener and replaces it as the list's scroll listener.
        endlessScrollListener = new EndlessListScrollListener((StatusLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.status_layout_audience_fragment));
        endlessScrollListener.setListener(
                new EndlessListScrollListener.EndlessListener() {
                    @Override
                    public boolean shouldLoadData() {
                        // While a request is marked in flight, it refuses to load and clears its
                        // own loading state 500 ms later. Without that, the footer would stay in
                        // the loading state, because no response would call onLoadComplete.
                        boolean result = true;
                        if (isRequesting) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    endlessScrollListener.onLoadComplete();
                                }
                            }, 500);
                            result = false;
                        }
                        return result;
                    }

                    @Override
                    public void onLoadData() {
                        queryApplyList();
                    }
                });
        pullToRefreshListView.setOnScrollListener(endlessScrollListener);

        // The status layout shows a spinner or a reload view, but the query is sent in both cases;
        // onLianMaiApplyList later hides the status or replaces it.
        if (isNetworkAvailable()) {
            showLoading(rootView);
        } else {
            showReload(rootView, 0, 0);
        }
        queryApplyList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated", new Object[0]);
    }

    /**
     * The "+" suffix depends on the core's total apply count, not on the count passed in. For
     * example, with a core count of 25 and 20 rows the header reads the count text for 20 followed
     * by "+". The header is hidden only when the core count is 20 or less and the count passed in
     * is 0.
     */
    private void updateApplyCount(int count) {
        headerView.setVisibility(View.VISIBLE);
        if (ICoreManagerBase.getCore(ILianMaiCore.class).getApplyCount() > 20) {
            applyCountText.setText(getString(com.duowan.mobile.entlive.R.string.str_lianmai_apply_num, count) + "+");
        } else {
            if (count == 0) {
                headerView.setVisibility(View.GONE);
            } else {
                applyCountText.setText(getString(com.duowan.mobile.entlive.R.string.str_lianmai_apply_num, count));
            }

        }
    }

    /**
     * Fire and forget: the result comes back asynchronously through the onLianMaiApplyList core
     * event, which also ends the refresh and load-more spinners.
     */
    private void queryApplyList() {
        Logger2.info(TAG, "queryLianMaiApplyList", new Object[0]);
        ILianMaiCore lianMaiCore = ICoreManagerBase.getCore(ILianMaiCore.class);
        lianMaiCore.queryApplyList();
    }

    /**
     * Cached row views, stored as the row's tag in getView and read back by updateWaitingTime to
     * patch a visible row without a full redraw.
     */
    static class ApplyListViewHolder {
        CircleImageView avatarView;
        ImageView roleView;
        ImageView nobleView;
        TextView nickNameView;
        TextView lianMaiStateView;
        TextView lianMaiTimeView;
        View itemView;
    }

    /**
     * Holds the applicant rows and the countdown state of the applicant currently being invited
     * (currentLianMaiUid, 0 when none). All updates happen on the component's Handler thread,
     * through events or posted runnables.
     */
    class ApplyListAdapter extends BaseAdapter {
        public Context context;
        public List<LianMaiApplyInfo> applyList;
        private int remainingSeconds;
        private long currentLianMaiUid = 0;
        private Template template;

        public ApplyListAdapter(Context context, Template template) {
            this.context = context;
            this.applyList = new ArrayList<>();
            this.template = template;
        }

        /**
         * Out-of-range positions, including the -1 from indexOfUid, return before anything else,
         * so neither the count nor the empty view is updated. Otherwise the uid is sent to the
         * core's deleteApplys and the row is dropped locally. The header count and the no-data
         * view follow the local list size.
         */
        public void removeApply(int position) {
            if (position < 0 || applyList.size() <= position) {
                return;
            }
            List<Uint32> adminList = new ArrayList<>();

            LianMaiApplyInfo audienceInfo = (LianMaiApplyInfo) getItem(position);
            if (audienceInfo != null) {
                adminList.add(Uint32.toUInt(audienceInfo.uid));
            }
            if (adminList != null && adminList.size() > 0) {
                Logger2.info(this, "deleteApplys audienceInfo.uid = " + audienceInfo.uid, new Object[0]);
                ILianMaiCore lianMaiCore = ICoreManagerBase.getCore(ILianMaiCore.class);
                lianMaiCore.deleteApplys(adminList);
                applyList.remove(position);
            }
            updateApplyCount(applyList.size());
            if (applyList.size() == 0) {
                showNoData(R.drawable.icon_no_anchors, com.duowan.mobile.entlive.R.string.str_lianmai_apply_no_data_tips);
            }

        }

        public void cancelCountdown() {
            getHandler().removeCallbacks(countdownRunnable);
        }

        /**
         * A null list is ignored and keeps the current rows. A non-null list replaces them fully,
         * so rows deleted locally reappear if the server still returns them.
         */
        public void setApplyList(List<LianMaiApplyInfo> newAudienceInfos) {
            if (newAudienceInfos != null) {
                applyList.clear();
                applyList.addAll(newAudienceInfos);
                notifyDataSetChanged();
            }
        }

        /**
         * Called when the countdown reaches zero or an invite fails. It first removes the pending
         * applicant's row through removeApply, which also tells the core, then clears the uid,
         * restores 15 seconds and cancels any pending tick. The final redraw lets the other rows
         * show the accept button again.
         */
        public void resetLianMaiState() {
            Logger2.info(this, "resetLianMaiState mIsCurrentLianMaiUid = " + currentLianMaiUid, new Object[0]);
            if (currentLianMaiUid != 0) {
                removeApply(indexOfUid(currentLianMaiUid));
            }
            currentLianMaiUid = 0;
            remainingSeconds = 15;
            getHandler().removeCallbacks(countdownRunnable);
            notifyDataSetChanged();
        }

        /**
         * Linear search by uid; it returns the first match, or -1 when the uid is absent or the
         * list is empty.
         */
        public int indexOfUid(long uid) {
            if (applyList != null && applyList.size() > 0) {
                for (int i = 0; i < applyList.size(); i++) {
                    if (uid == applyList.get(i).uid) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Maps a data index to a ListView child. Child positions count the header and start at the
         * first visible position. For example, data index 3, first visible position 2 and one
         * header give child 2. Rows scrolled away yield a negative index or a null child and are
         * skipped.
         */
        public void updateWaitingTime(long uid) {
            int first = listView.getFirstVisiblePosition();
            //加的数字是headerView数量
            int index = indexOfUid(uid) - first + listView.getHeaderViewsCount();

            if (index >= 0) {
                View view = listView.getChildAt(index);
                // the row may be scrolled out of the visible range
                if (view == null) {
                    return;
                }
                ApplyListViewHolder holder = (ApplyListViewHolder) view.getTag();
                if (holder != null) {
                    holder.lianMaiStateView.setVisibility(View.GONE);
                    holder.lianMaiTimeView.setVisibility(View.VISIBLE);
                    // Writes the current remainingSeconds into the row directly, instead of
                    // calling notifyDataSetChanged every second.
                    holder.lianMaiTimeView.setText(buildWaitingSpan(getString(com.duowan.mobile.entlive.R.string.str_lianmai_apply_waiting_time, remainingSeconds)));
                }
            }
        }

        /**
         * Colors the message from its fifth character to the end with social_color_3; the first
         * four characters keep the default color. An empty or null message returns null.
         */
        public SpannableString buildWaitingSpan(String msg) {
            SpannableString string = null;
            if (StringUtils.isNullOrEmpty(msg)) {
                return string;
            }
            string = new SpannableString(msg);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(com.duowan.mobile.entlive.R.color.social_color_3));
            string.setSpan(span, 4, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return string;

        }

        /**
         * The first tick runs one second after the start, and notifyDataSetChanged switches the
         * invitee's row to the time view through getView's branch for the matching uid.
         */
        public void startCountdown(long uid) {
            remainingSeconds = 15;
            currentLianMaiUid = uid;
            getHandler().postDelayed(countdownRunnable, 1000);
            notifyDataSetChanged();
        }

        /**
         * Each tick shows remainingSeconds and then decrements it, so the row counts 15, 14, down
         * to 0 over about 15 seconds after the first tick. On the tick that shows 0 it calls
         * resetLianMaiState instead of posting again. Removing callbacks before posting keeps at
         * most one tick queued.
         */
        public Runnable countdownRunnable = new Runnable() {
            @Override
            public void run() {
                updateWaitingTime(currentLianMaiUid);
                if (remainingSeconds == 0) {
                    resetLianMaiState();
                } else {
                    getHandler().removeCallbacks(countdownRunnable);
                    getHandler().postDelayed(countdownRunnable, 1000);
                }
                remainingSeconds--;
            }
        };

        /**
         * Clears the rows without touching the header or the status layout; callers show the empty
         * or no-data state themselves.
         */
        public void clearApplys() {
            if (applyList != null) {
                applyList.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return applyList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ApplyListViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ApplyListViewHolder();
                convertView = LayoutInflater.from(context).inflate(com.duowan.mobile.entlive.R.layout.mobile_live_anchor_lianmai_item, parent, false);
                viewHolder.avatarView = (CircleImageView) convertView.findViewById(com.duowan.mobile.entlive.R.id.iv_portrait);
                viewHolder.roleView = (ImageView) convertView.findViewById(com.duowan.mobile.entlive.R.id.role);
                viewHolder.nobleView = (ImageView) convertView.findViewById(com.duowan.mobile.entlive.R.id.iv_icon_nobel);
                viewHolder.nickNameView = (TextView) convertView.findViewById(com.duowan.mobile.entlive.R.id.tv_nick_name);
                viewHolder.lianMaiStateView = (TextView) convertView.findViewById(com.duowan.mobile.entlive.R.id.tv_lianmai_state);
                viewHolder.lianMaiTimeView = (TextView) convertView.findViewById(com.duowan.mobile.entlive.R.id.tv_lianmai_time);
                viewHolder.itemView = convertView.findViewById(com.duowan.mobile.entlive.R.id.list_item_normal);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ApplyListViewHolder) convertView.getTag();
            }

            // The accept button has four states. It is disabled when the lianmai state is 2, or
            // when a type 1 multi-mic session is with another uid. It is disabled with a toast
            // while a cross-channel session is running. It is replaced by the countdown text for
            // the uid in that type 1 session. Otherwise it is an active accept button.
            final LianMaiApplyInfo applyInfo = (LianMaiApplyInfo) getItem(position);
            if (applyInfo != null) {
                LianMaiInfo lianMaiInfo = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiInfo();
                if (ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiState() == 2
                        || (lianMaiInfo != null && lianMaiInfo.multiMicType == 1 && lianMaiInfo.uid != applyInfo.uid)) {
                    //已经有人连麦了，其他人不好意思，连麦不了
                    viewHolder.lianMaiStateView.setOnClickListener(null);
                    viewHolder.lianMaiStateView.setVisibility(View.VISIBLE);
                    viewHolder.lianMaiTimeView.setVisibility(View.GONE);
                    viewHolder.lianMaiStateView.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_lian_mai_apply_diable);
                } else {
                    // The listener stays attached to the disabled-looking button, so a tap still
                    // gives feedback instead of doing nothing.
                    if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelLianMai()) {
                        viewHolder.lianMaiStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.showToast(context, "请先结束一起播");
                            }
                        });
                        viewHolder.lianMaiStateView.setVisibility(View.VISIBLE);
                        viewHolder.lianMaiTimeView.setVisibility(View.GONE);
                        viewHolder.lianMaiStateView.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_lian_mai_apply_diable);
                    } else if( lianMaiInfo != null && lianMaiInfo.multiMicType == 1 && lianMaiInfo.uid == applyInfo.uid){
                        viewHolder.lianMaiStateView.setVisibility(View.GONE);
                        // The text itself is not set here; updateWaitingTime fills it on the next
                        // countdown tick.
                        viewHolder.lianMaiTimeView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.lianMaiStateView.setVisibility(View.VISIBLE);
                        viewHolder.lianMaiTimeView.setVisibility(View.GONE);
                        // Clears any countdown text left in a recycled row, since row views are
                        // reused across positions.
                        viewHolder.lianMaiTimeView.setText("");
                        viewHolder.lianMaiStateView.setText(getString(com.duowan.mobile.entlive.R.string.str_lianmai_apply_agree));
                        viewHolder.lianMaiStateView.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_lian_mai_apply_text);
                        viewHolder.lianMaiStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isNetworkAvailable()) {
                                    ILianMaiCore lianMaiCore = ICoreManagerBase.getCore(ILianMaiCore.class);
                                    // Only sends the accept request. The row is changed by the
                                    // core's later state events, such as
                                    // onInviteeLianMaiStateChanged starting the countdown, and the
                                    // immediate redraw just re-evaluates the button state.
                                    lianMaiCore.acceptLianMaiApply(applyInfo.uid);
                                    Logger2.info(this, "acceptLianMaiApply audienceInfo.uid = " + applyInfo.uid, new Object[0]);
                                    notifyDataSetChanged();
                                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51029", "0007");
                                } else {
                                    Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                // The applicant's own nick is set first and replaced below by the user info
                // nickname once onRequestBasicUserInfo has filled userInfoMap.
                viewHolder.nickNameView.setText(applyInfo.nick);
                // Avatar source in order of preference: the 100x100 user info URL, then the plain
                // icon URL or a positive icon index, then the logo URL from the apply entry while
                // user info is missing.
                UserInfo userinfo = userInfoMap.get(applyInfo.uid);
                if (userinfo != null && !TextUtils.isEmpty(userinfo.iconUrl_100_100)) {
                    BasicFaceHelper.loadFace(userinfo.iconUrl_100_100, userinfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, viewHolder.avatarView, ImageOptions.faceOptions(), R.drawable.default_portrait);
                } else if (userinfo != null && (!TextUtils.isEmpty(userinfo.iconUrl) || userinfo.iconIndex > 0)) {
                    BasicFaceHelper.loadFace(userinfo.iconUrl, userinfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, viewHolder.avatarView, ImageOptions.faceOptions(), R.drawable.default_portrait);
                } else {
                    ImageLoader.loadImage(applyInfo.logoUrl, viewHolder.avatarView, ImageOptions.defaultOptions(), R.drawable.default_portrait, R.drawable.default_portrait);
                }
                // The noble badge shows only for a non-zero noble value and when badges are not
                // hidden globally; every other case sets it to GONE so recycled rows do not keep
                // an old badge.
                if (Integer.valueOf(applyInfo.noble) != 0 && !UiUtils.shouldHideBadges()) {
                    viewHolder.nobleView.setVisibility(View.VISIBLE);
                    viewHolder.nobleView.setImageResource(NobleIconHelper.getNobleIcon(Integer.valueOf(applyInfo.noble)));
                } else {
                    viewHolder.nobleView.setVisibility(View.GONE);

                }

                if (userinfo != null && !TextUtils.isEmpty(userinfo.nickName)) {
                    viewHolder.nickNameView.setText(userinfo.nickName);
                }
                if (adminInfoMap.containsKey(applyInfo.uid) && !UiUtils.shouldHideBadges()) {
                    Drawable roleDrawable = RoleUtil.getRoleDrawableByUid(applyInfo.uid);
                    if (roleDrawable != null) {
                        viewHolder.roleView.setVisibility(View.VISIBLE);
                        viewHolder.roleView.setImageDrawable(roleDrawable);
                    } else {
                        viewHolder.roleView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.roleView.setVisibility(View.GONE);
                }
                // The whole row opens a user card for the applicant; showUserCard picks the card
                // type from the uid.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUserCard(applyInfo);
                    }
                });
            }

            return convertView;
        }
    }


    /**
     * Returns a new listener on each call. A tap shows the spinner on the root view and requeries;
     * the spinner clears when onLianMaiApplyList runs.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(rootView);
                queryApplyList();
            }
        };
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiMicTuorenResult(boolean success) {
        Logger2.info(this, "onLianMaiMicTuorenResult success = " + success, new Object[0]);
        // Only a failure is handled: the user sees a toast and the pending applicant's row is
        // removed through resetLianMaiState. A success changes nothing here.
        if (!success) {
            toast("连麦失败，也许对方已离开本直播间");
            applyListAdapter.resetLianMaiState();
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeLianMaiStateChanged(int state, long uid, long sid, long ssid) {
        Logger2.info(this, "onInviteeLianMaiStateChanged  ,uid = " + uid, new Object[0]);
        if (applyListAdapter != null) {
            // State 1 starts the countdown only for a uid still in the list; for an unknown uid
            // the rows are just redrawn. Any other state ends the countdown and removes the
            // pending row.
            if (state == 1) {
                if (applyListAdapter.indexOfUid(uid) >= 0) {
                    applyListAdapter.startCountdown(uid);
                } else {
                    applyListAdapter.notifyDataSetChanged();
                }
            } else {
                applyListAdapter.resetLianMaiState();
            }
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onInviteeRespondLianMai(long inviter, long invitee, long topcid, long subcid, long type, String context) {
        Logger2.info(this, "onInviteeRespondLianMai inviter:" + inviter + ", invitee:" + invitee
                        + ", topcid:" + topcid + ", subcid:" + subcid + ", type:" + type + ", errcode:" + context,
                new Object[0]);
        // Both branches require the event's top and sub channel ids to match the current channel
        // and the inviter to be the logged-in user. Type 0 hides the popup registered with the
        // template's ApplyPopupHolder behavior; type 1 resets the countdown and removes the
        // pending row.
        if (0 == type && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            if (getTemplate() != null && getTemplate().getBehavior(ApplyPopupHolder.class).getPopupComponent() != null) {
                PopupComponent component = getTemplate().getBehavior(ApplyPopupHolder.class).getPopupComponent();
                if (component != null) {
                    component.hideSelf();
                }
            }
        } else if (1 == type && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid == topcid
                && ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid == subcid
                && inviter == LoginUtil.getUid()) {
            applyListAdapter.resetLianMaiState();
        }
    }

    @Override
    public void onDestroyView() {
        // The countdown runnable reads listView, so pending ticks are removed before the view goes
        // away.
        applyListAdapter.cancelCountdown();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears and drops the adapter so no later event handler keeps or redraws the old rows.
        if (applyListAdapter != null) {
            applyListAdapter.clearApplys();
            applyListAdapter = null;
        }
    }

    protected HashMap<Long, UserInfo> userInfoMap = new HashMap<>();

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> uids, List<UserInfo> userInfos, boolean success, CoreError error, String context) {
        // The message builds the list sizes and the context string only when debug logging is
        // enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, uids.size() + "    " + userInfos.size() + "  ctx =  " + context, new Object[0]);
        }
        // Responses are paired with uids by index, so userInfos must be at least as long as uids.
        // Rows redraw so avatars from userInfoMap replace the fallbacks.
        for (int i = 0; i < uids.size(); i++) {
            userInfoMap.put(uids.get(i), userInfos.get(i));
        }
        applyListAdapter.notifyDataSetChanged();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void notifyApplyNumber(int applyNumber) {
        Logger2.info(this, "notifyApplyNumber", new Object[0]);
        if (isVisible()) {
            queryApplyList();
        }
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onLianMaiApplyList(long error, ArrayList<LianMaiApplyInfo> infos) {
        Logger2.info(this, "onLianMaiApplyList infos = " + infos, new Object[0]);
        // The status layout, pull spinner and load-more footer all close first, whatever the
        // outcome, so a failed response never leaves a spinner showing.
        hideStatus();
        pullToRefreshListView.onRefreshComplete();
        endlessScrollListener.onLoadComplete();
        if (error == 0 && infos != null) {
            updateApplyCount(infos.size());
            // For each applicant the uid is collected for one batch user info request, and its
            // admin info is cached for the role badge. The list is set last, so the rows draw with
            // the admin map already filled.
            if (infos.size() > 0) {
                List<Long> adminUids = new ArrayList<Long>();
                for (int i = 0; i < infos.size(); ++i) {
                    LianMaiApplyInfo auditorInfo = infos.get(i);
                    adminUids.add(auditorInfo.uid);
                    adminInfoMap.put(auditorInfo.uid, channelLinkCore.getAdminInfo(auditorInfo.uid));
                }
                IUserCore core = ICoreManagerBase.getCore(IUserCore.class);
                core.requestBasicUserInfo(adminUids, false);
                applyListAdapter.setApplyList(infos);
            } else {
                applyListAdapter.clearApplys();
                showNoData(R.drawable.icon_no_anchors, com.duowan.mobile.entlive.R.string.str_lianmai_apply_no_data_tips);
            }

        } else {
            // On an error with rows already showing, the old rows stay and only a network toast
            // may appear. With no rows, the no-data view shows when the network is up and the
            // network error view when it is down.
            if (applyListAdapter != null && applyListAdapter.getCount() > 0) {
                checkNetToast();
            } else {
                if (isNetworkAvailable()) {
                    showNoData(R.drawable.icon_no_anchors, com.duowan.mobile.entlive.R.string.str_lianmai_apply_no_data_tips);
                } else {
                    showNetworkErr();
                }
            }
        }
    }

    @Override
    public PopupComponent asPopupComponent() {
        return this;
    }

    public void showUserCard(LianMaiApplyInfo applyInfo) {
        // The card depends on who the applicant is. The current top mic holder gets the anchor
        // card, with the dim flag set from the orientation. The logged-in user gets a personal
        // card with scene flags only while live and not in lianmai. Everyone else, and the user's
        // own other cases, get the dim noble-opening personal card.
        if (applyInfo.uid == ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                AnchorInfoCardPopupComponent.newInstanceLandscapeDim(applyInfo.uid, true, applyInfo.logoUrl, true)
                        .show(getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
            } else {
                AnchorInfoCardPopupComponent.newInstanceLandscapeDim(applyInfo.uid, false, applyInfo.logoUrl, true)
                        .show(getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
            }
        } else if (applyInfo.uid == LoginUtil.getUid()) {
            if( ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving() &&
                    !ICoreManagerBase.getCore(ILianMaiCore.class).isInLianMai()){
                PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceWithSceneFlags(
                        LoginUtil.getUid(), true, true, true);
                component.show(getFragmentManager(),
                        "Personal_Info_Popup_-Fragment");
            } else {
                PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceDimOpenNoble(applyInfo.uid, true, true);
                if (component != null) {
                    component.show(getFragmentManager(),
                            "Personal_Info_Popup_-Fragment");
                }
            }

        } else {
            PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceDimOpenNoble(applyInfo.uid, true, true);
            if (component != null) {
                component.show(getFragmentManager(),
                        "Personal_Info_Popup_-Fragment");
            }
        }
    }

}

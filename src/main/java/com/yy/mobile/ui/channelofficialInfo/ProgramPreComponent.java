/*
 * Shows a channel's program previews as a list in which one row at a time is expanded, and lets a
 * logged-in user follow, unfollow and share each program. Creating the view sizes thumbnails from
 * the screen width, starts a 10-second timeout and asks the channel-info core for the list. The
 * core answers through the @CoreEvent methods, which fill the adapter, expand the first row and
 * query follow states for the collected event ids. Which row is expanded lives in the core's
 * preview state, which every getView call reads. Follow requests come back through
 * onReserveProgramPreResult, and login, logout and kick-off events re-query or clear the follow
 * flags.
 */
package com.yy.mobile.ui.channelofficialInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.share.BaseCopyClickListener;
import com.yy.mobile.share.BasePlatform;
import com.yy.mobile.share.BasePlatformActionListener;
import com.yy.mobile.share.BaseShareContentCustomizeCallback;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.widget.ListViewForScrollView;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.HomeApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoClient;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.share.IShareInfoCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Program Preview (节目预告) Component
 *
 * Displays a list of program previews for the channel,
 * allows user to follow/unfollow programs.
 */
public class ProgramPreComponent extends Component {
    public static final String TAG = ProgramPreComponent.class.getSimpleName();
    public static final String EXPAND_ID_KEY = "key_expand_id";

    private ListViewForScrollView listView;
    private ProgramPreAdapter adapter;
    /**
     * Event ids of the rows last loaded, in list order; used to query follow states after loading
     * or login, and to ignore follow results for other programs.
     */
    private List<Integer> eventIds = new ArrayList<>();
    /**
     * Pixel height of each row's thumbnail; onCreateView replaces the 405 default with a 16:9
     * height from the screen width before any row is created.
     */
    private int thumbHeight = 405;

    /**
     * Formats a program's start time for the share text as month, day and hour.
     */
    private SimpleDateFormat dateFormat = DateFormats.getDateFormat("MM月dd日HH点");

    public static ProgramPreComponent newInstance() {
        return new ProgramPreComponent();
    }

    /**
     * Share text used instead of the filled template when the program has no title.
     */
    public static String fallbackShareText = "这个YY直播有点意思！千万别点错！";
    /**
     * Fallback share-text template for when config returns nothing; shareProgram replaces
     * ${objectTitle}, ${startTime} and ${shareWord}.
     */
    private static String shareTemplate = "《${objectTitle}》将在${startTime}准时开播！${shareWord}";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_program_pre_list_layout, container, false);
        listView = (ListViewForScrollView) rootView.findViewById(R.id.program_pre_list_view);
        // Must run before the adapter makes any rows, because createViewHolder reads thumbHeight
        // when it sets up a row view.
        updateThumbHeight();
        adapter = new ProgramPreAdapter(getActivity());
        listView.setAdapter(adapter);
        // The loading state stays until onRequestProgramPreList or the timeout replaces it.
        showLoading(rootView);
        loadPrograms();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fires if no list arrives within the delay set in loadPrograms: with rows already shown it
     * only raises the network toast, otherwise it swaps the list for the network error state.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 0) {
                checkNetToast();
            } else {
                showNetworkErr();
            }
        }
    };

    private void loadPrograms() {
        // Posted before the request so a quick reply can cancel it. Each call posts another copy,
        // so a retry while one is pending queues two, and removeCallbacks drops both.
        getHandler().postDelayed(timeoutRunnable, 10000);
        IChannelOfficialInfoCore core = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        core.requestProgramPreList();
    }

    /**
     * Shared by both retry hooks: it restores the loading state and requests the list again, which
     * also restarts the timeout.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgramPreComponent.this.showLoading();
            ProgramPreComponent.this.loadPrograms();
        }
    };

    /**
     * Builds a share request for one program and opens the share panel. Title, text and
     * per-platform words come from share config via getBannerCfg, and each has a built-in fallback
     * when the config is empty.
     */
    public void shareProgram(ProgramPreItemInfo item) {
        ShareApi shareApi = CoreApiManager.getInstance().getApi(ShareApi.class);
        if (shareApi == null) {
            Logger2.error("share", "shareapi is null", new Object[0]);
            return;
        }
        IChannelOfficialInfoCore core = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        // Link that is both shared and copied: reservation URL base, then id, ".html?u=" and uid.
        // A base B, id 7 and uid 9 give B7.html?u=9.
        final String shareUrl = core.getReservationUrl() + item.id + ".html?u=" + item.uid;
        ShareRequest request  = new ShareRequest();
        final String title = item == null ? "" : item.title;

        // The title template only needs ${objectTitle}; an empty config leaves just the bare
        // title.
        String shareTitleTemplate = CoreFactory.getCore(IShareInfoCore.class).getBannerCfg(3, 1, 2);
        if (StringUtils.isEmpty(shareTitleTemplate)) {
            shareTitleTemplate = "${objectTitle}";
        }
        if (StringUtils.isEmpty(title)) {
            request.title = "吃瓜小视频";
        } else {
            request.title = shareTitleTemplate.replace("${objectTitle}", title);
        }

        // This local shadows the static field of the same name, which is used here only as the
        // fallback.
        String shareTemplate = CoreFactory.getCore(IShareInfoCore.class).getBannerCfg(3, 1, 4);
        if (StringUtils.isEmpty(shareTemplate)) {
            shareTemplate = ProgramPreComponent.shareTemplate;
        }

        // Final so the customize callback below can reuse the same text for platform-specific
        // params.
        final String shareText;
        if (StringUtils.isEmpty(title)) {
            shareText = fallbackShareText;
        } else {
            String shareWord = CoreFactory.getCore(IShareInfoCore.class).getBannerCfg(3, 1, 0);
            if (StringUtils.isEmpty(shareWord)) {
                shareWord = "吃瓜小视频，看跳舞，上吃瓜";
            }
            String startTime = "";
            // A format failure is logged and leaves startTime empty, so the sentence still builds,
            // just without a time.
            try {
                if (item == null) {
                    startTime = "";
                } else {
                    startTime = dateFormat.format(item.timeStart);
                }
            } catch (Throwable t) {
                Logger2.error(this, "convert to date error e=" + t, new Object[0]);
            }
            // Each placeholder is replaced wherever it appears. With the default template and
            // title T, the text reads 《T》将在<start>准时开播！ followed by the share word.
            shareText = shareTemplate.replace("${objectTitle}", title).replace("${shareWord}", shareWord).replace("${startTime}", startTime);
        }
        request.text = shareText;
        request.context = getContext();
        request.showText = true;
        request.imageUrl = item.thumb;
        request.notificationIcon = com.garvato.liveapi.R.drawable.ic_launcher_yy;
        request.url = shareUrl;
        request.titleUrl = shareUrl;
        // With no thumbnail URL, a bundled bitmap is decoded and sent as image data instead.
        if (StringUtils.isEmpty(request.imageUrl)) {
            Logger2.info(this, "no imageurl, use default.", new Object[0]);
            request.imageData = BitmapFactory.decodeResource(getResources(), com.garvato.liveapi.R.drawable.yy_bear_logo);
        }
        BaseCopyClickListener copyLinkListener = new BaseCopyClickListener() {
            @Override
            public String makeCopyText() {
                return shareUrl;
            }
        };
        request.copyClickListener = copyLinkListener;
        // Rewrites params per platform just before sending. For the platform named by
        // getSinaWeiboName, the text becomes a tag template, then the share text, then a trailing
        // mention. For the one named by getWechatMomentsName, the share text becomes the title.
        // Other platforms keep the request as built, and the callback returns false in every case.
        BaseShareContentCustomizeCallback baseShareContentCustomizeCallback = new BaseShareContentCustomizeCallback() {

            @Override
            public boolean onShare(BasePlatform platform, BasePlatform.ShareParams shareParams) {
                String platformName = null;
                if (platform != null) {
                    platformName = platform.getName();
                    if (platformName != null) {
                        Logger2.info(this, "platformName=" + platformName, new Object[0]);
                        if (platformName.equals(shareApi.getSinaWeiboName())) {
                            String shareWeiboTemplate = CoreFactory.getCore(IShareInfoCore.class).getBannerCfg(3, 1, 1);
                            if (StringUtils.isEmpty(shareWeiboTemplate)) {
                                shareWeiboTemplate = "#" + "吃瓜小视频" + "#";
                            }
                            String weiboContent = shareWeiboTemplate + shareText + " @" + "手机YY";
                            shareParams.setText(weiboContent);
                        } else if (platformName.equals(shareApi.getWechatMomentsName())) {
                            shareParams.setTitle(shareText);
                        }
                    }
                }
                return false;
            }
        };
        // The success, error and cancel callbacks are empty, so the outcome of a share changes
        // nothing in this component.
        shareApi.showShare(getContext(), request, baseShareContentCustomizeCallback, new BasePlatformActionListener() {
            @Override
            public void onComplete(BasePlatform platform, int action, HashMap<String, Object> res) {

            }

            @Override
            public void onError(BasePlatform platform, int action, Throwable t) {

            }

            @Override
            public void onCancel(BasePlatform platform, int action) {

            }
        });
    }

    /**
     * Both retry hooks return the same listener, so any error or empty state reloads the list.
     */
    @Override
    public View.OnClickListener getLoadListener() {
        return retryListener;
    }

    public View.OnClickListener getNoMobileLiveDataListener() {
        return retryListener;
    }

    /**
     * Handles the list reply. A null list or result -1 is a failure: visible rows are kept with a
     * toast, or the network error shows if there are none. An empty list clears the rows and shows
     * the no-content state. Otherwise the rows are replaced, the first row is expanded, and follow
     * states are requested for the new ids when the user is logged in.
     */
    @CoreEvent(coreClientClass = IChannelOfficialInfoClient.class)
    public void onRequestProgramPreList(int result, ArrayList<ProgramPreItemInfo> items) {
        // Every reply, success or failure, cancels the pending timeout so it cannot overwrite the
        // state set below.
        getHandler().removeCallbacks(timeoutRunnable);
        hideStatus();
        if (items == null || result == -1) {
            if (adapter == null || adapter.getCount() <= 0) {
                showNetworkErr();
            } else {
                checkNetToast();
            }
            return;
        }
        if (items.size() == 0) {
            adapter.clearItems();
            int logoResId = com.garvato.liveapi.R.drawable.icon_none_content_data;
            String emptyText = "暂无预告，请稍后再来";
            showNoData(logoResId, emptyText);
            return;
        }
        adapter.setItems(items);
        IChannelOfficialInfoCore core = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        // Preview state holds the position of the expanded row, so 0 opens the first row of the
        // new list.
        core.setPreviewState(0);
        // Rebuilt from scratch so ids from a previous list do not linger.
        eventIds.clear();
        for (ProgramPreItemInfo item : items) {
            eventIds.add(item.eventId);
        }
        // Guests skip this query; onLoginSucceed sends it later with these same ids.
        if (LoginUtil.isLogined() && !StringUtils.isEmptyCollection(eventIds)) {
            core.queryReserveProgramPreState(eventIds);
        }
    }

    /**
     * Carries followed flags keyed by event id; rows whose ids are not in the map keep their
     * current flag.
     */
    @CoreEvent(coreClientClass = IChannelOfficialInfoClient.class)
    public void onReserveProgramPreState(Map<Integer, Boolean> states) {
        adapter.applyFollowStates(states);
    }

    /**
     * After login, the follow flags for the loaded list are fetched; nothing is sent if no list
     * has loaded yet.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (!StringUtils.isEmptyCollection(eventIds)) {
            IChannelOfficialInfoCore core = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
            core.queryReserveProgramPreState(eventIds);
        }
    }

    /**
     * Follow flags belong to the user, so logging out resets every row to not followed.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLogout() {
        adapter.clearFollowStates();
    }

    /**
     * Kick-off is handled like logout and clears every row's followed flag.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] kickReason, int reasonLen) {
        adapter.clearFollowStates();
    }

    /**
     * Called after a reserve/unreserve request completes; a zero code marks the program as followed.
     */
    @CoreEvent(coreClientClass = IChannelOfficialInfoClient.class)
    public void onReserveProgramPreResult(boolean event, int programId, Uint32 reason) {
        // Results with event false, and results for programs not in the current list, leave the
        // rows unchanged; the redraw only takes the follow buttons' presses again.
        if (!event || StringUtils.isEmptyCollection(eventIds) || !eventIds.contains(programId)) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Any non-zero reason code leaves the program marked as not followed.
        boolean isFollowed = reason.equals(new Uint32(0));
        // Besides setting the flag, this adjusts the fan count and re-enables the last pressed
        // follow button.
        adapter.updateFollowState(programId, isFollowed);
    }

    /**
     * Reads the current display width from the attached activity's window manager.
     */
    private void updateThumbHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = getActivity();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 16:9 height from the screen width using integer division: a width of 1080 pixels gives
        // 9720 / 16 = 607.
        thumbHeight = dm.widthPixels * 9 / 16;
    }

    /**
     * Maps a biz code to its display name using HomeApi's biz map. An empty code, a missing map or
     * an unknown code all yield the fallback label 其他.
     */
    private String resolveBizName(String biz) {
        HomeApi core = CoreApiManager.getInstance().getApi(HomeApi.class);
        Map<String, String> map = core.getBizMap();
        String result = "其他";
        if (StringUtils.isEmpty(biz) || map == null) {
            return result;
        }

        result = map.get(biz);
        return result == null ? "其他" : result;
    }

    /**
     * Caches one row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    private class ViewHolder {
        View container;
        RelativeLayout topLayout;
        TextView followButton;
        TextView infoText;
        TextView titleText;
        TextView titleTagText;
        RelativeLayout thumbLayout;
        RecycleImageView thumbImage;
        RecycleImageView playImage;
        TextView descText;
        TextView cycleTipsText;
        RelativeLayout shareLayout;
        RecycleImageView shareImage;
    }

    /**
     * Holds and binds the rows. The follow methods change rows in place, and each change calls
     * notifyDataSetChanged to redraw.
     */
    private class ProgramPreAdapter extends BaseAdapter {
        private List<ProgramPreItemInfo> items = new ArrayList<>();
        private Context context;
        /**
         * Follow button of the most recent press; it is re-enabled whenever a follow result
         * updates the rows.
         */
        private TextView pendingButton;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        public ProgramPreAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ProgramPreItemInfo getItemAt(int i) {
            return items.get(i);
        }

        /**
         * Every row reports id 0, so ids do not tell rows apart.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Row type comes from each item's viewType, which must lie in 0..2 to match
         * getViewTypeCount; all types inflate the same layout here.
         */
        @Override
        public int getItemViewType(int position) {
            ProgramPreItemInfo item = getItemAt(position);
            return item.viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Called on every bind, so each redraw re-enables the button before styling it as followed
         * or not followed.
         */
        void bindFollowButton(ViewHolder holder, ProgramPreItemInfo item) {
            holder.followButton.setEnabled(true);
            if (item.isFollow) {
                holder.followButton.setText(getResources().getString(R.string.previewed));
                holder.followButton.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.txt_color_four));
                holder.followButton.setBackgroundResource(com.garvato.liveapi.R.drawable.transparent);
            } else {
                holder.followButton.setText(getResources().getString(R.string.preview));
                holder.followButton.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.txt_color_two));
                holder.followButton.setBackgroundResource(com.garvato.liveapi.R.drawable.bg_preview_btn_selector);
            }
        }

        /**
         * Rebuilds a row on every call. A row is expanded only when its position equals the core's
         * preview state, so at most one position is open at a time.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ProgramPreItemInfo item = getItemAt(position);
            IChannelOfficialInfoCore channelCore = CoreFactory.getCore(IChannelOfficialInfoCore.class);
            int state = channelCore.getPreviewState();
            final boolean expanded = state == position;
            ViewHolder holder;

            // New views get a ViewHolder as their tag and recycled views reuse theirs, so bindItem
            // must reset every field it uses.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(com.garvato.liveapi.R.layout.item_mobile_live_preview_detail, parent, false);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindItem(holder, expanded, item);

            // Clicking a collapsed row moves the preview state to it and redraws, which collapses
            // the previously open row; clicking the open row does nothing.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!expanded) {
                        IChannelOfficialInfoCore channelCore = CoreFactory.getCore(IChannelOfficialInfoCore.class);
                        channelCore.setPreviewState(position);
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        /**
         * A null list is ignored and leaves the rows as they were.
         */
        public void setItems(List<ProgramPreItemInfo> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public void clearFollowStates() {
            if (!StringUtils.isEmptyCollection(items)) {
                for (ProgramPreItemInfo item : items) {
                    item.isFollow = false;
                }
                notifyDataSetChanged();
            }
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Only the first row with a matching event id changes. Following adds one fan; unfollowing
         * removes one but never goes below zero, so a count of 0 stays 0.
         */
        public void updateFollowState(int programId, boolean isFollowing) {
            if (StringUtils.isEmptyCollection(items)) {
                return;
            } else {
                for (ProgramPreItemInfo item : items) {
                    if (item.eventId == programId) {
                        item.isFollow = isFollowing;
                        if (isFollowing) {
                            item.fans++;
                        } else if (item.fans > 0) {
                            item.fans--;
                        }
                        break;
                    }
                }
                // The pending button is re-enabled even when no row matched the id.
                if (pendingButton != null) {
                    pendingButton.setEnabled(true);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Does nothing when there are no rows; with rows it always redraws, even for an empty or
         * null map.
         */
        public void applyFollowStates(Map<Integer, Boolean> states) {
            if (!StringUtils.isEmptyCollection(items)) {
                if (!StringUtils.isEmptyMap(states)) {
                    for (ProgramPreItemInfo item : items) {
                        if (states.containsKey(item.eventId)) {
                            item.isFollow = states.get(item.eventId);
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Also gives the thumbnail full-width layout params at the current thumbHeight; views
         * created before thumbHeight changes keep the old height.
         */
        ViewHolder createViewHolder(View view) {
            ViewHolder handler = new ViewHolder();
            handler.container = view.findViewById(com.garvato.liveapi.R.id.pre_container_d);
            handler.topLayout = (RelativeLayout) view.findViewById(com.garvato.liveapi.R.id.rl_pre_top);
            handler.followButton = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_follow_btn_d);
            handler.infoText = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_info_d);
            handler.titleText = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_title_d);
            handler.titleTagText = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_title_tag_d);
            handler.thumbLayout = (RelativeLayout) view.findViewById(com.garvato.liveapi.R.id.rl_pre_thumnb_d);
            handler.thumbImage = (RecycleImageView) view.findViewById(com.garvato.liveapi.R.id.pre_thumb_d);
            RelativeLayout.LayoutParams thumbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, thumbHeight);
            handler.thumbImage.setLayoutParams(thumbLayoutParams);
            handler.playImage = (RecycleImageView) view.findViewById(com.garvato.liveapi.R.id.pre_play_d);
            handler.descText = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_desc_d);
            handler.cycleTipsText = (TextView) view.findViewById(com.garvato.liveapi.R.id.pre_cycle_tips_d);
            handler.shareLayout = (RelativeLayout) view.findViewById(com.garvato.liveapi.R.id.rl_pre_share_d);
            handler.shareImage = (RecycleImageView) view.findViewById(com.garvato.liveapi.R.id.pre_share_d);
            return  handler;
        }

        /**
         * Fills one row. Collapsed rows hide the thumbnail, description, cycle tips and share
         * area; expanded rows show them when there is content.
         */
        void bindItem(ViewHolder holder, boolean expanded, final ProgramPreItemInfo item) {
            String dateText =  TimeUtils.formatStartTime(item.timeStart);
            String fansText = String.valueOf(item.fans);
            // The info line joins the formatted start time, a fixed run of spaces and the fan
            // count; 12 fans gives "<time>      12人预订".
            holder.infoText.setText(dateText + "      " + fansText + "人预订");
            holder.titleText.setText(item.title);
            String biz = resolveBizName(item.biz);
            // Right padding keeps room at the end of the title for the biz tag, scaled by the
            // tag's length.
            int paddingRight = measureBizPadding(biz);
            holder.titleText.setPadding(0, 0, paddingRight, 0);
            holder.titleTagText.setText(biz);

            // A new listener is set on each bind, because a recycled view still carries the
            // previous item's listener.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                ProgramPreItemInfo boundInfo = item;
                @Override
                public void onClick(View view) {
                    // Guests are sent to login and the press sends no request.
                    if(!LoginUtil.isLogined()) {
                        NavigationUtilApi core = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                        core.toLogin(getActivity(), true, false);
                        return;
                    }

                    // Users cannot follow their own program; a toast says so and no request is
                    // sent.
                    if(LoginUtil.getUid() == boundInfo.uid) {
                        Toast.makeText(getContext(), context.getResources().getString(R.string.xianchang_follow_tips),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Followed items send action 1 and others send 0, so a press toggles the
                    // current state; the outcome arrives through onReserveProgramPreResult.
                    Uint32 action = boundInfo.isFollow ? new Uint32(1) : new Uint32(0);
                    // The button stays disabled until the rows are drawn again, at the latest when
                    // the result comes.
                    holder.followButton.setEnabled(false);
                    // Only the latest pressed button is remembered; an earlier one left disabled
                    // is re-enabled by the next redraw.
                    pendingButton = holder.followButton;
                    IChannelOfficialInfoCore core = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
                    core.reserveProgramPre(boundInfo.eventId, action);
                }
            });

            bindFollowButton(holder, item);

            if (expanded) {
                holder.topLayout.setBackgroundColor(getResources().getColor(R.color.bg_preview_expand));
                holder.thumbLayout.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.VISIBLE);
                holder.shareLayout.setVisibility(View.VISIBLE);
                // Cycle tips and description are each hidden when empty, even in an expanded row.
                if (StringUtils.isEmpty(item.cycleTips)) {
                    holder.cycleTipsText.setVisibility(View.GONE);
                } else {
                    holder.cycleTipsText.setVisibility(View.VISIBLE);
                    holder.cycleTipsText.setText(item.cycleTips);
                }

                if (StringUtils.isEmpty(item.desc)) {
                    holder.descText.setVisibility(View.GONE);
                } else {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(item.desc);
                }

                holder.shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareProgram(item);
                    }
                });

                // The thumbnail loads with a default background as its placeholder.
                ImageLoader.loadImage(item.thumb, holder.thumbImage, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.mobile_live_default_background);
                // Only previewType 1 shows the play icon, which opens the item's video; the cast
                // holds because context is the activity passed to the constructor.
                if (item.previewType == 1) {
                    holder.playImage.setVisibility(View.VISIBLE);
                    holder.playImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NavigationUtilApi core = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                            core.toPlayPreviewVideo((Activity) context, item.video);
                        }
                    });
                } else {
                    holder.playImage.setVisibility(View.GONE);
                }
            } else {
                holder.topLayout.setBackgroundColor(getResources().getColor(R.color.bg_preview_shrink));
                holder.thumbLayout.setVisibility(View.GONE);
                holder.descText.setVisibility(View.GONE);
                holder.cycleTipsText.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Right padding in pixels: 10 dp per character plus (12 - length) dp, so a two-character
         * tag gets 20 + 10 = 30 dp. Tags longer than 12 characters make the second term negative,
         * and an empty tag gives 0.
         */
        int measureBizPadding(String biz) {
            int paddingRight = 0;
            if (!StringUtils.isEmpty(biz)) {
                int count = biz.length();
                paddingRight += DensityUtils.dipToPx(context, 10) * count;
                paddingRight += DensityUtils.dipToPx(context, 12 - count);
            }
            return paddingRight;
        }
    }
}

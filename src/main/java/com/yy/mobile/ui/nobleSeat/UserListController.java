/*
 * Shows a horizontal strip of users in a supplied container view: seated noble users first, then
 * other online viewers. The strip is kept in step with channel, seat, profile and user events from
 * the core. Seat responses are merged into seatList (at most 20 entries) and sorted on a
 * background HandlerThread. Removals are collected in removedUids and applied together after a
 * delay. refresh() fills free slots from the online-user and viewer lists. Every adapter update
 * goes through the main-thread handler, and the shared lists are guarded by one monitor.
 */
package com.yy.mobile.ui.nobleSeat;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardCore;
import com.yy.mobile.ui.nobleSeat.adapter.NobleSeatAdapter;
import com.yy.mobile.ui.nobleSeat.core.INobleSeatClient;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatCore;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatCoreImpl;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatData.NobleSeatItem;
import com.yy.mobile.ui.profile.PersonCardHelper;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.widget.horizontallist.AbsHListView;
import com.yy.mobile.ui.widget.horizontallist.AdapterView;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveOnlineUserCore;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Call init once before any events arrive and onDispose when done; the background thread is
 * started in init and quit in onDispose.
 */
public class UserListController {
    private static final String TAG = "UserListController";
    private Activity activity;
    private HListView listView;
    private NobleSeatAdapter adapter;
    private IChannelLinkCore channelLinkCore;
    private View container;
    private FragmentManager fragmentManager;
    /**
     * Passed to the anchor info card so it can pick its orientation; it has no effect on the
     * list's own layout.
     */
    private boolean landscape = false;

    /**
     * These three fields hold one tapped user whose profile was not cached; onRequestProfile
     * completes the tap when the profile for that uid arrives.
     */
    private boolean pendingProfileRequest = false;
    private long pendingUid = 0;
    private String pendingIcon = "";

    /**
     * Runs sortTask off the main thread; its handler can only be created after init starts the
     * thread.
     */
    private HandlerThread workThread = new HandlerThread("userListTask");
    private UiHandler workHandler;
    private UiHandler uiHandler = new UiHandler(Looper.getMainLooper());

    /**
     * seatList: 上座用户,默认填充满20人列表
     *
     * extraList: 非上座用户
     */
    private Vector<Uint32> removedUids = new Vector<Uint32>();
    private Vector<NobleSeatItem> seatList = new Vector<NobleSeatItem>();
    private Vector<NobleSeatItem> extraList = new Vector<NobleSeatItem>();

    /**
     * Zero-length array used only as a monitor around seatList, extraList and removedUids, which
     * are touched from the main thread and the work thread.
     */
    private byte[] lock = new byte[0];
    /**
     * Cap on seated entries and on the seated-plus-extra total.
     */
    private int maxCount = 20;
    private long lastRefreshTime = 0;
    /**
     * Milliseconds between refresh() runs.
     */
    private int refreshInterval = 30000;
    /**
     * Set before each seat-list request so that the next removal event listing only the current
     * user is ignored once.
     */
    private boolean selfRemovePending = true;

    private boolean initialized = false;

    /**
     * Static, so every controller writes the same property; key1 holds the current top channel id
     * and is sent with each item-click statistic.
     */
    public static final Property statProperty = new Property();

    /**
     * A second call returns at once, so the thread is not started twice. The core class is
     * registered before initListView, because initListView may request the seat list from that
     * core.
     */
    public void init(Activity activity, FragmentManager manager, View container) {
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug(TAG, "init: %s, context %s", initialized, activity);
        if (initialized) return;
        initialized = true;
        // With a null activity the controller is not registered for core events and has no activity
        // or container.
        if (activity != null) {
            ICoreManagerBase.addClient(this);
            this.activity = activity;
            this.fragmentManager = manager;
            this.container = container;
        }
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();

        // Reads the channel info before the list exists, so the statistic property has a channel
        // id even if the view setup fails.
        ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        statProperty.putString("key1", String.valueOf(channelInfo.topSid));

        workThread.start();
        // HandlerThread.getLooper waits until the started thread has its looper, so the handler is
        // never built on a null looper.
        workHandler = new UiHandler(workThread.getLooper());
        if (!CoreFactory.hasRegisteredCoreClass(NobleSeatCore.class)) {
            CoreFactory.registerCoreClass(NobleSeatCore.class, NobleSeatCoreImpl.class);
        }
        initListView();
    }

    /**
     * Builds the list and its adapter and adds it to the container. A seat request is made only
     * when already in a channel; otherwise onJoinChannelSuccess makes it later. Any failure is
     * logged and leaves the list partly built.
     */
    private void initListView() {
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug("dev", "UserListController initView", new Object[]{});

        try {
            adapter = new NobleSeatAdapter(activity);
            listView = new HListView(activity);
            listView.setDividerWidth((int) DensityUtil.dpToPx(5f, activity));
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            listView.setLayoutParams(params);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);
            listView.setSelector(R.color.transparent);
            // The 0L argument is the same one onJoinChannelSuccess passes, so both paths start the
            // list the same way.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                selfRemovePending = true;
                ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0L);
            }
            ((ViewGroup) container).addView(listView);
        } catch (Throwable e) {
            Logger2.error(this, "initListView error! " + e, new Object[0]);
        }
    }

    /**
     * Pending tasks are removed before the lists are cleared, so a delayed sort or adapter refresh
     * cannot run on emptied data.
     */
    public void onDispose() {
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug(TAG, "onDispose", new Object[0]);
        ICoreManagerBase.removeClient(this);
        if (sortTask != null) {
            workHandler.removeCallbacks(sortTask);
        }
        if (refreshAdapterTask != null) {
            uiHandler.removeCallbacks(refreshAdapterTask);
        }
        if (removeTask != null) {
            uiHandler.removeCallbacks(removeTask);
        }
        synchronized (lock) {
            seatList.clear();
            removedUids.clear();
            extraList.clear();
        }
        // If init never ran, the thread was never started and getLooper returns null, so no quit
        // is attempted.
        if (workThread != null && workThread.getLooper() != null) {
            workThread.getLooper().quit();
        }
    }

    public void setLandscape(boolean landscape) {
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug("dev", "UserListController isLandscape =" + landscape, new Object[]{});
        this.landscape = landscape;
    }

    /**
     * A join clears both the shown data and the backing lists before asking for the new seat list,
     * so users from the previous channel do not mix with the new one.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            if (adapter != null) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }

            synchronized (lock) {
                seatList.clear();
                removedUids.clear();
                extraList.clear();
            }
            // Re-arms the one-time skip of a self-removal for this new request.
            selfRemovePending = true;
            ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0L);
            statProperty.putString("key1", String.valueOf(info.topSid));
        }
    }

    /**
     * Acts only for the uid a click left pending, and clears the flag first so later profile
     * events for that uid are ignored. userType 1 opens the anchor card with the stored icon; any
     * other type opens the person card.
     */
    @CoreEvent(value = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        if (info != null && info.uid == pendingUid && pendingProfileRequest) {
            pendingProfileRequest = false;
            if (info.userType == 1) {
                if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class) != null) {
                    ICoreManagerBase.getCore(IAnchorInfoCardCore.class)
                            .showAnchorInfoCard(pendingUid, landscape, pendingIcon);
                }
            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                    PersonCardHelper.showPersonCard(pendingUid, fragmentManager);
                }
            }
        }
    }

    /**
     * Works on a copy, then swaps it in under the lock. Example: with 19 seated and a response of
     * three new uids, the first is appended to make 20 and the other two are dropped. A uid
     * already seated is replaced in place at its index instead.
     */
    @CoreEvent(value = INobleSeatClient.class)
    public void onNobleSeatInfoRsp(Vector<NobleSeatItem> items) {
        if (items != null) {
            Vector<NobleSeatItem> tmpList = new Vector<NobleSeatItem>();
            // The copy starts with seatList's order, so index j in seatList and in tmpList point
            // at the same user for every existing entry.
            tmpList.addAll(seatList);
            for (int i = 0; i < items.size(); i++) {
                // Only the first maxCount entries of a response are looked at.
                if (i >= maxCount) {
                    break;
                }
                boolean found = false;
                for (int j = 0; j < seatList.size(); j++) {
                    if (items.get(i).uid.longValue() == seatList.get(j).uid.longValue()) {
                        found = true;
                        tmpList.set(j, items.get(i));
                        break;
                    }
                }
                if (!found && tmpList.size() < maxCount) {
                    tmpList.add(items.get(i));
                }
            }

            // Cancelling the queued sort and posting it again means bursts of responses lead to
            // one sort, 800 ms after the last one.
            workHandler.removeCallbacks(sortTask);
            synchronized (lock) {
                seatList.clear();
                seatList.addAll(tmpList);
            }
            workHandler.postDelayed(sortTask, 800);

            // The 1000 ms refresh delay is longer than the 800 ms sort delay, so the adapter
            // normally reads the list after it has been sorted.
            uiHandler.removeCallbacks(refreshAdapterTask);
            uiHandler.postDelayed(refreshAdapterTask, 1000);

        }
    }

    /**
     * Removals are batched. Each event adds its uids and restarts a 3000 ms timer, so removeTask
     * runs once, 3 s after the last event in a burst.
     */
    @CoreEvent(value = INobleSeatClient.class)
    public void onNobleSeatInfoRemoveRsp(Vector<Uint32> uids) {
        if (uids != null) {
            // Only a single-uid event equal to the logged-in uid is ignored, and only while the
            // flag is set; a later self-removal is applied normally.
            if (selfRemovePending && uids.size() == 1
                    && uids.get(0).longValue() == LoginUtil.getUid()) {
                selfRemovePending = false;
            } else {
                synchronized (lock) {
                    removedUids.addAll(uids);
                }
                uiHandler.removeCallbacks(removeTask);
                uiHandler.postDelayed(removeTask, 3000);
            }
        }
    }


    @CoreEvent(value = IEntIdentityClient.class)
    public void onQueryNobleInfoByUids(long reqId, int code, List<Map<String, String>> uidInfoMaps) {
    }


    /**
     * Updates the first extra user whose uid matches, then schedules one adapter refresh 1 s
     * later. Seated users are not touched here.
     */
    @CoreEvent(value = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean success, CoreError coreError) {
        if (userInfo != null) {
            boolean needRefresh = false;
            for (int i = 0; i < extraList.size(); i++) {
                NobleSeatItem item = extraList.get(i);
                if (item != null && item.uid.longValue() == uid) {
                    // Icons are tried in the order full, 100x100, then 144x144. If all are empty
                    // the previous icon value is kept.
                    if (!StringUtil.isNullOrEmpty(userInfo.iconUrl)) {
                        item.extras.put("icon", userInfo.iconUrl);
                    } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_100_100)) {
                        item.extras.put("icon", userInfo.iconUrl_100_100);
                    } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_144_144)) {
                        item.extras.put("icon", userInfo.iconUrl_144_144);
                    }
                    // iconIndex is stored as text because extras maps strings to strings.
                    item.extras.put("iconIndex", userInfo.iconIndex + "");
                    needRefresh = true;
                    break;
                }
            }

            if (needRefresh) {
                uiHandler.removeCallbacks(refreshAdapterTask);
                uiHandler.postDelayed(refreshAdapterTask, 1000);
            }
        }
    }

    public void onResume() {

    }

    /**
     * 列表未被拖动时为 true，此时才刷新列表数据
     */
    private boolean scrollIdle = true;

    /**
     * Drag (state 1) blocks adapter updates and stop (state 0) allows them; any other state leaves
     * scrollIdle unchanged.
     */
    private AbsHListView.OnScrollListener scrollListener = new AbsHListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) {
            if (scrollState == 1) { // 手指拖动中
                scrollIdle = false;
            } else if (scrollState == 0) { // 停止滑动
                scrollIdle = true;
            }
        }
        @Override
        public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * The person or anchor card is opened for the tapped user, and the click statistic is sent
     * either way.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long uid = 0;
            String icon = "";
            // A position without an item leaves uid 0 and an empty icon.
            if (adapter.getSeatItem(position) != null) {
                uid = adapter.getSeatItem(position).uid.longValue();
                icon = adapter.getSeatItem(position).extras.get("icon");
            }

            // Only the user on the top mic can get the anchor card; everyone else gets the person
            // card directly.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == uid) {
                EntUserInfo entUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getEntUserInfo(uid);
                if (entUserInfo == null) {
                    // Without a cached profile the user type is unknown, so the tap is saved and
                    // finished later in onRequestProfile.
                    pendingProfileRequest = true;
                    pendingUid = uid;
                    pendingIcon = icon;
                    ICoreManagerBase.getCore(IProfileCore.class).requestProfile(pendingUid);
                } else if (entUserInfo.userType == 1) {
                    if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class) != null) {
                        ICoreManagerBase.getCore(IAnchorInfoCardCore.class)
                                .showAnchorInfoCard(uid, landscape, icon);
                    }
                } else {
                    if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                        PersonCardHelper.showPersonCard(uid, fragmentManager);
                    }
                }
            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                    PersonCardHelper.showPersonCard(uid, fragmentManager);
                }
            }

            ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                    .sendEventStatistic(LoginUtil.getUid(), "51001", "0020", statProperty);
        }
    };
    /**
     * 按是否上座、等级、贡献值、序号对上座用户排序
     */
    private Runnable sortTask = new Runnable() {
        // Runs on the work thread and holds the lock for the whole sort, so list updates on other
        // threads wait until it is done. Any exception is only logged, leaving the list partly
        // sorted.
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                String hasSeat;
                // This bubble sort swaps an adjacent pair when the later item has hasSeat "1" and
                // the earlier one does not. Otherwise, when both share the same hasSeat state, it
                // swaps on a lower level, then on a higher productTotalValues at equal level, then
                // on a higher seq at equal value.
                synchronized (lock) {
                // After pass i the last i+1 positions are final, so the inner loop stops before
                // them.
                for (int i = 0; i < seatList.size() - 1; i++) {
                    for (int j = 1; j < seatList.size() - i; j++) {
                        hasSeat = seatList.get(j).extras.get("hasSeat");
                        boolean needReplace = false;
                        // A missing or non-"1" hasSeat counts as not seated, and an earlier seated
                        // item is never moved behind an unseated one.
                        if (!"1".equals(seatList.get(j - 1).extras.get("hasSeat")) && "1".equals(hasSeat)) {
                            needReplace = true;
                        } else if ("1".equals(seatList.get(j - 1).extras.get("hasSeat")) != "1".equals(hasSeat)) {
                            needReplace = false;
                        } else if (seatList.get(j).grade.intValue() < seatList.get(j - 1).grade.intValue()) {
                            needReplace = true;
                        } else if (seatList.get(j).grade.intValue() == seatList.get(j - 1).grade.intValue()) {
                            if (StringUtil.safeParseInt(seatList.get(j).extras.get("productTotalValues")) >
                                    StringUtil.safeParseInt(seatList.get(j - 1).extras.get("productTotalValues"))) {
                                needReplace = true;
                            } else if (StringUtil.safeParseInt(seatList.get(j).extras.get("productTotalValues")) ==
                                    StringUtil.safeParseInt(seatList.get(j - 1).extras.get("productTotalValues"))) {
                                // The last tie-break is honour, highest first. Items equal on
                                // every key are never swapped, so they keep their order.
                                if (seatList.get(j).honour.intValue() > seatList.get(j - 1).honour.intValue()) {
                                    needReplace = true;
                                }
                            }
                        }

                        if (needReplace) {
                            NobleSeatItem item = seatList.get(j - 1);
                            seatList.set(j - 1, seatList.get(j));
                            seatList.set(j, item);
                        }
                    }
                }
                }
            } catch (Exception e) {
                if (!Logger2.isLogLevelAboveDebug()) Logger2.debug("dev", "UserListController error:" + e.getMessage(), new Object[0]);
            }
            long end = System.currentTimeMillis();
        }
    };

    /**
     * Shows seated users followed by extra users. While the list is being dragged the update is
     * skipped and not retried; the next posted task shows the data.
     */
    private Runnable refreshAdapterTask = new Runnable() {
        @Override
        public void run() {
            if (scrollIdle) {
                Vector<NobleSeatItem> vector = new Vector<>();
                vector.addAll(seatList);
                vector.addAll(extraList);
                adapter.setData(vector);
            }
        }
    };

    /**
     * Runs on the main thread and holds the lock through the filter and the adapter update, so a
     * sort on the work thread cannot interleave with it.
     */
    private Runnable removeTask = new Runnable() {
        @Override
        public void run() {
            // Returning early keeps removedUids, so the uids are applied by a later run once an
            // adapter exists.
            if (adapter == null) {
                return;
            }
            synchronized (lock) {
                Vector<NobleSeatItem> result = new Vector<NobleSeatItem>();
                for (int i = 0; i < seatList.size(); i++) {
                    boolean keep = true;
                    for (int j = 0; j < removedUids.size(); j++) {
                        if (seatList.get(i).uid.longValue() == removedUids.get(j).longValue()) {
                            keep = false;
                            break;
                        }
                    }
                    if (keep) {
                        result.add(seatList.get(i));
                    }
                }
                seatList.clear();
                seatList.addAll(result);
                if (scrollIdle) {
                    Vector<NobleSeatItem> vector = new Vector<>();
                    vector.addAll(seatList);
                    vector.addAll(extraList);
                    adapter.setData(vector);
                }
                // Cleared even when the adapter was not updated because of scrolling, since
                // seatList has already been filtered.
                removedUids.clear();
            }
        }
    };

    /**
     * The cast relies on the RelativeLayout.LayoutParams set in initListView. Portrait uses a 60
     * dp top margin and a 188 dp left margin.
     */
    private void setLayoutMarginsPortrait() {
        if (listView != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            p.topMargin = (int) DensityUtil.dpToPx(60f, activity);
            p.leftMargin = (int) DensityUtil.dpToPx(188f, activity);
            listView.setLayoutParams(p);
        }
    }

    /**
     * Landscape uses an 8 dp top margin and a 350 dp left margin.
     */
    private void setLayoutMarginsLandscape() {
        if (listView != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            p.topMargin = (int) DensityUtil.dpToPx(8f, activity);
            p.leftMargin = (int) DensityUtil.dpToPx(350f, activity);
            listView.setLayoutParams(p);
        }
    }

    /**
     * Rebuilds extraList only when there are fewer than maxCount seats, so the total stays at most
     * maxCount. Users who are seated or are the current user are skipped. Online users are read
     * from the end of their list; viewers fill any slots left after that.
     */
    private void fetchExtraUsers() {
        extraList.clear();

        if (seatList.size() < maxCount) {
            int size = seatList.size();
            int count = 0;

            LinkedList<Long> onlineUids = ICoreManagerBase.getCore(IMobileLiveOnlineUserCore.class).getOnlineUserUids();

            Vector<Long> extraUids = new Vector<Long>();
            // Walks from the end of the online list toward its start.
            for (int i = onlineUids.size() - 1; i > -1; i--) {
                Long newUid = onlineUids.get(i);

                boolean isNew = true;
                for (NobleSeatItem item : seatList) {
                    if (item.uid.longValue() == newUid.longValue()) {
                        isNew = false;
                        break;
                    }
                }

                if (isNew && newUid.longValue() != LoginUtil.getUid()) {//非坐席，且不是自己
                    // The bound is checked before adding. With 18 seats, uids are taken while 18 +
                    // taken is below 20, so up to 2 are added.
                    count = extraUids.size() + size;
                    if (count >= maxCount) {
                        break;
                    }
                    extraUids.add(newUid);
                }
            }


            //人数不足时补充其他在线用户
            if (count < maxCount) {
                // count holds the total before the latest add. Example: with 18 seats and exactly
                // two new online users, count ends at 19 while 20 slots are filled; this second
                // pass then starts, but its own bound check stops at the first new candidate.
                List<Long> viewerUids = ICoreManagerBase.getCore(IMobileLiveCore.class).getViewerUids();
                for (Long newUid : viewerUids) {
                    boolean isNew = true;
                    for (NobleSeatItem item : seatList) {
                        if (item.uid.longValue() == newUid.longValue()) {
                            isNew = false;
                            break;
                        }
                    }
                    // Viewers already picked from the online list are skipped, so no uid appears
                    // twice.
                    if (isNew && newUid.longValue() != LoginUtil.getUid() && !extraUids.contains(newUid)) {
                        if (extraUids.size() + size >= maxCount) {
                            break;
                        }
                        extraUids.add(newUid);
                    }
                }
            }

            for (Long newUid : extraUids) {
                // Each new entry gets only a uid and icon fields; its other fields are not set
                // here.
                UserInfo info = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfoByUid(newUid);

                NobleSeatItem item = new NobleSeatItem();
                item.uid = new Uint32(newUid);

                Map<String, String> props = new HashMap<String, String>();

                // 本地没有用户信息时向服务端请求
                if (info == null) {
                    // The reply arrives in onRequestDetailUserInfo, which fills in this entry's
                    // icon.
                    ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(newUid, false);
                    props.put("icon", "");
                    props.put("iconIndex", "0");

                } else if (info.iconUrl == null) {
                    props.put("icon", "");
                    props.put("iconIndex", String.valueOf(info.iconIndex));

                } else {
                    boolean isIconUrlEmpty = info.iconUrl.equals("") || info.iconUrl.equals("null");
                    //图标url可能为空串或"null"
                    if (isIconUrlEmpty) {
                        props.put("icon", "");
                        props.put("iconIndex", String.valueOf(info.iconIndex));
                    } else {
                        // With a usable icon URL no iconIndex key is added.
                        props.put("icon", info.iconUrl);

                    }

                }

                item.extras = props;
                extraList.add(item);
            }
            extraUids.clear();
        }
    }

    /**
     * lastRefreshTime starts at 0, so the first call passes the check. The time is updated even
     * when seats are full, so the next try waits another 30 s.
     */
    public void refresh() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime > refreshInterval) { // 30s refresh
            lastRefreshTime = currentTime;

            // Extra users are rebuilt only when seats are short. The 1300 ms delay puts this
            // adapter update after any refresh posted by a seat response just before.
            if (seatList.size() < maxCount) {
                fetchExtraUsers();

                uiHandler.removeCallbacks(refreshAdapterTask);
                uiHandler.postDelayed(refreshAdapterTask, 1300);
            }
        }
    }


}

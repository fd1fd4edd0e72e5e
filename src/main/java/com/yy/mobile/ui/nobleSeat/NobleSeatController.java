/*
 * Keeps a horizontal seat strip of noble users, topped up with ordinary audience members, in sync
 * with channel events and renders it through NobleSeatAdapter. Noble answers are merged into
 * nobleList, removal answers filter it, and a 30-second poll requests audience members that
 * fillUserSeatList turns into audienceSeatList. Every change schedules a single coalesced
 * MSG_REFRESH_SEATS message on refreshHandler, whose refreshSeatList sorts, trims and combines
 * both lists into the adapter. init must run first with a live Activity, because it registers this
 * object for core events and builds the views that most handlers check for null. onDispose
 * unregisters the object and cancels everything posted on refreshHandler.
 */
package com.yy.mobile.ui.nobleSeat;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardCore;
import com.yy.mobile.ui.audience.uicore.IMicAudienceClient;
import com.yy.mobile.ui.audience.uicore.MicAudienceUiCore;
import com.yy.mobile.ui.nobleSeat.adapter.NobleSeatAdapter;
import com.yy.mobile.ui.nobleSeat.core.INobleSeatClient;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatCore;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatCoreImpl;
import com.yy.mobile.ui.nobleSeat.core.NobleSeatData.NobleSeatItem;
import com.yy.mobile.ui.profile.PersonalInfoPopupComponent;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.widget.horizontallist.AbsHListView;
import com.yy.mobile.ui.widget.horizontallist.AdapterView;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.audience.IAudienceClient;
import com.garvato.core.channel.audience.IAudienceCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class NobleSeatController {
    /**
     * Period of the audience-list poll in onlineListRunnable, also used when onShow restarts it.
     */
    private static final long ONLINE_LIST_INTERVAL = 30 * 1000;
    /**
     * Delay before a scheduled seat refresh, so that bursts of updates collapse into one adapter
     * update.
     */
    private static final long NOBLE_UPDATE_DELAY = 2500;
    /**
     * Shorter delay used only for the first noble answer after a fresh seat request, so the strip
     * fills quickly on entry.
     */
    private static final long FIRST_UPDATE_DELAY = 800;
    private static final int MSG_REFRESH_SEATS = 1;
    /**
     * Number of seats shown; audience members are added only while nobles fill fewer than this.
     */
    private static final int MAX_AUDIENCE_SEATS = 20;
    /**
     * Upper bound on nobleList; refreshSeatList drops every noble past the first 40 after sorting.
     */
    private static final int MAX_NOBLE_SEATS = 40;
    /**
     * Static, so every controller shares it; "key1" holds the top channel id and is sent with each
     * statistic event.
     */
    public static final Property STAT_PROPERTY = new Property();
    private FragmentManager fragmentManager;
    private Activity activity;
    private HListView listView;
    private LinearLayout headerLayout;
    private CircleImageView openNobleIcon;
    private NobleSeatAdapter adapter;
    private IChannelLinkCore channelLinkCore;

    private boolean isAnchor = false;
    /**
     * Set when a clicked top-mic user has no cached profile; onRequestProfile uses it and the two
     * pending fields to open the card once the profile arrives.
     */
    private boolean waitingProfileRequest = false;
    private long pendingProfileUid = 0L;
    private String pendingProfileIcon = "";
    /**
     * Uids from removal answers waiting to be filtered out of nobleList; removeRemovedNobles
     * empties it after filtering.
     */
    private Vector<Uint32> removedUids = new Vector<>();
    /**
     * Merged noble seats in arrival order until refreshSeatList sorts them; uids are matched by
     * value when new answers arrive.
     */
    private Vector<NobleSeatItem> nobleList = new Vector<>();
    /**
     * True until the first noble answer after a fresh seat request; it picks the short first delay
     * and keeps onShow from restarting the poll too early.
     */
    private boolean isFirstLoad = true;
    /**
     * Lets onNobleSeatInfoRemoveRsp swallow one removal that names only the current user after a
     * fresh seat request.
     */
    private boolean ignoreSelfRemove = true;
    private boolean initialized = false;
    private boolean isScrollIdle = true;
    /**
     * Captured when the object is built, so construction needs a current channel;
     * onlineListRunnable refreshes both ids before each request and onGetAudienceList compares
     * answers against them.
     */
    private long topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
    private long subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;

    /**
     * Bound to the main looper, so seat refreshes and the poll runnable run on the UI thread.
     */
    private UiHandler refreshHandler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_SEATS) {
                // A refresh that fires during a scroll is dropped rather than retried; the next
                // event that schedules MSG_REFRESH_SEATS brings the list up to date.
                if (isScrollIdle) {
                    refreshSeatList();
                }
                // Clears any other pending refresh so one handled message never triggers a second
                // refresh.
                removeMessages(MSG_REFRESH_SEATS);
            }
        }
    };

    /**
     * Tracks whether the list is scrolling so refreshes do not replace the data under the user's
     * finger.
     */
    private AbsHListView.OnScrollListener scrollListener = new AbsHListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsHListView view, int scrollState) {
            // State 1 clears the flag and state 0 sets it; any other state leaves the flag as it
            // was.
            if (scrollState == 1) {
                isScrollIdle = false;
            } else if (scrollState == 0) {
                isScrollIdle = true;
            }
        }

        @Override
        public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Opens the anchor card for the user on the top mic and the personal info popup for anyone
     * else, then always sends the click statistic.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With no seat item at the position, uid stays 0 and icon is empty, and the flow
            // continues with those values.
            long uid = 0L;
            String icon;
            if (adapter.getSeatItem(position) != null) {
                uid = adapter.getSeatItem(position).uid.longValue();
                icon = adapter.getSeatItem(position).extras.get("icon");
            } else {
                icon = "";
            }
            // Only the top-mic user needs a profile lookup, because userType decides between the
            // anchor card and the personal popup.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == uid) {
                EntUserInfo entUserInfo = ICoreManagerBase.getCore(IProfileCore.class).getUserInfo(uid);
                // No cached profile yet: the request is sent and onRequestProfile finishes the
                // click once the matching profile arrives.
                if (entUserInfo == null) {
                    waitingProfileRequest = true;
                    pendingProfileUid = uid;
                    pendingProfileIcon = icon;
                    ICoreManagerBase.getCore(IProfileCore.class).requestProfile(pendingProfileUid);
                } else {
                    // userType 1 opens the anchor card, passing isAnchor and the seat icon; any
                    // other type falls through to the personal popup.
                    if (entUserInfo.userType == 1) {
                        if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class)!= null) {
                            ICoreManagerBase.getCore(IAnchorInfoCardCore.class).showAnchorInfoCard(uid, isAnchor, icon);
                        }
                    } else {
                        if (ICoreManagerBase.getCore(IProfileBasicCore.class)!= null) {
                            PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceOpenNoble(uid, true);
                            if (component != null) {
                                component.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                            }
                        }
                    }
                }
            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class)!= null) {
                    PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceOpenNoble(uid, true);
                    if (component != null) {
                        component.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                    }
                }
            }
            // Sent for every click, including ones that end in a pending profile request or show
            // nothing.
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(), "51001", "0020", (STAT_PROPERTY));
        }
    };

    /**
     * 初始化贵族席控件，只执行一次
     */
    public void init(Activity activity, FragmentManager fragmentManager) {
        // The flag is set before anything else runs, so a second call does nothing, even after
        // onDispose.
        if (!initialized) {
            initialized = true;
        } else {
            return;
        }

        // Event registration and the stored activity and fragment manager depend on a non-null
        // activity; the view setup below runs either way.
        if (activity != null) {
            ICoreManagerBase.addClient(this);
            this.activity = activity;
            this.fragmentManager = fragmentManager;
        }

        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // Tags every statistic sent through STAT_PROPERTY with the current top channel id;
        // onJoinChannelSuccess updates it on channel changes.
        STAT_PROPERTY.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));

        // Registers the implementation class before initListView calls
        // getCore(NobleSeatCore.class), and only if none is registered yet.
        if (!CoreFactory.hasRegisteredCoreClass(NobleSeatCore.class)) {
            CoreFactory.registerCoreClass(NobleSeatCore.class, NobleSeatCoreImpl.class);
        }

        initListView();
    }

    private void initListView() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("kfm", "NobleSeatController initView>>>>", new Object[0]);
        }
        // Any failure while building the views is logged and swallowed, leaving the fields that
        // were set up to that point.
        try {
            adapter = new NobleSeatAdapter(activity);
            listView = new HListView(activity);
            listView.setDividerWidth((int) DensityUtil.dip2px(4, activity));
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(params);
            headerLayout = new LinearLayout(activity);
            openNobleIcon = new CircleImageView(activity);
            openNobleIcon.setImageResource(R.drawable.noble_open_icon);
            // Clicking the open-noble icon sends a statistic, then opens the recharge page for
            // nobles or the open-noble page for others; logged-out users get a login prompt
            // instead.
            openNobleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(), "51010", "0010", STAT_PROPERTY);
                    // The second statistic separates nobles from non-nobles before the page opens.
                    if (LoginUtil.isLogined()) {
                        if (!EntIdentity.isNoble()) {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                                    sendEventStatistic(LoginUtil.getUid(), "51004", "0003", STAT_PROPERTY);
                        } else {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                                    sendEventStatistic(LoginUtil.getUid(), "51004", "0004", STAT_PROPERTY);
                        }
                        // The page URL carries the top-mic uid, both channel ids and the current
                        // user's uid; the entry chosen depends on isNoble.
                        String url = EntIdentity.buildWebUrl(EntIdentity.isNoble() ?
                                        EntIdentity.WebEntry.channelNobleRecharge : EntIdentity.WebEntry.open_noble,
                                channelLinkCore.getCurrentTopMicId(), channelLinkCore.getCurrentChannelInfo().topSid,
                                channelLinkCore.getCurrentChannelInfo().subSid, LoginUtil.getUid());
                        // Navigation happens only when the navigation API is available; otherwise
                        // the click has no visible effect.
                        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(activity, url );
                        }
                    } else if (CoreApiManager.getInstance() != null &&
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null ) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
                                .showLoginDialogWithText(activity, "请先登录");
                    }
                }
            });
            // Sets the icon's visibility before the header is attached to the list.
            updateIconVisibility();
            headerLayout.addView(openNobleIcon);
            // The icon sits in a header view, so it scrolls with the seats and stays ahead of all
            // adapter items.
            listView.addHeaderView(headerLayout);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnScrollListener(scrollListener);
            listView.setSelector(R.color.transparent);

            // When already in the channel, the flags are reset and seats are requested now;
            // otherwise onJoinChannelSuccess does the same when joining.
            if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                isFirstLoad = true;
                ignoreSelfRemove = true;
                ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0);
            }
            // If the audience panel is already showing, the list is attached now instead of
            // waiting for its next notification.
            if (CoreFactory.getCore(MicAudienceUiCore.class).isShowing()) {
                onOnlineAudienceSuccessedNotify();
            }
            // First audience poll after 100 ms; the runnable then reschedules itself every
            // ONLINE_LIST_INTERVAL.
            startOnlineListRunnable(100);
        } catch (Throwable throwable) {
            Logger2.error(this, "initListView error! " + throwable, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IMicAudienceClient.class)
    public void onOnlineAudienceSuccessedNotify() {
        // addAudienceListView is given the list only while the list is not yet attached to a parent.
        if (listView!=null && listView.getParent()==null) {
            CoreFactory.getCore(MicAudienceUiCore.class).addAudienceListView(listView);
        }
    }

    /**
     * Finishes a click that was waiting for a profile; answers for other uids, or when no click is
     * pending, are ignored.
     */
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo) {
        // Clearing the flag first makes a second answer for the same uid do nothing.
        if (entUserInfo != null && entUserInfo.uid == pendingProfileUid && waitingProfileRequest) {
            waitingProfileRequest = false;
            if (entUserInfo.userType == 1) {
                if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class)!= null) {
                    ICoreManagerBase.getCore(IAnchorInfoCardCore.class).showAnchorInfoCard(pendingProfileUid, isAnchor, pendingProfileIcon);
                }
            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class)!= null) {
                    PersonalInfoPopupComponent component = PersonalInfoPopupComponent.newInstanceOpenNoble(pendingProfileUid, true);
                    if (component != null) {
                        component.show(fragmentManager, "Personal_Info_Popup_-Fragment");
                    }
                }
            }
        }
    }

    /**
     * Stored only to be passed to showAnchorInfoCard when a top-mic seat is clicked.
     */
    public void setAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    /**
     * Both position methods edit the existing params in place; the cast needs the
     * RelativeLayout.LayoutParams set in initListView.
     */
    private void setListPositionWide() {
        if (listView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.topMargin = (int) DensityUtil.dip2px(60, activity);
            params.leftMargin = (int) DensityUtil.dip2px(188, activity);
            listView.setLayoutParams(params);
        }
    }

    /**
     * Same as the wide variant but 8 dp from the top and 350 dp from the left.
     */
    private void setListPositionNarrow() {
        if (listView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            params.topMargin = (int) DensityUtil.dip2px(8, activity);
            params.leftMargin = (int) DensityUtil.dip2px(350, activity);
            listView.setLayoutParams(params);
        }
    }

    /**
     * The null check stands in for "views built and not disposed", so calls before init or after
     * onDispose do nothing.
     */
    public void onShow() {
        if (openNobleIcon != null) {
            updateIconVisibility();
            // Restarts the poll with a full interval; before the first noble answer the 100 ms
            // start already scheduled it.
            if (!isFirstLoad) startOnlineListRunnable(ONLINE_LIST_INTERVAL);
        }
    }

    /**
     * The icon is hidden for users who are already nobles, when the template hides noble entries,
     * or when UiUtils blocks them; otherwise the plugin property decides, defaulting to visible.
     */
    private void updateIconVisibility() {
        if (EntIdentity.isNoble() ||
                TemplateSelector.getInstance().getTemplateHandler().isNobleHidden() ||
                UiUtils.isNobleEntryBlocked()) {
            openNobleIcon.setVisibility(View.GONE);
        } else {
            // The property is cast to Boolean, so a non-Boolean value would throw a
            // ClassCastException here.
            boolean hasIcon = (Boolean) ICoreManagerBase.getCore(PluginConfigCore.class)
                    .getPluginProperty(PluginPropertyKey.OpenNobleIcon.getKey(), true);
            openNobleIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-runs the visibility check on every such event; the token, code and list are not read.
     */
    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onQueryNobleInfoByUids(long token, int resCode, List<Map<String, String>> list) {
        if (openNobleIcon != null) {
            updateIconVisibility();
        }
    }

    /**
     * After this, every path that checks openNobleIcon, listView or adapter for null stops, and
     * init cannot run again because initialized stays true.
     */
    public void onDispose() {
        if (!Logger2.isLogLevelAboveDebug()) Logger2.debug("this", "onDispose", new Object[0]);
        // Unregisters first so no more core events reach a half-cleared object.
        ICoreManagerBase.removeClient(this);
        if (adapter != null) {
            adapter.getData().clear();
        }
        if (refreshHandler != null) {
            // The null token removes both pending refresh messages and the poll runnable, so
            // refreshSeatList never runs against the nulled adapter.
            refreshHandler.removeCallbacksAndMessages(null);
        }
        nobleList.clear();
        removedUids.clear();
        activity = null;
        headerLayout = null;
        fragmentManager = null;
        listView = null;
        openNobleIcon = null;
        adapter = null;
    }

    /**
     * On a successful join, clears all seat state and restarts loading from scratch: a seat
     * request, the first-load flags and a poll in 100 ms.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        Logger2.info(this, "onJoinChannelSuccess >>>>", new Object[0]);
        // The event alone is not enough; the core must also report In_Channel before any state is
        // reset.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            nobleList.clear();
            removedUids.clear();
            if (adapter != null) {
                adapter.getData().clear();
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
            isFirstLoad = true;
            // Cancels the pending poll so startOnlineListRunnable below leaves exactly one queued
            // run.
            if (onlineListRunnable != null) {
                refreshHandler.removeCallbacks(onlineListRunnable);
            }
            ignoreSelfRemove = true;
            // A fresh request, so the next noble answer counts as a first load and a lone
            // self-removal is ignored again.
            ICoreManagerBase.getCore(NobleSeatCore.class).requestSeatList(0);
            startOnlineListRunnable(100);
            // The cached topSid and subSid fields are not reset here; onlineListRunnable reloads
            // them before its next request.
            STAT_PROPERTY.putString("key1", String.valueOf(channelInfo.topSid));
        }
    }

    /**
     * Merges a noble answer into nobleList and schedules a refresh; null or empty answers are
     * ignored.
     */
    @CoreEvent(coreClientClass = INobleSeatClient.class)
    public void onNobleSeatInfoRsp(Vector<NobleSeatItem> items) {
        if (!StringUtils.isEmpty(items)) {
            Logger2.info(this, "rvn nobleList.size =" + items.size(), new Object[0]);
            // Works on a copy so nobleList keeps its old indexes while new items are matched
            // against it.
            Vector<NobleSeatItem> tmpList = new Vector<>();
            tmpList.addAll(nobleList);
            // Each incoming item replaces the old item with the same uid at the same index, or is
            // appended; for example [A, B] merged with [B', C] gives [A, B', C].
            for (int h = 0; h < items.size(); h++) {
                boolean add = true;
                // Matching is only against the list as it was before this answer, so two items
                // sharing a uid within one answer are both appended.
                for (int i = 0; i < nobleList.size(); i++) {
                    if (items.get(h).uid.longValue() == nobleList.get(i).uid.longValue()) {
                        add = false;
                        tmpList.set(i, items.get(h));
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug(this, "update noble uid :"+items.get(h).uid.longValue(), new Object[0]);
                        }
                        break;
                    }
                }
                if (add) {
                    tmpList.add(items.get(h));
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "add noble uid :"+items.get(h).uid.longValue() +" is my uid :"+(items.get(h).uid.longValue()== LoginUtil.getUid()), new Object[0]);
                    }
                }
            }

            nobleList.clear();
            nobleList.addAll(tmpList);
            // The first answer after a fresh request uses 800 ms; later ones use 2500 ms.
            long updateDelay = NOBLE_UPDATE_DELAY;
            if (isFirstLoad) {
                isFirstLoad = false;
                updateDelay = FIRST_UPDATE_DELAY;
            }
            // If a refresh is already pending, its original delay is kept and this answer is shown
            // with it.
            if (!refreshHandler.hasMessages(MSG_REFRESH_SEATS)) {
                refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_SEATS, updateDelay);
            }
        }
    }

    /**
     * Orders by hasSeat, then grade ascending, then productTotalValues and honour descending,
     * swapping neighbours in place; sortNobleList does the sorting the refresh uses.
     */
    @Deprecated
    private void bubbleSortNobleList() {
        try {
            for (int i = 0; i < nobleList.size() - 1; ++i) {
                for (int j = 1; j < nobleList.size() - i; ++j) {
                    boolean shouldSwap = false;
                    // A neighbour that holds a seat moves ahead of one that does not.
                    if (!"1".equals(nobleList.get(j - 1).extras.get("hasSeat")) &&
                            "1".equals(nobleList.get(j).extras.get("hasSeat"))) {
                        shouldSwap = true;
                    } else if (nobleList.get(j).grade.intValue() < nobleList.get(j - 1).grade.intValue()) {
                        shouldSwap = true;
                    } else if (nobleList.get(j).grade.intValue() == nobleList.get(j - 1).grade.intValue()) {
                        // Values are parsed with StringUtil.safeParseInt before comparing.
                        if (StringUtil.safeParseInt(nobleList.get(j).extras.get("productTotalValues")) > StringUtil.safeParseInt(nobleList.get(j - 1).extras.get("productTotalValues"))) {
                            shouldSwap = true;
                        } else if (StringUtil.safeParseInt(nobleList.get(j).extras.get("productTotalValues")) == StringUtil.safeParseInt(nobleList.get(j - 1).extras.get("productTotalValues"))) {
                            if (nobleList.get(j).honour.intValue() > nobleList.get(j - 1).honour.intValue()) {
                                shouldSwap = true;
                            }
                        }
                    }

                    if (shouldSwap) {
                        NobleSeatItem item = nobleList.get(j - 1);
                        nobleList.set(j - 1, nobleList.get(j));
                        nobleList.set(j, item);
                    }
                }
            }
        } catch (Exception e) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug("kfm", "nobleseat error:" + e.getMessage(), new Object[0]);
        }
    }

    /**
     * Sorts nobleList in place by four keys in turn: seat holders first, then lower grade first,
     * then higher productTotalValues, then higher honour.
     */
    private void sortNobleList(){
        Collections.sort(nobleList, new Comparator<NobleSeatItem>() {
            @Override
            public int compare(NobleSeatItem lhs, NobleSeatItem rhs) {
                // Each key is tried only while the earlier ones tie; a key that throws is logged
                // and counts as a tie.
                int ret = 0;
                try{
                    String hasSeat1 = lhs.extras.get("hasSeat");
                    String hasSeat2 = rhs.extras.get("hasSeat");
                    // Only the exact string "1" counts as holding a seat; null or any other value
                    // sorts after it.
                    if ("1".equals(hasSeat1) && !"1".equals(hasSeat2)) {
                        ret = -1;
                    } else if (!"1".equals(hasSeat1) && "1".equals(hasSeat2)) {
                        ret = 1;
                    } else {
                        ret = 0;
                    }
                } catch (Exception e) {
                    Logger2.warn(this, "compare seat exception", new Object[]{e});
                }

                // Grades sort ascending, so grade 2 comes before grade 5 when neither or both hold
                // a seat.
                if (ret == 0){
                    try{
                        int grade1 = lhs.grade.intValue();
                        int grade2 = rhs.grade.intValue();
                        if (grade1 > grade2) {
                            ret = 1;
                        } else if (grade1 < grade2) {
                            ret = -1;
                        } else {
                            ret = 0;
                        }
                    } catch (Exception e) {
                        Logger2.warn(this, "compare grade exception", new Object[]{e});
                    }
                }

                // Higher product totals come first, for example 900 before 300 at equal grade.
                if (ret == 0){
                    try{
                        int productNum1 = StringUtil.safeParseInt(lhs.extras.get("productTotalValues"));
                        int productNum2 = StringUtil.safeParseInt(rhs.extras.get("productTotalValues"));
                        if (productNum1 > productNum2){
                            ret = -1;
                        } else if (productNum1 < productNum2){
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                    } catch (Exception e) {
                        Logger2.warn(this, "compare productTotalValues exception", new Object[]{e});
                    }
                }

                // Honour is the last tie-break; items equal on all four keys keep their order,
                // because Collections.sort is stable.
                if (ret == 0){
                    try{
                        int honor1 = lhs.honour.intValue();
                        int honor2 = rhs.honour.intValue();
                        if (honor1 > honor2){
                            ret = -1;
                        } else if (honor1 < honor2){
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                    } catch (Exception e) {
                        Logger2.warn(this, "compare honour exception", new Object[]{e});
                    }
                }

                return ret;
            }
        });
    }

    /**
     * Sorts nobleList, trims it to 40 for good, and shows the first 20 nobles followed by the
     * audience seats.
     */
    private void refreshSeatList() {
        sortNobleList();
        Vector<NobleSeatItem> copyList = new Vector<>();
        // The trim changes nobleList itself, so nobles sorted past 40 are dropped until a later
        // answer adds them again.
        if (nobleList.size() >= MAX_NOBLE_SEATS) {
            copyList.addAll(nobleList.subList(0, MAX_NOBLE_SEATS));
            nobleList.clear();
            nobleList.addAll(copyList);
            copyList.clear();
        }
        // Copies at most 20 nobles; with 25 nobles only the first 20 reach the adapter and no
        // audience seats are added.
        if (!StringUtils.isEmpty(nobleList)) {
            if (nobleList.size() > MAX_AUDIENCE_SEATS) {
                copyList.addAll(nobleList.subList(0, MAX_AUDIENCE_SEATS));
            } else {
                copyList.addAll(nobleList);
            }
        }

        //添加观众席观众到列表中
        if (copyList.size() < MAX_AUDIENCE_SEATS && !StringUtils.isEmpty(audienceSeatList)) {
            // audienceSeatList was sized against the noble count when fillUserSeatList last ran,
            // so the total can differ from 20 if nobles changed since; for 12 nobles and 8
            // audience items, 20 seats are shown.
            copyList.addAll(audienceSeatList);
        }
        // Replaces the adapter data with the combined copy; nobleList and audienceSeatList stay
        // owned by this object.
        adapter.setData(copyList);
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "update noble seat noble size :" + nobleList.size() +" user size :"+audienceSeatList.size(), new Object[0]);
        }
    }

    /**
     * Records removed uids, filters them out of nobleList and schedules a refresh; null or empty
     * answers do nothing.
     */
    @CoreEvent(coreClientClass = INobleSeatClient.class)
    public void onNobleSeatInfoRemoveRsp(Vector<Uint32> uids) {
        if (uids != null && uids.size() > 0) {
            // Only a removal naming just the current user clears the flag; any other removal
            // leaves it set for a later self-removal.
            if (ignoreSelfRemove && uids.size() == 1 && uids.get(0).longValue() == LoginUtil.getUid()) {
                ignoreSelfRemove = false;
                return;
            }
            for (Uint32 item : uids) {
                if (item != null) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "remove item uid :"+item.longValue(), new Object[0]);
                    }
                }
            }
            // Buffered before filtering, so uids pile up and are applied together if the adapter
            // is not ready.
            removedUids.addAll(uids);
            removeRemovedNobles();
            // Follows the same coalescing rule as new noble answers, always with the 2500 ms
            // delay.
            if (!refreshHandler.hasMessages(MSG_REFRESH_SEATS)) {
                refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_SEATS, NOBLE_UPDATE_DELAY);
            }
        }
    }

    /**
     * Keeps every noble whose uid is not in removedUids, compared with Uint32.equals, and then
     * empties the buffer.
     */
    private void removeRemovedNobles() {
        // Without an adapter nothing is filtered and removedUids keeps growing until a later call
        // finds one.
        if (adapter != null) {
            Vector<NobleSeatItem> tmpList = new Vector<>();
            for (NobleSeatItem item : nobleList) {
                boolean exist = false;
                for (Uint32 uid : removedUids) {
                    // Each noble is checked against every buffered uid, so the cost is the product
                    // of both sizes.
                    if (item.uid.equals(uid)) {
                        exist = true;
                        break;
                    }
                }
                if (exist) {
                    continue;
                }
                tmpList.add(item);
            }
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "remove before size :"+nobleList.size() +" after size :"+tmpList.size(), new Object[0]);
            }
            nobleList.clear();
            nobleList.addAll(tmpList);
            // Cleared only after filtering, so a removed uid that appears again in a later noble
            // answer is kept.
            removedUids.clear();
        }
    }

    /**
     * 用观众列表和主播麦上用户补足贵族席
     */
    private void fillUserSeatList(List<AudienceInfo> audienceList) {
        // Cleared first, so when nobles already fill 20 seats the audience part ends up empty.
        audienceSeatList.clear();
        // Builds up to 20 minus the noble count uids, taken first from the audience answer and
        // then from the mic users.
        if (nobleList.size() < MAX_AUDIENCE_SEATS) {
            int size = nobleList.size();
            Vector<Long> onlineList = new Vector<Long>();
            int newSize = size;
            for (int i = 0; i < audienceList.size(); i++) {
                Long uid = audienceList.get(i).uid;
                // The top-mic user is left out because clicks on that user are handled separately.
                if (uid == ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentTopMicId()) {
                    continue;
                }

                // Audience members with a seat index above 0 are skipped.
                if (audienceList.get(i).seatIndex > 0) {
                    continue;
                }

                // The count is checked before adding; with 15 nobles, 5 audience uids are added
                // and the sixth check gives 5 + 15 = 20 and stops.
                newSize = onlineList.size() + size;
                if(newSize >= MAX_AUDIENCE_SEATS){
                    break;
                }

                onlineList.add(uid);
            }

            // The mic loop re-runs the same limit check, so it adds nothing when the audience pass
            // already filled the seats.
            if (newSize < MAX_AUDIENCE_SEATS) {//如果观众席不满20，将主播麦上的用户拉进来
                // The mic user list is cast unchecked to List<Long>; any other element type fails
                // later, when a Long is read.
                List<Long> micUserList = (List<Long>) (List) ICoreManagerBase.getCore(IMobileLiveCore.class).
                        getMicUserList();
                for (Long uid : micUserList) {
                    boolean isExist = false;
                    // Only mic users are checked against nobleList; audience uids are not.
                    for (NobleSeatItem item : nobleList) {
                        if (item.uid.longValue() == uid.longValue()) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        newSize = onlineList.size() + size;
                        if(newSize >= MAX_AUDIENCE_SEATS){
                            break;
                        }

                        onlineList.add(uid);
                    }
                }
            }

            // Each chosen uid becomes a seat item with only uid and extras set; grade and honour
            // stay unset, and these items are never sorted.
            for (Long uid : onlineList) {
                UserInfo userInfo = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfoByUid(uid);

                NobleSeatItem item = new NobleSeatItem();
                item.uid = new Uint32(uid);
                Map<String, String> extras = new HashMap<>();
                // With no cached info, details are requested and onRequestDetailUserInfo fills in
                // the icon when they arrive.
                if (userInfo == null) {
                    ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(uid, false);
                    extras.put("icon", "");
                    extras.put("iconIndex", "0");
                } else if (userInfo.iconUrl == null) {
                    extras.put("icon", "");
                    extras.put("iconIndex", String.valueOf(userInfo.iconIndex));
                } else if (userInfo.iconUrl.equals("") || userInfo.iconUrl.equals("null")) {
                    extras.put("icon", "");
                    extras.put("iconIndex", String.valueOf(userInfo.iconIndex));
                } else {
                    // With a usable URL, only "icon" is set and "iconIndex" is left out.
                    extras.put("icon", userInfo.iconUrl);
                }
                item.extras = extras;
                audienceSeatList.add(item);
            }
            onlineList.clear();
        }
    }

    /**
     * Handles the answer to the poll request in onlineListRunnable and rebuilds the audience seats
     * from it.
     */
    @CoreEvent(coreClientClass = IAudienceClient.class)
    public void onGetAudienceList(long topSid, long subSid, List<AudienceInfo> list, boolean isAll) {
        Logger2.info(this, "[onGetAudienceList] topSid = " + topSid + ", subSid = " + subSid
                + " System.currentTimeMillis() = " + System.currentTimeMillis(), new Object[0]);
        // topSid and subSid were set just before the request, so answers for another channel are
        // dropped.
        if (topSid != this.topSid || subSid != this.subSid) {//已切换到其他频道
            return;
        }
        // A null or empty answer leaves the previous audience seats as they are.
        if (list != null && !list.isEmpty()) {
            Logger2.info(this, "[onGetAudienceList], NobleSeatController list.size() = "+list.size(), new Object[0]);
            // With 20 or more nobles no audience seats are needed, so nothing is rebuilt or
            // scheduled.
            if (nobleList.size() < MAX_AUDIENCE_SEATS) {
                fillUserSeatList(list);

                if (!refreshHandler.hasMessages(MSG_REFRESH_SEATS)) {
                    refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_SEATS, NOBLE_UPDATE_DELAY);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Fills in the icon of an audience seat created before the user's details were cached.
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo userInfo, boolean succ, CoreError err) {
        if (userInfo == null) {
            return;
        }

        // Only the first seat with the uid is updated, and only then is a refresh scheduled.
        boolean showed = false;
        for (int i = 0; i < audienceSeatList.size(); i++) {
            NobleSeatItem item = audienceSeatList.get(i);
            if (item != null) {
                if (item.uid.longValue() == uid) {
                    String icon = "";
                    // The first URL that is neither null nor empty wins, tried as full, then 100
                    // by 100, then 144 by 144; with none, the old icon value stays.
                    if (!StringUtil.isNullOrEmpty(userInfo.iconUrl)) {
                        icon = userInfo.iconUrl;
                        item.extras.put("icon", icon);
                    } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_100_100)) {
                        icon = userInfo.iconUrl_100_100;
                        item.extras.put("icon", icon);
                    } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_144_144)) {
                        icon = userInfo.iconUrl_144_144;
                        item.extras.put("icon", icon);
                    }
                    // iconIndex is written in every case, so the adapter has a fallback even when
                    // no URL is present.
                    item.extras.put("iconIndex", ""+userInfo.iconIndex);
                    showed = true;
                    break;
                }
            }
        }

        if (showed && !refreshHandler.hasMessages(MSG_REFRESH_SEATS)) {
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH_SEATS, NOBLE_UPDATE_DELAY);
        }
    }

    //==============================观众列表
    private Vector<NobleSeatItem> audienceSeatList = new Vector<>();

    /**
     * Self-rescheduling poll that asks for up to 21 audience members while nobles leave seats free
     * and the audience panel is not touch-enabled.
     */
    private Runnable onlineListRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(this, "[audienceComponentHide] onGetAudienceList isOnlineCopmonentShowState "+isOnlineComponentShowing(), new Object[0]);
            // While the audience panel is touch-enabled, this run skips the request but still
            // schedules the next one.
            if (!isOnlineComponentShowing()) {
                Logger2.info(this, "[pzt requestOnlineListTimerRunner()]", new Object[0]);
                // With 20 or more nobles no request is sent, since no audience seat could be
                // shown.
                if (nobleList.size() < MAX_AUDIENCE_SEATS) {
                    // Reloads the channel ids so that onGetAudienceList compares answers with the
                    // channel that was asked.
                    topSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
                    subSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
                    if (topSid != 0) {
                        Logger2.info(this, "[pzt requestOnlineListTimerRunner>>getAudienceList]", new Object[0]);
                        // Asks for MAX_AUDIENCE_SEATS + 1 members.
                        ICoreManagerBase.getCore(IAudienceCore.class).
                                requestAudienceList(topSid, subSid, 1, MAX_AUDIENCE_SEATS+1, 0);
                    }
                }
            }
            // Reschedules on every run, so the poll continues until stopOnlineListRunnable or
            // onDispose removes it from refreshHandler.
            startOnlineListRunnable(ONLINE_LIST_INTERVAL);
        }
    };

    /**
     * Reports the audience panel's touch-enabled state, and false when that core is not available.
     */
    private boolean isOnlineComponentShowing() {
        if (ICoreManagerBase.getCore(MicAudienceUiCore.class) != null) {
            return ICoreManagerBase.getCore(MicAudienceUiCore.class).isTouchEnabled();
        }
        return false;
    }

    /**
     * Stops the poll; startOnlineListRunnable or onShow starts it again.
     */
    public void stopOnlineListRunnable() {
        refreshHandler.removeCallbacks(onlineListRunnable);
    }

    /**
     * Schedules the next poll run after the given milliseconds.
     */
    public void startOnlineListRunnable(long time) {
        Logger2.info(this, "[pzt startRunOnlineListRunnable time =s] "+time, new Object[0]);
        // Removing first keeps at most one pending run, so repeated calls move the next poll
        // rather than adding parallel timers.
        refreshHandler.removeCallbacks(onlineListRunnable);
        refreshHandler.postDelayed(onlineListRunnable, time);
    }
}

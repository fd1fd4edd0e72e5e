/*
 * Shows a pull-to-refresh list of rich-top live gift records for the current channel, with sale
 * commission warnings stacked above them. The shared items list is kept in this order: warnings
 * first, then one PlaceholderItem row, then gift records. Gift results rebuild the whole list and
 * put the saved commissionWarns back on top, while commission responses replace only the warning
 * block. Records load on create when nothing is cached, on pull, on retry, and every minute
 * through refreshRunnable, which onDestroyView cancels. Tapping a row looks up that user's
 * profile, and onRequestProfile opens an anchor or person card once the matching uid arrives.
 */
package com.yy.mobile.ui.richtop.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.anchorInfoCard.AnchorInfoCardPopupComponent;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardCore;
import com.yy.mobile.ui.profile.PersonCardHelper;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.richtop.core.RichTopCore;
import com.yy.mobile.ui.richtop.core.RichTopLiveGiftInfo;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 贡献值 榜1 礼物记录
 */
public class RichTopGiftRecordComponent extends BaseLinkFragment {

    private PullToRefreshListView giftListView;

    /**
     * Built over items in onCreateView; code that changes items then calls notifyDataSetChanged so
     * the rows follow.
     */
    RichTopRecordAdapter adapter;
    private RelativeLayout noDataView;
    private boolean dataReady = false;
    private List<Object> items = new ArrayList<>();

    /**
     * giftLoaded and commissionLoaded turn true with the first response of each kind. The no-data
     * check runs only when both are true, so one early response cannot decide emptiness alone.
     */
    private boolean giftLoaded;
    private boolean commissionLoaded;
    /**
     * Kept apart from items so a gift reload, which clears items, can put the warnings back on
     * top, and a new commission response can remove exactly the old ones.
     */
    private List<EntIdentity.SaleNobelCommissionWarn> commissionWarns = new ArrayList<>();

    /**
     * Uid of the row waiting for its profile; 0 means none. onRequestProfile acts only when the
     * incoming uid matches, then resets this to 0.
     */
    private long lastClickedUid;
    /**
     * 自动刷新
     */
    private static final long REFRESH_INTERVAL_MS = DateUtils.MINUTE_IN_MILLIS;

    public static RichTopGiftRecordComponent newInstance() {
        return new RichTopGiftRecordComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_richtop_gift_record_component, container, false);
        giftListView = (PullToRefreshListView) rootView.findViewById(R.id.list_contribution);
        noDataView = (RelativeLayout) rootView.findViewById(R.id.richtop_now_no_data);

        // The placeholder takes one row ahead of any records, so a list of size 1 means no gifts
        // and no warnings. Gifts already cached in RichTopCore are shown at once.
        items.add(new PlaceholderItem());
        items.addAll(ICoreManagerBase.getCore(RichTopCore.class).getRichTopLiveGiftList());
        adapter = new RichTopRecordAdapter(items, getActivity());

        giftListView.setAdapter(adapter);
        giftListView.setScrollingWhileRefreshingEnabled(true);
        giftListView.setOnScrollListener(new ScrollPauseListener(true, true));
        giftListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRecords();
            }
        });
        giftListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Rows that are neither gift records nor warnings, such as the placeholder, leave
                // uid at 0.
                long uid = 0;
                if (item instanceof RichTopLiveGiftInfo) {
                    RichTopLiveGiftInfo info = (RichTopLiveGiftInfo) item;
                    uid = info.uid;
                } else if (item instanceof EntIdentity.SaleNobelCommissionWarn) {
                    EntIdentity.SaleNobelCommissionWarn info =
                            (EntIdentity.SaleNobelCommissionWarn) item;
                    uid = info.uid;
                }
                if (lastClickedUid != uid) {
                    // 防止触发 Item 点击两次
                    // This is stored even when the row has no uid (0), so clicking such a row lets the
                    // same user be clicked again.
                    lastClickedUid = uid;
                    // A cached profile is handled at once; otherwise requestProfile is sent and
                    // the answer comes back through the onRequestProfile event.
                    if (uid > 0) {
                        if (ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(uid) != null) {
                            onRequestProfile(ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(uid));
                        } else {
                            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(uid);
                        }
                    }
                }
            }
        });

        // The loading state and a fetch start only when the cache held nothing beyond the
        // placeholder; otherwise the cached rows stay until the timer refreshes them.
        if (items.size() == 1 && items.get(0) instanceof PlaceholderItem) {
            showLoading();
            loadRecords();
        }

        // Schedules the first tick of the one-minute auto refresh.
        getHandler().postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);

        // Commission warnings for the logged-in user are requested on their own; the answer
        // arrives in onSaleNobelCommissionResp.
        ICoreManagerBase.getCore(NobleCore2.class).requestSaleCommisionDetail(LoginUtil.getUid());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the refresh loop once the view is gone. Emptying items lets a recreated view start
        // again from a single placeholder.
        getHandler().removeCallbacks(refreshRunnable);
        commissionWarns.clear();
        items.clear();
        super.onDestroyView();
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing first leaves at most one pending copy. The runnable then reposts itself,
            // giving one fetch per minute until onDestroyView.
            getHandler().removeCallbacks(refreshRunnable);
            loadRecords();
            getHandler().postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
        }
    };

    @Override
    public View.OnClickListener getLoadListener() {
        return retryClickListener;
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoading();
            loadRecords();
        }
    };

    private void loadRecords() {
        // The result returns through onQueryRichTopLiveGift or onQueryRichTopError.
        ICoreManagerBase.getCore(RichTopCore.class).queryRichTopLiveGift(0, 50);
    }


    @CoreEvent(coreClientClz = IRichTopClient.class)
    public void onQueryRichTopLiveGift(long ownerId, long ownerSubId, List<RichTopLiveGiftInfo> infos) {
        hideStatus();
        // Set even when the result belongs to another channel and is then dropped.
        giftLoaded = true;
        if (isCurrentChannel(ownerId, ownerSubId)) {
            giftListView.onRefreshComplete();
            // Example rebuild: with 2 stored warnings and 3 gift infos, items becomes [w1, w2,
            // placeholder, g1, g2, g3]. That is size 6, so noDataView is hidden. With neither it
            // is just [placeholder], size 1, and noDataView shows.
            items.clear();
            items.add(new PlaceholderItem());
            if (infos != null && !infos.isEmpty()) {
                items.addAll(infos);
            }
            if (!commissionWarns.isEmpty()) {
                items.addAll(0, commissionWarns);
            }
            if (adapter != null && checkActivityValid()) {
                adapter.notifyDataSetChanged();
            }

            if (giftLoaded && commissionLoaded) {
                if (items.isEmpty()) {
                    showNoData();
                } else if (items.size() == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }

    @CoreEvent(coreClientClz = IRichTopClient.class)
    public void onQueryRichTopError(IEntProtocol reqProtocol, EntError error) {
        // Only errors that carry the failing request switch to the reload view and end the pull
        // animation.
        if (reqProtocol != null) {
            showReload();
            if (giftListView != null) {
                giftListView.onRefreshComplete();
            }
        }
    }


    @CoreEvent(coreClientClz = IProfileClient.class)
    public void onRequestProfile(EntUserInfo info) {
        if (getActivity() == null) {
            return;
        }
        if (info != null && lastClickedUid > 0 && lastClickedUid == info.uid) {
            lastClickedUid = 0;
            if (ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() == info.uid) {

                if (info.userType == 1) {
                    if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class) != null) {
                        AnchorInfoCardPopupComponent popItem = AnchorInfoCardPopupComponent.newInstance(info.uid, "", true);
                        popItem.show(getFragmentManager(), "ANCHORINFOCARD_COMPENENT");
                    }
                } else {
                    if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                        PersonCardHelper.showPersonCard(true, info.uid, getFragmentManager());
                    }
                }

            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                    PersonCardHelper.showPersonCard(true, info.uid, getFragmentManager());
                }
            }
        }
    }

    @CoreEvent(coreClientClz = IEntIdentityClient.class)
    public void onSaleNobelCommissionWarn(EntIdentity.SaleNobelCommissionWarn notice) {
        if (notice != null) {
            // Pushed warnings go to the front of both lists so they survive gift reloads; repeats
            // are not filtered.
            commissionWarns.add(notice);
            items.add(0, notice);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @CoreEvent(coreClientClz = IEntIdentityClient.class)
    public void onSaleNobelCommissionResp(long uid, ArrayList<EntIdentity.SaleNobelCommissionWarn> warns) {
        // Marked loaded even when warns is null or empty; in that case the current warnings stay
        // as they are.
        commissionLoaded = true;
        if (warns != null && !warns.isEmpty()) {
            hideStatus();
            // The old block must leave items before commissionWarns is cleared, or stale warnings
            // would stay in the list beside the new ones.
            items.removeAll(commissionWarns);
            commissionWarns.clear();
            commissionWarns.addAll(warns);
            items.addAll(0, commissionWarns);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // Same emptiness rule as the gift path: size 1 means only the placeholder is left.
        if (giftLoaded && commissionLoaded) {
            if (giftLoaded && items.isEmpty()) {
                showNoData();
            } else if (items.size() == 1) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Late results from a channel left earlier fail this check, because both ids are compared with
     * the channel joined now.
     */
    private boolean isCurrentChannel(long ownerId, long ownerSubId) {
        return ownerId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid
                && ownerSubId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
    }

    /**
     * Marker type for the single fixed row that separates warnings from gift records.
     */
    public static class PlaceholderItem {

    }

}

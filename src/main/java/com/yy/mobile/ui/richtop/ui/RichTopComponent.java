/*
 * Shows a channel's contribution ranking in a pull-to-refresh list, together with a gift list, and
 * opens a profile card when a ranked user is tapped. Building the view calls requestRichTopData,
 * and the results come back through the @CoreEvent methods, which ignore other channels, fill the
 * adapter and re-check the empty-state footer. On the first ranking result of each cache lifetime,
 * the listed uids go to the treasure and noble queries. Noble replies are appended to a static
 * list that every instance shares until resetCache runs. A tap is matched to its later profile
 * event through currentProfileUid.
 */
package com.yy.mobile.ui.richtop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.yy.mobile.ui.richtop.core.RichTopGiftInfo;
import com.yy.mobile.ui.richtop.core.RichTopInfo;
import com.yy.mobile.ui.richtop.core.RichTopCore;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.truelove.ITrueLoveCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichTopComponent extends BaseLinkFragment {

    private static final int START_OFFSET = 0;
    /**
     * The ranking asks for one page of 10 entries and the gift list for 50, both starting at
     * offset 0, so pulling to refresh reloads only that first page.
     */
    private static final int PAGE_SIZE = 10;
    private static final int GIFT_PAGE_SIZE = 50;

    public static final String SHOW_GIFT_BROADCAST_KEY = "show_gift_broadcase";

    /**
     * Static, so it outlives any single fragment: once one instance has sent the uid queries,
     * later instances skip them until resetCache or onDestroyView sets this back to true.
     */
    private static boolean firstLoad = true;
    /**
     * Holds the noble rows appended by onQueryNobleInfoByUids; each new adapter is handed this
     * same list object, and only resetCache empties it.
     */
    private static List<Map<String, String>> nobleInfoList = new ArrayList<>();

    private RichTopCore richTopCore;
    private IChannelLinkCore channelLinkCore;

    private PullToRefreshListView pullToRefreshListView;
    private RichTopListAdapter richTopAdapter;
    private View footerView;
    private View headerView;
    /**
     * Uid of the tapped row whose profile is awaited, or 0 when nothing is pending; it lets
     * onRequestProfile react only to the profile the user asked for.
     */
    private long currentProfileUid;
    private ArrayList<Uint32> topUids = new ArrayList<Uint32>();
    private ArrayList<Uint32> pendingUids = new ArrayList<Uint32>();
    private boolean pendingRefresh = false;

    public static RichTopComponent newInstance() {
        return new RichTopComponent();
    }

    /**
     * Clears the shared state so that the next ranking result queries noble and treasure info
     * again.
     */
    public static void resetCache() {
        firstLoad = true;
        nobleInfoList.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("myf", "RichTopFragment onCreate", new Object[0]);
        }
        super.onCreate(savedInstanceState);

        richTopCore = ICoreManagerBase.getCore(RichTopCore.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("myf", "RichTopFragment onCreateView", new Object[0]);
        }
        View view = inflater.inflate(R.layout.layout_richtop_component, container, false);

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_contribution);
        richTopAdapter = new RichTopListAdapter(
                getActivity(), richTopCore.getRichTopList(), richTopCore.getRichTopGiftList(), false);
        richTopAdapter.setNobleInfos(nobleInfoList);

        pullToRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // Zero dip converts to 0 px, so rows are drawn with no divider.
        pullToRefreshListView.getRefreshableView().setDividerHeight((int) DensityUtil.dipToPx(0f, getActivity()));

        pullToRefreshListView.setOnScrollListener(new ScrollPauseListener(true, true));
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestRichTopData();
            }
        });

        pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter from parent is used instead of richTopAdapter so that header rows
                // are mapped correctly; a header was added with null data, so tapping it fails the
                // instanceof check and clears the pending uid.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof RichTopInfo && ((RichTopInfo) item).uid > 0) {
                    long clickUid = ((RichTopInfo) item).uid;
                    // Tapping the same user again while their profile is still pending sends
                    // nothing new.
                    if (currentProfileUid != clickUid) {
                        currentProfileUid = clickUid;
                        // A cached profile is shown at once by calling the event handler directly;
                        // otherwise requestUserInfo answers later through the IProfileClient
                        // onRequestProfile event.
                        if (ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(clickUid) != null) {
                            onRequestProfile(ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(clickUid));
                        } else {
                            ICoreManagerBase.getCore(IProfileCore.class).requestUserInfo(clickUid);
                        }
                    }
                } else {
                    currentProfileUid = 0;
                }
            }
        });

        headerView = inflater.inflate(R.layout.layout_richtop_list_head, null);
        if (headerView != null && headerView instanceof TextView) {
            ((TextView) headerView).setText(R.string.channel_contribution_list_seven);
            // The seven-day header is added only when the ranking is not enabled; when it is
            // enabled the header stays hidden and is never attached.
            if (ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
                headerView.setVisibility(View.GONE);
            } else {
                headerView.setVisibility(View.VISIBLE);
                pullToRefreshListView.getRefreshableView().addHeaderView(headerView, null, false);
                pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
            }
        }

        footerView = inflater.inflate(R.layout.layout_richtop_list_foot, null);
        footerView.findViewById(R.id.btn_reach_top).setOnClickListener(reachTopClickListener);

        // The footer is attached before setAdapter and then updateFooterVisibility decides, from
        // the still-empty or cached lists, whether it stays.
        pullToRefreshListView.getRefreshableView().addFooterView(footerView);
        pullToRefreshListView.setAdapter(richTopAdapter);
        view.findViewById(R.id.iv_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLinkDialogManager().showOkDialog(getString(R.string.channel_contribution_list_guide_title),
                        getString(R.string.channel_contribution_list_guide_content),
                        getString(R.string.channel_contribution_list_guide_ok),
                        true, true, null);
            }
        });

        updateFooterVisibility();
        requestRichTopData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info("myf", "RichTopFragment onResume", new Object[0]);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info("myf", "RichTopFragment onPause", new Object[0]);
    }

    @Override
    public void onDestroyView() {
        Logger2.info("myf", "RichTopFragment onDestroyView", new Object[0]);
        // If no noble info has arrived by now, firstLoad is set back so that the next view sends
        // the uid queries again.
        if (nobleInfoList.size() <= 0) {
            firstLoad = true;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger2.info("myf", "RichTopComponent onDestroyView", new Object[0]);
        super.onDestroy();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // On joining a channel, null is passed for both lists to drop the previous channel's rows;
        // the adapter exists only after onCreateView.
        if (richTopAdapter != null) {
            richTopAdapter.setGiftInfos(null);
            richTopAdapter.setTopInfos(null);
        }
    }

    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryRichTop(long sid, long ssid, List<RichTopInfo> contributionListInfos) {
        // Ranking results for any channel other than the current one are ignored, so a late reply
        // after a channel switch cannot overwrite the list.
        if (isCurrentChannel(sid, ssid)) {
            pullToRefreshListView.onRefreshComplete();
            richTopAdapter.setTopInfos(contributionListInfos);
            updateFooterVisibility();

            if (firstLoad) {
                // Only the first ranking result triggers the uid queries; later refreshes reuse
                // the static noble list.
                collectAndQueryUids(contributionListInfos);
                firstLoad = false;
            }
        }

    }

    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryRichTopGift(long sid, long ssid, List<RichTopGiftInfo> contributionListInfos) {
        if (isCurrentChannel(sid, ssid)) {
            pullToRefreshListView.onRefreshComplete();
            richTopAdapter.setGiftInfos(contributionListInfos);
            updateFooterVisibility();
        }
    }

    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onQueryNobleInfoByUids(long result, int optType, List<Map<String, String>> nobleInfos) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "result======" + result + "optType=====" + optType + "list.size=====" + nobleInfos.size(), new Object[0]);
        }

        // Only replies tagged with operation type 1 are used, the same type that
        // collectAndQueryUids sends. Rows are added without clearing, and notifyDataSetChanged
        // redraws the adapter that was given this list in onCreateView.
        if (optType == 1) {
            nobleInfoList.addAll(nobleInfos);
            richTopAdapter.notifyDataSetChanged();
        }

    }

    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onQueryRichTopError(IEntProtocol protocol, EntError error) {
        // The refresh spinner is stopped only when the error carries a protocol and the view
        // exists.
        if (protocol != null && pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo userInfo) {
        // The reply is used only while the fragment is attached and when it matches the pending
        // tap; currentProfileUid is cleared first so that the same reply arriving twice opens one
        // card.
        if (getActivity() != null && userInfo != null && currentProfileUid > 0 && currentProfileUid == userInfo.uid) {
            currentProfileUid = 0;
            // The current anchor with user type 1 gets the anchor info card; every other user,
            // including an anchor of another type, gets the person card.
            if (ICoreManagerBase.getChannelLinkCore().getCurrentAnchorUid() == userInfo.uid) {
                if (userInfo.userType == 1) {
                    if (ICoreManagerBase.getCore(IAnchorInfoCardCore.class) != null) {
                        AnchorInfoCardPopupComponent.newInstance(userInfo.uid, "", true).show(
                                getFragmentManager(),
                                "ANCHORINFOCARD_COMPENENT");
                    }
                } else {
                    if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                        PersonCardHelper.showPersonCard(true, userInfo.uid, getFragmentManager());
                    }
                }
            } else {
                if (ICoreManagerBase.getCore(IProfileBasicCore.class) != null) {
                    PersonCardHelper.showPersonCard(true, userInfo.uid, getFragmentManager());
                }
            }
        }
    }

    private View.OnClickListener reachTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Logger2.isLogLevelAboveVerbose()) {
                Logger2.verbose(this, "mReachTopOnClickListener onClick()", new Object[0]);
            }

            // The order of checks is network, then login, then channel mode. Free and admin modes
            // each show their own toast, and any other mode notifies clients to show the gift
            // panel and then to hide this fragment.
            if (isNetworkAvailable()) {
                if (!isLogined()) {
                    if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                    }

                } else {
                    if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode == ChannelInfo.ChannelMode.Free_Mode) {
                        toast(R.string.channel_contribution_type_error);
                    } else if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode == ChannelInfo.ChannelMode.ADMIN_Mode) {
                        toast(R.string.channel_contribution_type_error1);
                    } else {
                        ICoreManagerBase.notifyClients(IRichTopClient.class, "showGift");
                        ICoreManagerBase.notifyClients(IRichTopClient.class, "onHideRichTopFragment");
                    }

                }
            } else {
                checkNetToast();
            }
        }
    };

    private void updateFooterVisibility() {
        if (pullToRefreshListView != null && richTopAdapter != null && footerView != null) {
            // Removing the footer first keeps it from being added twice. It comes back only when
            // both lists are empty and the channel is not mobile live.
            pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
            if (richTopAdapter.getTopInfos().size() == 0 && richTopAdapter.getGiftInfos().size() == 0
                    && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
                pullToRefreshListView.getRefreshableView().addFooterView(footerView);
            }
        }
    }

    /**
     * The ranking is always requested inside a channel, but the gift list only for a logged-in
     * user, so a guest's gift list keeps its previous contents.
     */
    private void requestRichTopData() {
        // Outside a channel nothing is requested, so no result callback arrives; a pending
        // pull-to-refresh is stopped here instead.
        if (channelLinkCore.getChannelState() != ChannelState.In_Channel) {
            Logger2.warn("myf", "RichTopFragment current not in channel", new Object[0]);
            pullToRefreshListView.onRefreshComplete();
            return;
        }

        richTopCore.queryRichTop(START_OFFSET, PAGE_SIZE);

        if (isLogined()) {
            richTopCore.queryRichTopGift(START_OFFSET, GIFT_PAGE_SIZE);
        }
    }

    private void collectAndQueryUids(List<RichTopInfo> contributionListInfos) {
        // Each run starts from an empty list, so the uids sent are exactly those of this result.
        // An empty or null result still sends both queries, with no uids.
        topUids.clear();
        if (contributionListInfos != null && contributionListInfos.size() != 0) {
            for (int i = 0; i < contributionListInfos.size(); i++) {
                // Fills the instance list, cleared above. With firstLoad this runs
                // at most once per cache lifetime.
                topUids.add(new Uint32(contributionListInfos.get(i).uid));
            }
        }

        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose("myf", "uids==" + topUids, new Object[0]);
        }
        // Both queries use the same uid list. The noble query passes the caller's uid and
        // operation type 1, which onQueryNobleInfoByUids then filters on.
        ICoreManagerBase.getCore(ITrueLoveCore.class).queryTreasureInfosByUId(topUids, 0);

        ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfoByUids(LoginUtil.getUid(), topUids, 1);
    }

    /**
     * A callback belongs to this view only when both its top channel id and its sub-channel id
     * match the current channel; matching one of them is not enough.
     */
    private boolean isCurrentChannel(long topSid, long subSid) {
        return topSid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid &&
                subSid == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
    }
}

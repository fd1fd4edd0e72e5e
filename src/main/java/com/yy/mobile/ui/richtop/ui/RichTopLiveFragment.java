/*
 * Shows the live rich-top ranking for the current channel in a pull-to-refresh list. From it users
 * can open a member's profile card or jump to the gift panel. loadRichTop requests the ranking
 * through RichTopCore on create, pull or retry, and onQueryRichTopLive feeds the result to the
 * adapter and recomputes the footer. The static needsRefresh flag and nobleInfos list are shared
 * by all instances. Noble and treasure status for the ranked uids is queried only while
 * needsRefresh is set, and the noble answers pile up in nobleInfos. Row taps store the uid and
 * open a card when the matching profile arrives.
 */
package com.yy.mobile.ui.richtop.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class RichTopLiveFragment extends BaseLinkFragment {
    public static final String SHOW_GIFT_BROADCAST_KEY = "show_gift_broadcase";
    /**
     * Static, so it affects every instance: the next ranking result queries noble and treasure
     * status again, and stored noble entries are dropped.
     */
    public static void resetCache() {
        needsRefresh = true;
        nobleInfos.clear();
    }


    public static RichTopLiveFragment newInstance() {
        return new RichTopLiveFragment();
    }

    private View footerView;
    private View placeholderView;
    /**
     * Uid of the row waiting for its profile; 0 means none, and onRequestProfile resets it after a
     * match.
     */
    private long lastClickedUid;

    protected RichTopCore richTopCore;
    protected IChannelLinkCore channelLinkCore;
    protected PullToRefreshListView listView;
    protected RichTopListAdapter adapter;
    /**
     * Replaced with a fresh list on each requestUserStatus call.
     */
    private ArrayList<Uint32> uidList = new ArrayList<>();
    protected static final int START_INDEX = 0;
    protected static final int PAGE_SIZE = 10;
    protected static final int MAX_ITEMS = 50;
    /**
     * Starts true so the first ranking response triggers requestUserStatus; onQueryRichTopLive
     * clears it after sending.
     */
    protected static boolean needsRefresh = true;
    /**
     * Noble records appended by onQueryNobleInfoByUids and given to each new adapter in
     * onCreateView; emptied only by resetCache.
     */
    protected static List<Map<String, String>> nobleInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose("myf", "RichTopLiveFragment onCreate");
        }
        super.onCreate(savedInstanceState);
        // onCreateView and loadRichTop use these cores, so onCreate must run before them.
        richTopCore = ICoreManagerBase.getCore(RichTopCore.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose("myf", "RichTopLiveFragment onCreateView");
        }
        View rootView = inflater.inflate(R.layout.layout_richtop_component, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_contribution);

        // Starts from the ranking RichTopCore already holds, so rows can appear before the new
        // query returns.
        adapter = new RichTopListAdapter(getActivity(), richTopCore.getRichTopLiveList(), null, false);
        adapter.setNobleInfos(nobleInfos);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.getRefreshableView().setDividerHeight((int) DensityUtil.dip2px(0.5f, getActivity()));
        listView.setOnScrollListener(new ScrollPauseListener(true, true));
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRichTop();
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object item = parent.getAdapter().getItem(position);
                // Only ranking rows with a positive uid open a profile. Any other tap, such as the
                // footer, resets lastClickedUid, so the next tap on a user is not taken as a
                // repeat.
                if (item instanceof RichTopInfo
                        && ((RichTopInfo) item).uid > 0) {
                    long uid = ((RichTopInfo) item).uid;
                    if (lastClickedUid != uid) {
                        lastClickedUid = uid;
                        if (ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(uid) != null) {
                            onRequestProfile(ICoreManagerBase.getCore(IProfileCore.class).getCachedUserInfo(uid));
                        } else {
                            ICoreManagerBase.getCore(IProfileCore.class).requestProfile(uid);
                        }
                    }
                } else {
                    lastClickedUid = 0;
                }
            }
        });

        // Footer holding the button that leads to the gift panel.
        placeholderView = inflater.inflate(R.layout.layout_richtop_list_foot, null);
        placeholderView.findViewById(R.id.btn_reach_top).setOnClickListener(reachTopClickListener);

        // Attached now; updateFooter below removes it again unless the ranking is empty.
        listView.getRefreshableView().addFooterView(placeholderView);

        listView.setAdapter(adapter);
        rootView.findViewById(R.id.iv_notice).setVisibility(View.GONE);

        // Sets the footer for the cached data first, then starts a fresh query.
        updateFooter();
        loadRichTop();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info("myf", "RichTopLiveFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info("myf", "RichTopLiveFragment onPause");
    }


    @Override
    public void onDestroyView() {
        Logger2.info("myf", "RichTopLiveFragment onDestroyView");
        // If the noble query never produced data, the next view queries again; otherwise the
        // static entries are reused.
        if (nobleInfos.size() <= 0) {
            needsRefresh = true;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger2.info("myf", "RichTopLiveFragment onDestroyView");
        super.onDestroy();
    }

    @Override
    public View.OnClickListener getLoadListener() {
        // Retry from the error view shows loading and queries the ranking again.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadRichTop();
            }
        };
    }

    @CoreEvent(coreClientClz = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (adapter != null) {
            adapter.setGiftInfos(null);
            adapter.setTopInfos(null);
        }
    }

    @CoreEvent(coreClientClz = IEntIdentityClient.class)
    public void onQueryNobleInfoByUids(long result, int optType, List<Map<String, String>> list) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "result======" + result + "optType=====" + optType + "list.size=====" + list.size());
        }
        // optType 1 is the value requestUserStatus passes, so only answers to that query are kept.
        // Each answer is appended, so repeats add entries until resetCache.
        if (optType == 1) {
            nobleInfos.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @CoreEvent(coreClientClz = IRichTopClient.class)
    public void onQueryRichTopError(IEntProtocol reqProtocol, EntError error) {
        // Only ends the pull animation; no reload view is shown here.
        if (reqProtocol != null) {
            if (listView != null) {
                listView.onRefreshComplete();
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

    protected void updateFooter() {
        if (listView == null || adapter == null || placeholderView == null) {
            return;
        }
        // Removing first keeps the footer from being attached twice. It is re-added only when top
        // and gift lists are both empty and mobile live is off. For example, 0 top rows, 0 gift
        // rows and no mobile live show it, while 1 top row hides it.
        listView.getRefreshableView().removeFooterView(placeholderView);
        if (adapter.getTopInfos().size() == 0 && adapter.getGiftInfos().size() == 0
                && !ICoreManagerBase.getCore(IMobileLiveCore.class).isMobileLive()) {
            listView.getRefreshableView().addFooterView(placeholderView);
        }
    }

    /**
     * Sends one treasure query and one noble query built from the uids of the given ranking, in
     * list order.
     */
    protected void requestUserStatus(List<RichTopInfo> infos) {

        // A null or empty list adds nothing, so both queries are sent with an empty uidList.
        uidList = new ArrayList<>();
        if (null != infos && 0 != infos.size()) {

            for (int i = 0; i < infos.size(); i++) {
                uidList.add(new Uint32(infos.get(i).uid));
            }
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("myf", "uids==" + uidList);
        }
        ICoreManagerBase.getCore(ITrueLoveCore.class).queryTreasureInfosByUId(uidList, 0);

        // The trailing 1 is the optType that onQueryNobleInfoByUids accepts.
        ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfoByUids(LoginUtil.getUid(), uidList, 1);
    }

    /**
     * Checks network, then login, then channel mode. Free_Mode and ADMIN_Mode each get their own
     * error toast. Any other mode sends showGift and onHideRichTopFragment to IRichTopClient
     * listeners. When not logged in, a login dialog shows if the bridge API is available.
     */
    private View.OnClickListener reachTopClickListener =
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "mReachTopOnClickListener onClick()");
                    }
                    if (isNetworkAvailable()) {
                        if (isLogined()) {
                            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode ==
                                    ChannelInfo.ChannelMode.Free_Mode) {
                                toast(R.string.channel_contribution_type_error);
                            } else if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().channelMode ==
                                    ChannelInfo.ChannelMode.ADMIN_Mode) {
                                toast(R.string.channel_contribution_type_error1);
                            } else {
                                ICoreManagerBase.notifyClients(IRichTopClient.class, "showGift");
                                ICoreManagerBase.notifyClients(IRichTopClient.class, "onHideRichTopFragment");
                            }
                        } else {
                            if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                            }
                        }
                    } else {
                        checkNetToast();
                    }
                }
            };

    @CoreEvent(coreClientClz = IRichTopClient.class)
    public void onQueryRichTopLive(long ownerId, long ownerSubId, List<RichTopInfo> infos) {
        // Results for other channels are ignored. Gift infos are cleared so the adapter shows only
        // the ranking. Example: the first response with 3 infos sends both status queries for
        // those 3 uids, and later pulls send none until needsRefresh is set again.
        if (isCurrentChannel(ownerId, ownerSubId)) {
            listView.onRefreshComplete();
            adapter.setTopInfos(infos);
            adapter.setGiftInfos(null);
            updateFooter();
            if (needsRefresh) {
                requestUserStatus(infos);
                needsRefresh = false;
            }
        }
    }

    protected void loadRichTop() {
        // A request is sent only while in a channel that has the live rich top enabled. Otherwise
        // it is logged and the refresh ends.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel
                && ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
            ChannelInfo currentChannel = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
            richTopCore.queryRichTopLive(currentChannel.topSid, currentChannel.subSid, LoginUtil.getUid());
        } else {
            Logger2.error("myf", "RichTopLiveFragment current not in channel or current channel has not live rich top");
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * Compares both ids with the channel joined now, so late results from an earlier channel are
     * dropped.
     */
    protected boolean isCurrentChannel(long ownerId, long ownerSubId) {
        return ownerId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid
                && ownerSubId == ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
    }
}

/*
 * Shows the fan-group card for the user on the top mic. The header shows the group name, activity
 * score, rank, join date and privilege end date, and below it is a pull-to-refresh member list
 * loaded in pages of 20. Header data comes from a static cache keyed by login uid plus top-mic
 * uid. Member pages are requested from the true-love core by offset and arrive through
 * onQueryTreasureGroupUserInfo, which appends them, advances offset and marks the last page.
 * Pull-to-refresh resets offset and sets isRefreshing so the next reply replaces the list. The
 * endless-scroll listener keeps asking for pages until a short page is seen.
 */
package com.yy.live.module.treasure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.ArrayList;
import java.util.List;

public class TreasureCardFragment extends Component
{
    public static final String CARD_TAG = "card";
    private View rootView;
    private PullToRefreshListView memberListView;
    private GroupMemberAdapter memberAdapter;
    private EndlessListScrollListener endlessScrollListener;
    /**
     * Set by refreshMembers and cleared when the next non-empty page arrives. While it is set,
     * that reply clears the adapter before adding, and loadMoreMembers sends no request.
     */
    private boolean isRefreshing;

    private RecycleImageView groupHeaderImage;
    private TextView groupNameView;
    private TextView groupScoreView;
    private TextView groupRankView;
    private TextView inGroupTimeView;
    private TextView outGroupTimeView;

    /**
     * UI handler that finishes the refresh or load-more indicator after a short delay; onDestroy
     * removes its pending runnables.
     */
    private Handler handler;
    private Runnable refreshDoneRunnable;
    private Runnable loadCompleteRunnable;

    /**
     * Header data read once from the static cache in onCreateView. It may be null, in which case
     * the header keeps its layout contents.
     */
    TrueLoveInfo.TreasureGroupData treasureGroupData;
    private IChannelLinkCore channelLinkCore;

    /**
     * Index of the next member to request. It grows by each page's size and is reset to 0 by
     * refreshMembers; for example, after two pages of 20 it is 40.
     */
    int offset;
    final int pageSize = 20;
    /**
     * Recomputed on every non-empty page as size < pageSize. For example, a page of 13 sets it,
     * and scrolling then stops requesting.
     */
    private boolean isLastPage = false;
    /**
     * True until the first non-empty page arrives. While it is true, a request shows the loading
     * state, being offline shows the reload state, and an empty reply shows the zero-member
     * message.
     */
    private boolean isFirstLoad = true;

    public static TreasureCardFragment newInstance() {
        return new TreasureCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.treasure_fragment_groupcard,null);

            // Both the cache key below and every member request read the current top-mic uid from
            // this core.
            channelLinkCore = ICoreManagerBase.getChannelLinkCore();

            getActivity().getIntent().getExtras();
            // cached group data is keyed by the user's uid followed by the anchor id
            treasureGroupData = TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas.get(String.valueOf(LoginUtil.getUid()) + String.valueOf(channelLinkCore.getCurrentTopMicId()));
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "[onCreateView],treasureGroupData" + treasureGroupData );
            }
            handler = new UiHandler();

        // Views must be bound before onQueryTreasureGroupInfo fills them further down.
        initViews();
        // Closes the pull-to-refresh header; it is posted with a delay on the paths that send no
        // request.
        refreshDoneRunnable = new Runnable()
        {
            @Override
            public void run() {
                memberListView.onRefreshComplete();
            }
        };
        // Posted when shouldLoadData finds the last page. It finishes the footer, and the
        // end-of-list toast appears only when checkNetToast returns true.
        loadCompleteRunnable = new Runnable() {

            @Override
            public void run() {
                endlessScrollListener.onLoadComplete();
                if(checkNetToast()){
                    toast("已经到底了");
                }
            }
        };

        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug("tester", "onCreat");
        }
        if(treasureGroupData!=null){
            onQueryTreasureGroupInfo(treasureGroupData);
        }
        // Also sends the first page request, which may post refreshDoneRunnable, so it must run
        // after the views and both runnables exist.
        initListView();

        return rootView;
    }

    private void initViews() {

        groupHeaderImage = (RecycleImageView)rootView.findViewById(R.id.GroupHeader_image);
        groupNameView = (TextView)rootView.findViewById(R.id.GroupName);
        groupScoreView = (TextView)rootView.findViewById(R.id.GroupScore);
        groupRankView = (TextView)rootView.findViewById(R.id.GroupRank);
        inGroupTimeView = (TextView)rootView.findViewById(R.id.InGroupTime);
        outGroupTimeView = (TextView)rootView.findViewById(R.id.outGroupTime);
        memberListView = (PullToRefreshListView) rootView.findViewById(R.id.GroupMemberlist);
        memberListView.setShowIndicator(false);

        // This bar is always shown, with a back button that hides the card instead of removing it.
        SimpleTitleBar title_layout1 = (SimpleTitleBar)rootView.findViewById(R.id.title_bar1);
        title_layout1.setTitlte("粉丝");
        title_layout1.setLeftButton(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCard();
            }
        });
        title_layout1.setVisibility(View.VISIBLE);

        // For the anchor on the top mic (his own fans), the "title" layout is hidden and the second title bar is
        // shown as well.
        if(TrueLoveInfo.isMyselfTopMicAndAnchor()){
            RelativeLayout rl_title = (RelativeLayout) rootView.findViewById(com.happly.link.R.id.title);
            rl_title.setVisibility(View.GONE);

            SimpleTitleBar title_layout = (SimpleTitleBar)rootView.findViewById(R.id.title_bar);
            title_layout.setTitlte("粉丝");
            title_layout.setLeftButton(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCard();
                }
            });
            title_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Connects pull-to-refresh to refreshMembers and the endless-scroll listener to
     * loadMoreMembers, then requests the first page at the current offset, 0.
     */
    private void initListView() {
        memberAdapter = new GroupMemberAdapter(getActivity());
        memberListView.setScrollingWhileRefreshingEnabled(true);
        memberListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network nothing is requested, and refreshDoneRunnable closes the pull
                // header 300 ms later.
                if (isNetworkAvailable()){
                    refreshMembers();
                }else{
                    checkNetToast();
                    handler.postDelayed(refreshDoneRunnable, 300);
                }
            }
        });
        endlessScrollListener = new EndlessListScrollListener(
                (StatusLayout)rootView.findViewById(R.id.status_layout_groupcard_fragment));
        endlessScrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public boolean shouldLoadData() {
                // Once the last page has been seen, reaching the end requests nothing, and
                // loadCompleteRunnable finishes the footer 500 ms later.
                if(isLastPage){
                    if(!MLog.isLogLevelAboveDebug())
                    {
                        MLog.debug("tester", "loadComplete");
                    }
                    handler.postDelayed(loadCompleteRunnable, 500);
                    return false;
                }
                return true;
            }

            @Override
            public void onLoadData() {
                    loadMoreMembers();

            }
        });
        memberListView.setOnScrollListener(endlessScrollListener);
        memberListView.setAdapter(memberAdapter);
        loadMoreMembers();
    }


    /**
     * Restarts from offset 0. Because isRefreshing is set, the reply clears the adapter before
     * adding, so the list is replaced rather than appended to.
     */
    private void refreshMembers() {
        offset = 0;
        isRefreshing = true;
        requestMembers(offset, pageSize);
    }

    private void loadMoreMembers() {
        // Loading more keeps the current offset, so the next page is appended. While a refresh is
        // pending, no page is requested and the footer is completed.
        if (isRefreshing) {
            endlessScrollListener.onLoadComplete();
            return;
        }
        isRefreshing = false;
        requestMembers(offset, pageSize);
    }

    /**
     * Sends no request. When online and logged in with a positive uid, it redraws the header from
     * the cached treasureGroupData. When logged out it shows the login dialog, and when offline it
     * calls checkNetToast.
     */
    private void requestGroupInfo() {
        if (isNetworkAvailable()) {
            if (isLogined() )
            {
                Long wyyUid = LoginUtil.getUid();
                if(wyyUid > 0)
                {
                    if(!MLog.isLogLevelAboveDebug())
                    {
                        MLog.debug("tester", "onQueryTreasureGroupInforequestStart"+wyyUid );
                    }
                    onQueryTreasureGroupInfo(treasureGroupData);
                }
            }
            else
            {
                if (CoreApiManager.getInstance() != null &&
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                }
            }
        }else{
            checkNetToast();
        }
    }

    /**
     * Asks the true-love core for pageSize members of the current top mic's group, starting at
     * offset; the parameters shadow the fields of the same names. The result returns through
     * onQueryTreasureGroupUserInfo or onQueryTreasureGroupUserInfoError.
     */
    private void requestMembers(int offset, int pageSize) {
        if (isNetworkAvailable()) {
            if (isLogined()) {
                // A top-mic uid of 0 or less sends nothing, and the pull header is closed after
                // 300 ms.
                if (channelLinkCore.getCurrentTopMicId() > 0){
                    if(isFirstLoad){
                        showLoading();
                    }
                    long ownerId = channelLinkCore.getCurrentTopMicId();
                    if (!MLog.isLogLevelAboveDebug()) {
                        MLog.debug(this, "TreasureGroupUserInfo" + ownerId );
                    }
                    ICoreManagerBase.getCore(ITrueLoveCore.class).queryTreasureGroupRankInfo(ownerId,offset,pageSize);
                }else{
                    handler.postDelayed(refreshDoneRunnable, 300);
                }
            }else{
                if (CoreApiManager.getInstance() != null &&
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                }
            }
        }else{
            // When offline, the first load shows the reload state; later loads finish both the
            // footer and the pull header so neither keeps spinning.
            checkNetToast();
            if(isFirstLoad){
                showReload();
            }else{
                endlessScrollListener.onLoadComplete();
                memberListView.onRefreshComplete();
            }
        }
    }

    /**
     * Fills the header from group data. Null data is ignored, and a null nickname, join time or
     * end time leaves that view unchanged.
     */
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryTreasureGroupInfo(TrueLoveInfo.TreasureGroupData groupData) {
        if(groupData!=null)
        {
            if(!MLog.isLogLevelAboveDebug())
            {
                MLog.debug("tester", "onQueryMyGroupInfo"+groupData.toString() );
            }
            if(groupData.groupNick!=null){
                groupNameView.setText(groupData.groupNick);
            }
            // Score and rank are always written after their fixed labels, even when they are 0.
            groupScoreView.setText("活跃度 : "+String.valueOf(groupData.scoreRank));
            groupRankView.setText("活跃度排名 : "+String.valueOf(groupData.usrRank));
            // Only the part of joinTime before its first space is shown; for a value "X Y" the
            // view shows "X入团". A joinTime with no space leaves the view unchanged.
            if(groupData.joinTime!=null&&groupData.joinTime.contains(" ")&&groupData.joinTime.split(" ").length>0)
            {
                String[] data = groupData.joinTime.split(" ");
                String strData=data[0];
                inGroupTimeView.setText(strData+"入团");
            }


            if(groupData.endTime!=null)
                outGroupTimeView.setText(groupData.endTime + "特权到期");
            // Loaded at 140 by 140, with the header drawable as the placeholder.
            ImageLoader.loadImage(groupData.groupPic, groupHeaderImage, new ImageOptions(140, 140),
                    com.garvato.liveapi.R.drawable.info_header_bg);
        }
    }


    /**
     * Handles one member page. Replies with a nonzero code or for an owner other than the current
     * top mic are dropped, so a page for a previous anchor is not mixed in.
     */
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryTreasureGroupUserInfo(long code, long ownerId, ArrayList<TrueLoveInfo.TreasureGroupUserInfo> groupUserInfos) {
        if(!MLog.isLogLevelAboveDebug())
        {
            MLog.debug("tester", "onQueryMyGroupInfo"+groupUserInfos.toString() );
        }
        if (code == 0 && ownerId == channelLinkCore.getCurrentTopMicId()) {
            // An empty first page shows the zero-member message and stops both indicators. An
            // empty later page takes the else branch, adds nothing and sets isLastPage, since 0 <
            // 20.
            if(groupUserInfos.size() == 0 && isFirstLoad){
                showNoData(0, R.string.truelove_group_zero_member);
                endlessScrollListener.onLoadComplete();
                memberListView.onRefreshComplete();
            }else{
                isFirstLoad = false;
                hideStatus();
                // The old list is cleared only when its replacement arrives, so it stays visible
                // during the refresh.
                if(isRefreshing){
                    memberAdapter.clearMembers();
                    isRefreshing = false;
                }
                memberAdapter.addMembers(groupUserInfos);
                endlessScrollListener.onLoadComplete();
                // For example, offset 20 plus a page of 7 gives 27, and because 7 < 20 this is
                // marked as the last page.
                offset += groupUserInfos.size();
                isLastPage = groupUserInfos.size() < pageSize;
                memberAdapter.notifyDataSetChanged();
                memberListView.onRefreshComplete();
            }
        }
    }

    /**
     * After login, the header is redrawn from the cache and the member list restarts from offset
     * 0.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid){
        requestGroupInfo();
    	refreshMembers();
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryTreasureGroupUserInfoError(EntError error){
        if(!MLog.isLogLevelAboveDebug())
    	{
			MLog.debug("tester", "onQueryMyGroupInfo error="+error);
		}
        if(error!=null){
            hideStatus();
            if(!isNetworkAvailable()&&isFirstLoad){
                showReload();
            }
            endlessScrollListener.onLoadComplete();
            memberListView.onRefreshComplete();
        }
    }


    /**
     * Click listener for the reload state; it restarts member loading from offset 0.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!MLog.isLogLevelAboveDebug())
                {
                    MLog.debug("tester", "Reload onclick" );
                }
                refreshMembers();
            }
        };
    }


    /**
     * Removing the pending runnables keeps them from touching the list views after destruction.
     */
    @Override
    public void onDestroy() {
        hideStatus();
        handler.removeCallbacks(refreshDoneRunnable);
        handler.removeCallbacks(loadCompleteRunnable);
        super.onDestroy();
    }

    /**
     * Hides, without removing, the fragment tagged "card" in the activity's fragment manager.
     * commitAllowingStateLoss lets this run even after the activity state was saved.
     */
    private void closeCard(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment cardfragment = fm.findFragmentByTag(CARD_TAG);
        FragmentTransaction mFragTransaction = fm.beginTransaction();
        if (cardfragment != null) {
            if(!cardfragment.isHidden()){
                mFragTransaction.hide(cardfragment);
            }
        }
        mFragTransaction.commitAllowingStateLoss();
    }

    /**
     * Holds loaded members in arrival order. The fragment appends pages with addMembers, clears
     * the list on refresh and calls notifyDataSetChanged itself.
     */
    class GroupMemberAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        public List<TrueLoveInfo.TreasureGroupUserInfo> members = new ArrayList<TrueLoveInfo.TreasureGroupUserInfo>();

        class MemberViewHolder
        {
            TextView nameView;
            TextView scoreView;
            CircleImageView avatarView;
        }

        public GroupMemberAdapter(Activity context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return members != null
                    ? members.size()
                    : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MemberViewHolder holder;
            // A recycled row without a holder tag is reused and given a new holder; only a null
            // convertView is inflated.
            if (convertView != null && convertView.getTag() != null) {
                holder = (MemberViewHolder) convertView.getTag();
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_treasure_item_groupmumber, null);
                }
                holder = new MemberViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.Name);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.img);
                holder.scoreView = (TextView) convertView.findViewById(R.id.ScoreValue);

                convertView.setTag(holder);
            }
            if (members != null) {
                // An out-of-range position or a null entry returns the row with whatever it showed
                // before.
                if ((position >= 0 && position < members.size())) {
                    final TrueLoveInfo.TreasureGroupUserInfo info = members.get(position);
                    if (info != null) {
                        if(!MLog.isLogLevelAboveDebug())
                        {
                            MLog.debug("tester", "onQueryMyGroupInfo error="+holder.avatarView.getTag()+"="+info.avatarUrl);
                        }
                            ImageLoader.loadImage(info.avatarUrl, holder.avatarView,
                                    ImageOptions.defaultOptions(),
                                    com.garvato.liveapi.R.drawable.default_portrait);

                        holder.nameView.setText(info.nickName);
                        holder.scoreView.setText("活跃度 : " + info.scoreRank);

                    }
                }
            }
            return convertView;
        }

        @Override
        public Object getItem(int position)
        {
            return members != null&&(position >= 0 && position < members.size())
                    ?  members.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is just the position, so ids change meaning when the list is refreshed.
            return position;
        }

        /**
         * A null list is ignored. Entries are appended as given, with no duplicate check.
         */
        public void addMembers(List<TrueLoveInfo.TreasureGroupUserInfo> addList) {
            if (addList != null) {
                members.addAll(addList);
            }
        }

        public void clearMembers() {
            members.clear();
        }
    }
}

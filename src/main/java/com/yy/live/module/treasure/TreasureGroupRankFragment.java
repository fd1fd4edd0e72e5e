/*
 * Shows a paged rank list of treasure groups for the channel's top-mic anchor, with a header that
 * can show up to three neighbouring groups. onCreateView builds the list and header, wires
 * pull-to-refresh (onRefresh) and scroll-to-end (the endless listener) to loadData, and sends the
 * first query. loadData asks ITrueLoveCore for a page at pageOffset. The answer arrives through
 * onQueryTreasureGroupRankInfo or onQueryTreasureGroupRankInfoError, which fill the adapter, stop
 * the indicators and undo a failed load-more step. The flags isRefreshing, isLoadingMore,
 * noMoreData, showLoading and reloadEnabled are shared by these callbacks and decide whether a
 * response replaces or appends rows.
 */
package com.yy.live.module.treasure;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.ent.EntError;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo.TreasureGroupRankInfo;

import java.util.ArrayList;
import java.util.List;

public class TreasureGroupRankFragment extends Component implements
        PullToRefreshBase.OnRefreshListener {
    /**
     * closeFragment looks this fragment up by this tag in the activity's fragment manager, so it
     * must be the tag the fragment was added with.
     */
    public static final String TAG = "treasure_group_rank";
    private PullToRefreshListView rankListView;
    private TreasureGroupRankAdapter adapter;
    private EndlessListScrollListener scrollListener;
    private SimpleTitleBar titleBar;
    private View rootView;

    private IChannelLinkCore channelLinkCore;
    /**
     * Header slots for the previous, current and next group; showTopThree fills them by list
     * position.
     */
    private RelativeLayout[] itemViews = new RelativeLayout[3];
    private View pkHeaderView;
    private View spaceView;

    /**
     * Offset of the last page requested. It is reset to 0 on refresh and grows by a fixed 20 per
     * load-more, which lines up with pageSize only while pageSize stays 20.
     */
    private int pageOffset = 0;
    private int pageSize = 20;
    private boolean isRefreshing = false;
    /**
     * Chooses in loadData between the first page and the next page. The endless listener sets it
     * and onRefresh clears it; a response leaves it as it is.
     */
    private boolean isLoadingMore = false;
    private boolean showLoading = true;
    /**
     * True until the first successful response. Until then, loadData shows the reload view when
     * there is no network, and a partly empty response shows reload too.
     */
    private boolean reloadEnabled = true;
    /**
     * Set when a load-more page comes back shorter than pageSize. It blocks further scroll loads
     * until onRefresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * Top-mic uid captured at creation. A value of 0 makes loadData ask for it again, and
     * responses for any other uid are handled as failures.
     */
    private long anchorId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contain,
            Bundle savedInstanceState) {

        // Inflated with no parent, so the layout's root layout params are not resolved against a
        // container.
        rootView = inflater.inflate(R.layout.truelove_fragment_grouprank,
                null);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        initTitleBar();

        adapter = new TreasureGroupRankAdapter(getActivity());
        rankListView = rootView.findViewById(R.id.rankList);
        // Stays invisible until the first successful response makes it visible.
        rankListView.setVisibility(View.INVISIBLE);
        pkHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.truelove_layout_grouppk, null);
        itemViews[0] = pkHeaderView.findViewById(R.id.previous_item);
        itemViews[1] = pkHeaderView.findViewById(R.id.current_item);
        itemViews[2] = pkHeaderView.findViewById(R.id.next_item);
        spaceView = pkHeaderView.findViewById(R.id.spaceView);
        // All three header slots and the spacer start hidden; showTopThree reveals only the slots
        // it fills.
        itemViews[0].setVisibility(View.GONE);
        itemViews[1].setVisibility(View.GONE);
        itemViews[2].setVisibility(View.GONE);
        spaceView.setVisibility(View.GONE);
        anchorId = channelLinkCore.getTopMicId();
        Logger2.debug(this, "oncreat mAnchorId" + anchorId);
        rankListView.setAdapter(adapter);
        scrollListener = new EndlessListScrollListener(
                (StatusLayout) rootView.findViewById(R.id.rank_status_layout));
        scrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // Marks this as a load-more, so loadData advances pageOffset and the response
                // appends rows instead of replacing them.
                isLoadingMore = true;
                isRefreshing = false;
                loadData();
            }

            @Override
            public boolean shouldLoadData() {
                // During a pull refresh, or after the last page, no query is sent; the footer is
                // closed after 500 ms with a toast instead.
                if (rankListView.isRefreshing() || noMoreData) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast("没有更多...");
                            scrollListener.finishLoading();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        });
        rankListView.setOnScrollListener(scrollListener);
        rankListView.setOnRefreshListener(TreasureGroupRankFragment.this);

        // First page: isLoadingMore is false, so the query uses offset 0.
        loadData();
        rankListView.getRefreshableView()
                .addHeaderView(pkHeaderView);
        return rootView;
    }


    @CoreEvent(value = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (!Logger2.isRelease()) Logger2.info(this,"onLoginSucceed--testtest");
        loadData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Without network, shows reload only while reloadEnabled. Without login, it prompts and
     * returns. If the anchor id is still not above 0 after a retry, it does nothing. Otherwise it
     * sends the query: after the first page, two load-mores ask for offsets 20 and 40, each with
     * size 20.
     */
    private void loadData() {
        if (checkNetToast()) {
            if (isLogined()) {
                if (anchorId == 0) {
                    Logger2.debug(this, "mAnchorId" + anchorId);
                    anchorId = channelLinkCore.getTopMicId();
                }
                if (anchorId > 0) {
                    // showLoading stays true until the first successful response, so only the
                    // initial load and reload-button loads show the full-screen loading view.
                    if (showLoading) {
                        showLoading();
                    }
                    if (!isLoadingMore) {
                        pageOffset = 0;
                        ITrueLoveCore trueLoveCore = ICoreManagerBase
                                .getCore(ITrueLoveCore.class);
                        trueLoveCore.queryTreasureGroupRankInfo(anchorId,
                                pageOffset, pageSize);
                    } else {
                        pageOffset += 20;
                        ITrueLoveCore trueLoveCore = ICoreManagerBase
                                .getCore(ITrueLoveCore.class);
                        trueLoveCore.queryTreasureGroupRankInfo(anchorId,
                                pageOffset, pageSize);
                    }
                }
            } else if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance()
                    .getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
                        .showLoginDialogWithText(getActivity(), "请先登录");
                return;
            }
        } else {
            if (reloadEnabled) {
                showReload();
            }
        }
    }

    /**
     * 重新加载按钮
     */
    @Override
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug(this, "[getLoadListener] onclick");
                // Forcing showLoading makes the next loadData show the full-screen loading view
                // again.
                showLoading = true;
                onRefresh(rankListView);
            }
        };
    }

    private void initTitleBar() {
        titleBar = (SimpleTitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.group_rank));
        titleBar.setLeftButton(com.garvato.liveapi.R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
    }

    /**
     * Slot i takes entry i, so entries are placed in order previous, current, next. Entries whose
     * anchorUid is this anchor get highlighted text colours.
     */
    private void showTopThree(List<TreasureGroupRankInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            TextView ranking = itemViews[i].findViewById(R.id.tv_rank);
            ranking.setText(list.get(i).rank);
            TextView groupNick = itemViews[i].
                    findViewById(R.id.tv_groupNick);
            groupNick.setText(list.get(i).groupNick);
            TextView rankScore = itemViews[i].
                    findViewById(R.id.tv_groupScore);
            rankScore.setText(getString(R.string.truelove_group_score, list.get(i).score));
            TextView anchorNick = itemViews[i].findViewById(R.id.tv_anchorNick);
            anchorNick.setText(list.get(i).anchorNick);
            if (list.get(i).anchorUid == anchorId) {
                ranking.setTextColor(getResources().getColor(R.color.common_color_1));
                groupNick.setTextColor(getResources().getColor(R.color.common_color_1));
                rankScore.setTextColor(getResources().getColor(R.color.common_color_1));
                anchorNick.setTextColor(getResources().getColor(R.color.common_color_1));
            }
            // Both placeholder arguments use the default group icon.
            ImageLoader.loadImage(list.get(i).groupPic,
                    (CircleImageView) itemViews[i].
                            findViewById(R.id.iv_groupPic),
                    new ImageOptions(100, 100),
                    R.drawable.truelove_default_group_icon,
                    R.drawable.truelove_default_group_icon);
            itemViews[i].setVisibility(View.VISIBLE);
        }
        // The spacer is shown whenever the header is filled, even if fewer than three slots were
        // used.
        spaceView.setVisibility(View.VISIBLE);
    }

    @CoreEvent(value = ITrueLoveClient.class)
    public void onQueryTreasureGroupRankInfo(long result, long anchorUid,
            ArrayList<TreasureGroupRankInfo> list, ArrayList<TreasureGroupRankInfo> listTop) {
        if (!Logger2.isRelease()) Logger2.info(this,"anchorid=%d curId=%d result=%d",
                anchorUid, anchorId, result);
        // A non-zero result for this anchor stops the indicators and steps back a load-more
        // offset; a response for another anchor changes no paging state. Both show reload while
        // the list is empty.
        if (result == 0 && anchorUid == anchorId) {
            showLoading = false;
            hideStatus();

            for (int i = 0; i < listTop.size(); ++i) {
                // The header is filled only when this anchor appears in listTop with a rank above
                // 3. The rank is parsed as an int, so a non-numeric rank throws
                // NumberFormatException.
                if (listTop.get(i).anchorUid == anchorId && Integer.parseInt(listTop.get(i).rank) > 3) {
                    showTopThree(listTop);
                }
            }
            // A refresh replaces the rows; the initial load and load-more append to them.
            if(isRefreshing)
                adapter.clearItems();
            adapter.addItems(list);
            adapter.notifyDataSetChanged();
            rankListView.onRefreshComplete();
            scrollListener.finishLoading();
            // An empty adapter shows the no-data view. Otherwise, on the first success only, an
            // empty list or listTop shows the reload view.
            if (adapter.getCount() == 0) {
                showNoData();
            } else if((NameValidator.isEmpty(list) || NameValidator.isEmpty(listTop)) && reloadEnabled) {
                showReload();
            }
            reloadEnabled = false;
            // Example: with pageSize 20, a load-more that returns 7 rows sets noMoreData.
            if(list.size() < pageSize && isLoadingMore) {
                noMoreData = true;
                toast("没有更多...");
            }
            rankListView.setVisibility(View.VISIBLE);
        } else {
            if (anchorUid == anchorId) {
                rankListView.onRefreshComplete();
                scrollListener.finishLoading();
                // Takes back the step made in loadData so the next scroll asks for the same offset
                // again, for example from 40 back to 20.
                if (isLoadingMore && pageOffset > 0) {
                    pageOffset -= 20;
                }
            }
            if (adapter.getCount() == 0) {
                showReload();
            }
        }
    }

    @CoreEvent(value = ITrueLoveClient.class)
    public void onQueryTreasureGroupRankInfoError(EntError error) {
        if (!Logger2.isRelease()) Logger2.info(this,"onQueryTreasureGroupRankInfoError running");
        // A null error is ignored, which leaves any loading indicators running.
        if (error == null)
            return;
        hideStatus();
        rankListView.onRefreshComplete();
        scrollListener.finishLoading();
        if (isLoadingMore && pageOffset > 0) {
            pageOffset -= 20;
        }
        if (adapter.getCount() == 0) {
            showReload();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if(checkNetToast()) {
            if (!Logger2.isRelease()) Logger2.info(this,"onRefresh-----allen---");
            // Resets paging so loadData queries offset 0 and the response clears the adapter
            // before adding rows.
            isLoadingMore = false;
            isRefreshing = true;
            noMoreData = false;
            loadData();
        } else {
            // Offline, no query is sent; the pull indicator is closed by a runnable posted 100 ms
            // later.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rankListView.onRefreshComplete();
                }
            }, 100);
        }
    }

    /**
     * Hides the fragment rather than removing it. commitAllowingStateLoss lets this run even after
     * the activity saved its state.
     */
    private void closeFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (fragment != null && !fragment.isHidden()) {
            fragmentTransaction.hide(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }


}

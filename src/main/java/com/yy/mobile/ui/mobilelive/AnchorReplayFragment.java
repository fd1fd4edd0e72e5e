/*
 * Shows a paged, pull-to-refresh list of replays for the uid passed to newInstance. Requests go
 * out through IMobileLiveCore.queryRecordListInfo, and results arrive later in
 * onQueryRecordListInfo, which fills the adapter, records whether the last page was reached and
 * shows the no-data or network-error status. pageNo, isLastPage and replayList are shared by the
 * request paths, the response handler and the saved instance state. A pull-down refresh, a retry
 * click or the first page selection restarts from page 1, while the endless scroll listener
 * advances one page per load.
 */
package com.yy.mobile.ui.mobilelive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.ui.PagerFragment;
import com.yy.mobile.ui.common.MobileLiveNoDataFragment;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.mobilelive.AnchorReplayInfo;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.ArrayList;

/**
 * 主播回放fragment
 */
public class AnchorReplayFragment extends PagerFragment {

    private static final String REPLAY_LIST_KEY = "replay_list";
    /**
     * 1-based page index; each request asks for PAGE_SIZE rows starting at offset (pageNo - 1) *
     * PAGE_SIZE.
     */
    private int pageNo = 1;
    private boolean isLastPage;
    /**
     * Tells onPageScrollComplete whether the initial request still has to be made.
     */
    private boolean firstLoad;
    private static final int PAGE_SIZE = 20;
    private PullToRefreshListView listView;
    private EndlessListScrollListener scrollListener;
    private AnchorReplayAdapter adapter;
    /**
     * Mirrors every row loaded so far, so onSaveInstanceState can restore the list without a new
     * request.
     */
    private ArrayList<AnchorReplayInfo.AnchorReplayPageInfo> replayList;
    public static final String LAST_PAGE_KEY = "KEY_IS_LAST_PAGE";
    public static final String PAGE_NO_KEY = "KEY_PAGE_NO";
    public static final String PARAM_UID_KEY = "anchorReplayFragment_param_uid";
    private int viewId = 0;
    private View footerView;
    private long uid;


    public AnchorReplayFragment() {
        replayList = new ArrayList<>();
        isLastPage = false;
        firstLoad = true;
    }


    /**
     * The uid travels in the arguments and onCreate reads it back.
     */
    public static AnchorReplayFragment newInstance(long uid) {
        AnchorReplayFragment fragment = new AnchorReplayFragment();
        Bundle args = new Bundle();
	    args.putLong(PARAM_UID_KEY, uid);
	    fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments take priority; saved state is consulted only when there are none, and the
		// current field value (0 on a fresh instance) is the default.
		if (getArguments() != null) {
			uid = getArguments().getLong(PARAM_UID_KEY, uid);
		} else if (savedInstanceState != null) {
			uid = savedInstanceState.getLong(PARAM_UID_KEY, uid);
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstLoad = true;
        View contentView = inflater.inflate(R.layout.fragment_anchor_replay, container, false);
        footerView = inflater.inflate(R.layout.item_anchor_replay_footer, null, false);

        listView = (PullToRefreshListView) contentView.findViewById(R.id.lvbc_listview_h);
        // A pull-down reloads page 1 without the full-screen loading status.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReplayList(false, getView());
            }
        });
        adapter = new AnchorReplayAdapter(getActivity());
        listView.setAdapter(adapter);

        scrollListener = new EndlessListScrollListener((StatusLayout) contentView.findViewById(R.id.lvbc_container_h));
        scrollListener.setLoadThreshold(3);
        scrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public boolean shouldLoadData() {
                // More rows load only when checkNetToast passes and the server has not reported
                // the last page.
                return checkNetToast() && !isLastPage;
            }

            @Override
            public void onLoadData() {
                if (checkNetToast()) {
                    // pageNo is incremented before the request, so going from 1 to 2 asks for 20
                    // rows at offset 20; if that request fails, the response handler rolls pageNo
                    // back.
                    pageNo++;
                    IMobileLiveCore mobileLiveCore = CoreFactory.getCore(IMobileLiveCore.class);
                    mobileLiveCore.queryRecordListInfo(uid, (pageNo - 1) * PAGE_SIZE, PAGE_SIZE);
                } else {
                    // Without network both indicators are ended, so a later scroll can trigger
                    // loading again.
                    scrollListener.onLoadComplete();
                    listView.onRefreshComplete();
                }
            }
        });
        scrollListener.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnScrollListener(new ScrollPauseListener(true, true, scrollListener));
        // After recreation the saved list, page and last-page flag are reused and no request is
        // sent.
        if (savedInstanceState != null) {
            firstLoad = false;
            replayList = savedInstanceState.getParcelableArrayList(REPLAY_LIST_KEY);
            pageNo = savedInstanceState.getInt(PAGE_NO_KEY, 1);
            isLastPage = savedInstanceState.getBoolean(LAST_PAGE_KEY, false);
            adapter.updateData(replayList, true);
        } else {
            // firstLoad was just set to true, so a fresh view always requests page 1 with the
            // loading status, and clearing the flag keeps onPageScrollComplete from repeating the
            // request unless the list is still empty.
            if (firstLoad) {
                firstLoad = false;
                requestReplayList(true, contentView);
            }
        }
        contentView.setId(viewId);

        ((TextView)footerView.findViewById(com.garvato.liveapi.R.id.home_footer_tips)).setTextColor(0x80FFFFFF);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(REPLAY_LIST_KEY, replayList);
        outState.putBoolean(LAST_PAGE_KEY, isLastPage);
        outState.putInt(PAGE_NO_KEY, pageNo);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends a pull-to-refresh that is still running when the fragment pauses.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPageScrollComplete(int position) {
        super.onPageScrollComplete(position);
        // Reloads page 1 with the loading status when the first load is pending or the adapter is
        // empty, but only while the network is available.
        if ((firstLoad || (adapter != null && adapter.getCount() == 0)) && isNetworkAvailable()) {
            requestReplayList(true, getView());
        }
        firstLoad = false;
    }

    private void requestReplayList(boolean showLoading, View contentView) {
        // Every call restarts from page 1 (offset 0, 20 rows) and removes the end footer; the
        // response re-adds it only if that page turns out to be the last.
        pageNo = 1;
        if(showLoading){
            showLoading(contentView,0,0);
        }
        if(listView != null && listView.getRefreshableView() != null && footerView != null){
            listView.getRefreshableView().removeFooterView(footerView);
        }
        IMobileLiveCore mobileLiveCore = CoreFactory.getCore(IMobileLiveCore.class);
        mobileLiveCore.queryRecordListInfo(uid, (pageNo - 1) * PAGE_SIZE, PAGE_SIZE);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onQueryRecordListInfo(int result, long uid, AnchorReplayInfo anchorReplayInfo) {
        // Both loading indicators and the status view are cleared before the result is looked at,
        // so none of them stays up on any outcome.
        scrollListener.onLoadComplete();
        listView.onRefreshComplete();
        hideStatus();
        if (result == 0 && anchorReplayInfo != null) {
            if (pageNo == 1) {
                if (StringUtils.isEmpty(anchorReplayInfo.replayList)) {
                    // updateData ignores an empty list, so a fresh adapter drops the old rows.
                    adapter = new AnchorReplayAdapter(getActivity());
                    listView.setAdapter(adapter);
                    showNoData();
                } else {
                    adapter.updateData(anchorReplayInfo.replayList, true);
                }
                // replayList is cleared and then refilled below, so after page 1 it holds exactly
                // that page.
                replayList.clear();
            } else {
                // Later pages are appended to the adapter instead of replacing its rows.
                adapter.updateData(anchorReplayInfo.replayList, false);
            }
            replayList.addAll(anchorReplayInfo.replayList);
            // The last-page flag changes only on success, so a failed request keeps the previous
            // value.
            isLastPage = anchorReplayInfo.isLastPage();
        } else {
            if (pageNo == 1) {
                // A failed page 1 keeps any rows already shown and only shows the network toast;
                // with no rows it shows no-data when the network is up and a network error
                // otherwise.
                if(adapter != null && adapter.getCount() > 0){
                    checkNetToast();
                }else{
                    if (isNetworkAvailable()) {
                        showNoData();
                    }else{
                        showNetworkErr();
                    }
                }
            } else {
                // Rolls back the increment made in onLoadData, so the next scroll retries the same
                // page: a failed page 3 leaves pageNo at 2, and the next load asks for offset 40
                // again.
                pageNo --;
                checkNetToast();
            }
        }
        // The footer is shown only on the last page of a non-empty list; removing it first means
        // it is never added twice.
        if(isLastPage && footerView != null && listView != null && listView.getRefreshableView() != null && adapter != null && adapter.getCount() > 0){
            listView.getRefreshableView().removeFooterView(footerView);
            listView.getRefreshableView().addFooterView(footerView, null, false);
        }
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return clickListener;
    }

    @Override
    public View.OnClickListener getNoMobileLiveDataListener() {
        return clickListener;
    }

    /**
     * Used for both the retry and the no-data views, and reloads page 1 with the loading status.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestReplayList(true,getView());
        }

    };

    @Override
    public void onSelected(int position) {
        super.onSelected(position);
    }

    @Override
    public void onUnSelected(int position) {
        super.onUnSelected(position);
    }

	@Override
	public void showNoData() {
		// Returns early if the activity is invalid, the view is gone or the status layout has no
		// positive id, since the replace call below needs that id as its container.
		if (!checkActivityValid()) {
			return;
		}

		View contentView = getView();
		if(contentView ==null){
            Logger2.error(this,"statusdev, showNoData view is NULL");
            return;
        }
		View statusLayout = contentView.findViewById(com.garvato.liveapi.R.id.status_layout);
		if(statusLayout.getId()<=0){
            Logger2.error(this, "statusdev, had not set layout id ");
            return;
        }
		MobileLiveNoDataFragment mtvNodataFragment = new MobileLiveNoDataFragment();
		mtvNodataFragment.setLoadListener(getLoadListener());
		// commitAllowingStateLoss lets the swap go through even after the fragment's state has
		// been saved.
		getChildFragmentManager().beginTransaction().replace(statusLayout.getId(), mtvNodataFragment, "STATUS_TAG").commitAllowingStateLoss();
	}
}

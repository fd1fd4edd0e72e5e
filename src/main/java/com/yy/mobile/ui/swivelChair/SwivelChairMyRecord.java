/*
 * Shows the current user's records in a pull-to-refresh popup list, fetched page by page from the
 * turn-chair core. Each request goes through requestRecords, which asks for the current page and
 * arms a ten-second timeout. The answer arrives in onTurnChairMyRecord, which cancels that
 * timeout. The page counter is set before each request (reset to 1 on refresh, raised by one for
 * the next page) and stepped back when a later page fails or times out. A lastPage flag, set when
 * a later page comes back short or empty, stops endless scrolling from asking for more, and a
 * marker map is added to the end of the list.
 */
package com.yy.mobile.ui.swivelChair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.turnchair.ITurnChairClient;
import com.garvato.core.turnchair.ITurnChairCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwivelChairMyRecord extends BasePopupComponent {
    private View recordTitle;
    private View noDataLayout;
    private PullToRefreshListView listView;
    private SwivelChairRecordAdapter adapter;
    /**
     * Page numbers start at 1. pageSize is both the number of rows requested and the bound below
     * which a later page counts as the last one.
     */
    private int page = 1;
    private int pageSize = 20;
    private boolean lastPage = false;
    private EndlessListScrollListener scrollListener;
    private SimpleTitleBar titleBar;

    // Runs when a record request gets no answer in time
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            getHandler().removeCallbacks(timeoutRunnable);
            stopLoading();
            // When rows are already shown, they stay, and a page above 1 is stepped back so the
            // next scroll asks for the same page again. When nothing is shown, the network error
            // view is used instead.
            if (adapter != null && adapter.getCount() > 0) {
                isNetworkAvailable();
                if (page > 1) {
                    page--;
                }
            } else {
                showNetworkErr();
            }
        }
    };

    /**
     * Retry action handed out through getLoadListener: it shows the loading state and starts over
     * from page 1.
     */
    private View.OnClickListener loadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showLoading();
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.translucent_micgragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.duowan.mobile.entlive.R.layout.swivelchair_myrecord_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending timeout so it cannot run after the component is destroyed.
        getHandler().removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    public View.OnClickListener getLoadListener() {
        return loadListener;
    }

    @CoreEvent(value = ITurnChairClient.class)
    public void onTurnChairMyRecord(int code, ArrayList<Map<String, String>> list) {
        // The timeout is cancelled before the activity check, so a late reply still stops it even
        // when nothing is drawn.
        getHandler().removeCallbacks(timeoutRunnable);
        if (!isActive() || adapter == null) return;
        stopLoading();
        hideStatus();
        // Code 1 is treated as a failure. On page 1 it shows the network error; on a later page it
        // rolls the counter back so the same page is requested next time.
        if (code == 1) {
            if (page == 1) {
                showNetworkErr();
            } else {
                page--;
            }
        } else {
            // Cleared on every successful reply, so a refresh after reaching the end lets
            // scrolling load again.
            lastPage = false;
            if (list == null || list.size() == 0) {
                // An empty reply for page 1, or while nothing is listed, shows the no-data view in
                // place of the title.
                if (page == 1 || adapter.getCount() == 0) {
                    adapter.setItems(new ArrayList<Map<String, String>>(), true);
                    if (noDataLayout != null && recordTitle != null) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        recordTitle.setVisibility(View.GONE);
                    }
                } else {
                    // Append a marker entry for the end of the list
                    lastPage = true;
                    HashMap<String, String> tempMap = new HashMap<>();
                    tempMap.put("isLastPage", "1");
                    ArrayList<Map<String, String>> data = new ArrayList<>();
                    data.add(tempMap);
                    adapter.setItems(data, false);
                }
            } else {
                if (noDataLayout != null) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (recordTitle != null) {
                    recordTitle.setVisibility(View.VISIBLE);
                }
                if (page == 1) {
                    adapter.setItems(list, true);
                } else {
                    // For example, a page 2 reply of 12 rows is below pageSize 20, so a marker map
                    // is added to the received list itself and paging stops. A full 20-row page
                    // leaves lastPage false.
                    if (list.size() < pageSize) {
                        lastPage = true;
                        HashMap<String, String> tempMap = new HashMap<>();
                        tempMap.put("isLastPage", "1");
                        list.add(tempMap);
                    }
                    adapter.setItems(list, false);
                }
            }
        }
    }

    @CoreEvent(value = IUserClient.class)
    public void onRequestBasicUserInfo(List<Long> requestUids, List<UserInfo> userInfos, boolean isFromNetwork, CoreError coreError, String exceptionDesc) {
        if (adapter != null) {
            // Forwards every user info reply to the adapter's icon update, without checking which
            // uids were requested.
            adapter.updateAnchorIcons(userInfos);
        }
    }

    private void initViews(View view) {
        recordTitle = view.findViewById(com.duowan.mobile.entlive.R.id.turnchair_myrecord_title);
        noDataLayout = view.findViewById(com.duowan.mobile.entlive.R.id.turnchair_nodata_lay);
        titleBar = (SimpleTitleBar) view.findViewById(com.duowan.mobile.entlive.R.id.title_bar);
        titleBar.setTitlte("中奖记录");
        titleBar.setLeftButton(R.drawable.icon_nav_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        view.findViewById(R.id.no_data_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActive()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        listView = (PullToRefreshListView) view.findViewById(com.duowan.mobile.entlive.R.id.turnchair_myrecord_listview);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        adapter = new SwivelChairRecordAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        StatusLayout statusLayout = (StatusLayout) view.findViewById(R.id.status_layout);
        scrollListener = new EndlessListScrollListener(statusLayout);
        scrollListener.setThreshold(3);
        // Scrolling near the end first asks shouldLoadData, which refuses when offline or after
        // the last page. onLoadData repeats the checks and, when offline, resets the loading state
        // so a later scroll can try again.
        scrollListener.setListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public boolean shouldLoadData() {
                return isNetworkAvailable() && !lastPage;
            }

            @Override
            public void onLoadData() {
                if (isNetworkAvailable()) {
                    if (!lastPage) {
                        loadNextPage();
                    }
                } else {
                    stopLoading();
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
        showLoading();
        requestRecords();
    }

    private void refresh() {
        page = 1;
        requestRecords();
    }

    private void loadNextPage() {
        // The counter moves before the request; the failure and timeout paths step it back.
        page++;
        requestRecords();
    }

    private void requestRecords() {
        // Removing first keeps at most one timeout pending and restarts the 1000 * 10 ms = 10 s
        // window for each request.
        getHandler().removeCallbacks(timeoutRunnable);
        getHandler().postDelayed(timeoutRunnable, 1000 * 10);
        ICoreManagerBase.getCore(ITurnChairCore.class).queryMyRecord(LoginUtil.getUid(), page, pageSize);
    }

    /**
     * Ends both the pull-to-refresh state and the endless-scroll loading flag, so the next pull or
     * scroll can start a new request.
     */
    private void stopLoading() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (scrollListener != null) {
            scrollListener.resetLoading();
        }
    }
}

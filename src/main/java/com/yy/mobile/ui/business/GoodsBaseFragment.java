/*
 * Serves as the base for goods list fragments: it sets up a pull-to-refresh list with paging, and
 * leaves the actual fetching to subclasses through loadData. A subclass calls setupView with its
 * inflated view and passes results back through onGoodsLoaded. Pulling down reloads page 1, and
 * reaching the end requests the next page until the adapter reports that everything is loaded. A
 * timeout runnable, posted when the network check fails, stops the spinners and offers a reload if
 * the list is empty.
 */
package com.yy.mobile.ui.business;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BusinessSimpleGoodsInfo;
import com.garvato.core.business.IBusinessClient;
import com.garvato.liveapi.R;

import java.util.List;

/**
 * 描述：商品选取Fragment的基类
 */
public class GoodsBaseFragment extends BaseLinkFragment {

    protected View contentView;
    private PullToRefreshListView listView;
    private BusinessGoodsAdapter adapter;
    private EndlessListScrollListener scrollListener;
    /**
     * Holds the next page to request, post-incremented on each request. loadFirstPage sends 1 and
     * leaves 2; the next end-of-list load sends 2 and leaves 3.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Set true by loadFirstPage and false by end-of-list loads, then handed to appendGoods with
     * each result.
     */
    private boolean refreshing = false;

    protected void setupView(View view) {
        this.contentView = view;
        // contentView must be assigned before initList, because the scroll listener looks up the
        // status layout through it.
        initList(view);
    }

    protected void initList(View view) {
        listView = (PullToRefreshListView) view.findViewById(com.duowan.mobile.entlive.R.id.lv_list);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setScrollingWhileRefreshingEnabled(true);
        listView.setOnScrollListener(new ScrollPauseListener(true, true));
        adapter = new BusinessGoodsAdapter(view.getContext());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, the timeout is posted at once, so the pull spinner stops and no
                // request is made.
                if (!checkNetToast()) {
                    getHandler().post(timeoutRunnable);
                } else {
                    loadFirstPage();
                }
            }
        });
        scrollListener = new EndlessListScrollListener(((StatusLayout) contentView.findViewById(R.id.status_layout)));
        scrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                refreshing = false;
                loadData(LoginUtil.getUid(), currentPage++, pageSize);
            }

            @Override
            public boolean shouldLoadData() {
                // Once everything is loaded, paging stops. The refresh indicator is cleared 500 ms
                // later instead of straight away.
                if (adapter.isAllLoaded()) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Empty hook; subclasses issue the request for uid, page and size here.
     */
    protected void loadData(long uid, int currentPage, int pageSize) {
    }

    protected void loadFirstPage() {
        refreshing = true;
        currentPage = 1;
        loadData(LoginUtil.getUid(), currentPage++, pageSize);
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideStatus();
            showLoading(contentView, 0, 0);
            loadFirstPage();
        }
    };

    protected void onGoodsLoaded(List<BusinessGoodsInfo> list, long total) {
        // Cancels any pending timeout, so it cannot later show the reload state over data that did
        // arrive.
        getHandler().removeCallbacks(timeoutRunnable);
        hideStatus();
        listView.onRefreshComplete();
        scrollListener.onLoadComplete();
        updateAdapter(list, total);
        // Checks the adapter's whole list after merging, so an empty later page does not show
        // no-data when earlier rows exist.
        if (adapter.getGoodsList().isEmpty()) {
            showNoData();
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hideStatus();
            listView.onRefreshComplete();
            scrollListener.onLoadComplete();
            if (StringUtils.isEmpty(adapter.getGoodsList())) {
                showReload(contentView, R.drawable.icon_error, com.duowan.mobile.entlive.R.string.click_screen_reload);
            }
        }
    };

    private void updateAdapter(List<BusinessGoodsInfo> list, long total) {
        adapter.appendGoods(list, total, refreshing);
    }

    @CoreEvent(coreClientClass = IBusinessClient.class)
    public void onReceiveGoodsOpr(int result, List<BusinessSimpleGoodsInfo> list, long anchorUid, int oprType) {
        // Only result 1 updates the selection state of the listed goods.
        if (result == 1) {
            adapter.updateSelection(list, oprType);
        }
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return retryClickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timeout so it does not run against this fragment's views after
        // destruction.
        getHandler().removeCallbacks(timeoutRunnable);
    }
}

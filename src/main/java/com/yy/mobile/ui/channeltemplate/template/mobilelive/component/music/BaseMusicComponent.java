/*
 * Shows a paged, pull-to-refresh list of songs inside a popup component, and leaves the actual
 * query to subclasses through startSearch, onSearchReset and createHeaderView. Pull-to-refresh,
 * the reload click and the first setup each reset paging to page 1, and scrolling near the end
 * advances pageNo to ask for the next page. Every request is answered through onLoadResult, which
 * replaces or appends rows, picks the empty or error view, and rolls pageNo back when a later page
 * fails. The fields pageNo, isLastPage and isRefreshing are shared by all these callbacks. A
 * footer appears under the list only after the last page has arrived and the list is not empty.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.duowan.mobile.entlive.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MusicInfo;

import java.util.List;

public abstract class BaseMusicComponent extends BasePopupComponent implements MusicComponentCallback {

    protected View     rootView;
    /**
     * Inflated once and kept detached; it is attached as a non-selectable list footer only when
     * the last page has loaded.
     */
    protected View     footerView;
    protected MusicListAdapter    adapter;

    protected PullToRefreshListView pullToRefreshListView;
    protected EndlessListScrollListener endlessScrollListener;

    protected ListView listView;

    /**
     * Read by onLoadResult: in the search popup, an empty keyword suppresses the no-data view.
     */
    protected String keyword;

    /**
     * Set from each successful result (lastPage == 1); while true, the endless-scroll listener
     * refuses to load more.
     */
    protected boolean isLastPage = false;
    protected boolean isRefreshing = false;
    /**
     * One-based number of the page being requested; incremented before a load-more request and
     * decremented again if that page fails.
     */
    protected int pageNo = 1;

    public static final String TAG = BaseMusicComponent.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView", new Object[0]);

        rootView = inflater.inflate(R.layout.component_mobilelive_music, container, false);

        // Inflated without a parent because ListView attaches footers itself later in
        // onLoadResult.
        footerView = inflater.inflate(com.garvato.liveapi.R.layout.item_home_footer, null, false);

        // Must run after rootView is inflated, since it looks up the list and status layout inside
        // it; the header is added afterwards to the list it creates.
        initListView();

        View headerView = createHeaderView(inflater);
        if (headerView != null)
            pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        return rootView;
    }

    public void initListView() {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.music_list);
        pullToRefreshListView.setOnScrollListener(new ScrollPauseListener(true, true));

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // With a network, paging restarts at page 1 and any end-of-list footer is removed
                // before the new search runs.
                if (checkNetToast()) {
                    isRefreshing = true;
                    isLastPage = false;
                    pageNo = 1;

                    if(pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && footerView != null) {
                        pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                    }

                    startSearch();
                    onSearchReset();
                } else {
                    // Without a network no request is sent, so the refresh is completed 100 ms
                    // later to dismiss the pull header.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }, 100);

                }
            }
        });

        adapter = new MusicListAdapter(getActivity(), getTemplate());

        // The adapter was just created, so this clear only matters if its constructor filled it.
        if(adapter != null && adapter.getCount() > 0) {
            adapter.clear();
        }

        pullToRefreshListView.setAdapter(adapter);

        listView = pullToRefreshListView.getRefreshableView();
            endlessScrollListener = new EndlessListScrollListener((StatusLayout)  rootView.findViewById(com.garvato.liveapi.R.id.status_layout));
        endlessScrollListener.setListener(new EndlessListScrollListener.EndlessListener() {
            // pageNo is advanced before the search starts; if that page fails, onLoadResult moves
            // it back so the next scroll retries the same page.
            public void onLoadData() {
                isRefreshing = false;
                pageNo ++;
                startSearch();

                if(pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && footerView != null) {
                    pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                }


            }

            public boolean shouldLoadData() {
                // At the last page nothing is requested, but the loading state is still finished
                // 500 ms later so the scroll listener can trigger again.
                if (isLastPage) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endlessScrollListener.finishLoading();
                        }
                    }, 500);

                    return false;
                }

                return true;
            }
        });
        pullToRefreshListView.setOnScrollListener(endlessScrollListener);

        // Initial load: offline shows a reload view; online resets to page 1, but only the
        // hot-music component starts a search here, with a loading view.
        if (!isNetworkAvailable()) {
            showReload(rootView, com.garvato.liveapi.R.drawable.icon_error, R.string.click_screen_reload);
        } else {
            isRefreshing = true;
            pageNo = 1;

            if(getPopupComponent() instanceof MobileLiveHotMusicComponent) {
                showLoading(rootView, 0, 0);

                startSearch();
            }

            if(pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && footerView != null) {
                pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
            }
        }
    }

    /**
     * Reload handler: shows the loading view and restarts from page 1, like a pull-to-refresh
     * without the network check.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading(rootView);

                isRefreshing = true;
                pageNo = 1;

                startSearch();

                if(pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && footerView != null) {
                    pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
                }

            }
        };
    }

    /**
     * Result of a search; status 0 with non-null data is success, and lastPage 1 marks the final
     * page.
     */
    public void onLoadResult(int status, List<MusicInfo> data, int lastPage) {

        hideStatus();

        // Both the pull-to-refresh and the endless-scroll loading states are finished first,
        // whatever the outcome, so either gesture can start a new request.
        pullToRefreshListView.onRefreshComplete();
        endlessScrollListener.finishLoading();

        if (status == 0 && data != null) {
            isLastPage = lastPage == 1;
            // Page 1 replaces the whole list; later pages append to it.
            if (pageNo == 1) {
                if (StringUtils.isEmpty(data)) {
                    adapter.clear();
                    // The no-data view is shown unless this is the search popup with no keyword,
                    // which stays blank before anything is typed.
                    if (!StringUtils.isNullOrEmpty(keyword) || !(getPopupComponent() instanceof MobileLiveSearchMusicComponent)) {
                        showNoData();
                    }
                } else {
                    adapter.setMusicList(data);
                }
            } else {
                adapter.addMusicList(data);
            }
        } else { //请求失败
            // A failed first page keeps any rows already shown and only toasts; with an empty list
            // it shows no-data when online or the network error when offline.
            if (pageNo == 1) {
                if(adapter != null && adapter.getCount() > 0) {
                    checkNetToast();
                } else {

                    if (isNetworkAvailable()) {
                        if (!StringUtils.isNullOrEmpty(keyword) || !(getPopupComponent() instanceof MobileLiveSearchMusicComponent)) {
                            showNoData();
                        }
                    } else {
                        showNetworkErr();
                    }
                }
            } else {
                // Example: scrolling to page 3 fails, so pageNo returns to 2 and the next
                // load-more asks for page 3 again.
                pageNo --;

                checkNetToast();
            }
        }

        // Removing before adding keeps exactly one footer, e.g. when page 3 of a non-empty list
        // arrives with lastPage 1 after an earlier result already added it.
        if( isLastPage && footerView != null && pullToRefreshListView != null && pullToRefreshListView.getRefreshableView() != null && adapter != null && adapter.getCount() > 0) {
            pullToRefreshListView.getRefreshableView().removeFooterView(footerView);
            pullToRefreshListView.getRefreshableView().addFooterView(footerView, null, false);

        }
    }

    /**
     * Only redraws the existing rows; the list data itself is not changed.
     */
    @CoreEvent(IMobileliveMusicClient.class)
    public void onMusicStop(String currentPlayMusicId) {
        if(!Logger2.isVerboseDisabled())
            Logger2.verbose(BaseMusicComponent.this, "onMusicStop called", new Object[0]);

        adapter.notifyDataSetChanged();
    }

    @CoreEvent(IMobileliveMusicClient.class)
    public void onAnchorMusicListChangeNotify(List<MobileLiveMusicInfo> musicList) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated", new Object[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter is released and paging is reset, so a new view starts again from page 1.
        if(adapter != null) {
            adapter.clear();
            adapter = null;
        }

        isLastPage = false;
        isRefreshing = false;
        pageNo = 1;

        Logger2.info(this, "onDestroy   mIsLastPage = " + isLastPage, new Object[0]);
    }
}

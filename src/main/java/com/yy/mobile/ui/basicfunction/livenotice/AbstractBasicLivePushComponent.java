/*
 * Shows a paged list of live-push subscriptions in a popup dialog fragment and keeps its paging
 * state in sync with asynchronous replies from the live push core. Each request goes through
 * requestLivePushList with the current page and a page size of 50. Its result comes back later
 * through the onQueryLivePushList core event, which updates the paging flags, the adapter and the
 * status views. Pull-to-refresh, endless scrolling, login success and the reload button all feed
 * into that same request path. Concrete subclasses supply the adapter and the refresh hook through
 * LivePushListHost, and onDestroy resets the paging state and unregisters from core events.
 */
package com.yy.mobile.ui.basicfunction.livenotice;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mobile.livecore.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.livepush.ILivePushClient;
import com.garvato.core.livepush.ILivePushCore;

import java.util.List;

/**
* 开播提醒列表弹窗
*/
public abstract class AbstractBasicLivePushComponent extends BasePopupComponent implements LivePushListHost {

    public static final String TAG = "BasicLivePushComponent";
    /**
     * Set in onCreate from the core's show mode, where mode 2 means full screen; it also picks the
     * dialog style.
     */
    protected boolean isFullScreen;

    private LivePushAdapter adapter;
    protected ListView listView;
    protected PullToRefreshListView refreshListView;
    private boolean isFirstPage = false;
    private boolean isLastPage = false;
    private int currentPage = 1;
    /**
     * Number of rows asked for per request.
     */
    private int pageSize = 50;

    private EndlessListScrollListener endlessScrollListener;
    private LivePushAdapter.ItemClickListener dismissCallback = new LivePushAdapter.ItemClickListener() {
        @Override
        public void onClick() {
            dismiss();
        }
    };

    /**
     * setFullScreenMode only changes the flag; onCreate overwrites it from the core's show mode,
     * so a value set before onCreate does not last.
     */
    private ImageView backButton;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFullScreen = ICoreManagerBase.getCore(IBasicFunctionCore.class).getShowMode()
                == 2;
        if (isFullScreen) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_livenoticeagment);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.fragment_basic_live_push, container, false);
        backButton = (ImageView)rootView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.lv_live_push);
        refreshListView.setOnScrollListener(new ScrollPauseListener(true, true));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts paging at page 1 and clears both paging flags before requesting,
                // then lets the subclass refresh through refreshList.
                if(checkNetToast()) {
                    isFirstPage = false;
                    isLastPage = false;
                    currentPage = 1;
                    requestLivePushList();
                    refreshList();
                } else {
                    // Without a network, the spinner is still stopped, 100 ms later on the
                    // fragment's handler, so the pull gesture does not stay stuck.
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
        adapter = createAdapter();
        // A subclass may return null from createAdapter, in which case a plain LivePushAdapter is
        // used.
        adapter = adapter == null ? new LivePushAdapter(getChildFragmentManager(), getActivity()) : adapter;
        refreshListView.setAdapter(adapter);
        listView = refreshListView.getRefreshableView();
        endlessScrollListener = new EndlessListScrollListener((StatusLayout)rootView.findViewById(R.id.status_layout_audience_fragment));
        endlessScrollListener.setListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // Scrolling to the end asks for currentPage again unless the last page was
                // reached, in which case a toast is shown instead.
                if(!isLastPage) {
                    requestLivePushList();
                } else {
                    Toast.makeText(getActivity(), "已是最后一页", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean shouldLoadData() {
                // On the last page, no load starts, and the footer is closed 500 ms later through
                // a Handler bound to the calling thread's looper.
                if(isLastPage) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            endlessScrollListener.onLoadComplete();
                        }
                    }, 500);
                    return false;
                }
                return true;
            }
        }
        );
        refreshListView.setOnScrollListener(endlessScrollListener);
        // Tapping an item dismisses this popup.
        adapter.setClickListener(dismissCallback);

        // The first request is sent from onViewCreated; here only the initial status view is
        // chosen: loading when online, the reload view when offline.
        if(isNetworkAvailable()) {
            showLoading(rootView);
        } else {
            showReload(rootView, 0, 0);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated");
        reload();
    }

    public void setFullScreenMode(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * Restarts at page 1 but leaves isFirstPage and isLastPage as they are.
     */
    public void reload() {
        currentPage = 1;
        requestLivePushList();
    }

    /**
     * Fire-and-forget request for the logged-in user; the rows arrive later in
     * onQueryLivePushList.
     */
    private void requestLivePushList() {
        ICoreManagerBase.getCore(ILivePushCore.class).queryLivePushList(LoginUtil.getUid(), currentPage, pageSize);
    }

    /**
     * After a login, the list is fetched again from page 1 for the new user.
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        currentPage = 1;
        requestLivePushList();
    }

    @CoreEvent(coreClientClass = ILivePushClient.class)
    public void onQueryLivePushList(int errCode, int uid, int pageNo, int total, List<SubscriptionInfo> livePushList, long reqId) {
        // An errCode of 0 means success; any other value resets to page 1 and shows the empty
        // view.
        if(errCode == 0) {
            hideStatus();
            refreshListView.onRefreshComplete();
            // Both the pull spinner and the endless-scroll footer are closed on every reply, so
            // neither remains spinning whichever path sent the request.
            endlessScrollListener.onLoadComplete();
            if(livePushList != null && livePushList.size() > 0) {
                // For example, a page-1 reply while currentPage is still 1 marks the first page, a
                // page-1 reply at any other currentPage marks the last page, and a page-2 reply
                // sets currentPage to 3. Any other pageNo leaves the page and flags untouched.
                if(pageNo == 1) {
                    if(currentPage == 1) {
                        currentPage = pageNo;
                        isFirstPage = true;
                        isLastPage = false;
                    } else {
                        currentPage = pageNo;
                        isFirstPage = false;
                        isLastPage = true;
                    }
                } else if(pageNo == 2) {
                    currentPage = pageNo;
                    currentPage = currentPage + 1;
                    isFirstPage = false;
                    isLastPage = false;
                }

                // The rows are passed with the first-page flag decided above.
                adapter.updateData(livePushList, isFirstPage);
            } else {
                // An empty or null list resets paging to page 1 and replaces the loading view with
                // the no-data view.
                currentPage = 1;
                hideStatus();
                showNoData();
            }
        } else {
            currentPage = 1;
            showNoData();
            refreshListView.onRefreshComplete();
            endlessScrollListener.onLoadComplete();
        }
    }

    /**
     * Returns a new listener on each call; a click requests page 1 again and shows the loading
     * view.
     */
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
                showLoading(rootView);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the paging state so a reused instance starts again from page 1.
        currentPage = 1;
        isLastPage = false;
        isFirstPage = false;
        if(adapter != null) {
            // Drops the dismiss callback so the adapter no longer holds a reference back to this
            // popup.
            adapter.setClickListener(null);
        }

        // Tells the core that the list page is no longer on screen, and unregisters this object
        // from core events so no more replies arrive after destruction.
        ICoreManagerBase.getCore(ILivePushCore.class).setLivePushPageShowing(false);
        ICoreManagerBase.removeClient(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

/*
 * Base popup listing the audience of the current channel, with pull-to-refresh and endless paging.
 * onViewCreated and a pull request page 1 in replace mode, and reaching the list end requests the
 * next page in append mode. onGetAudienceList applies a response only when its channel ids match
 * those recorded by the last request. A self-reposting task refreshes the adapter's online count
 * every two seconds while the view exists. Subclasses can supply an adapter through getAdapter and
 * a header through createView; if either returns null, the default adapter is used or no header is
 * added.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.ScrollPauseListener;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.audience.uicore.MicAudienceUiCore;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.mic.uicore.MicPanelLayout;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.AdminInfo;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.audience.IAudienceClient;
import com.garvato.core.channel.audience.IAudienceCore;
import com.garvato.core.mic.uicore.IVirtualAudienceClient;
import com.garvato.core.statistic.report.AudienceStatistic;
import com.garvato.liveapi.R;

import java.util.List;

public abstract class AbstractOnLineComponent extends BasePopupComponent implements MicPanelLayout {

    public static final String TAG = AbstractOnLineComponent.class.getSimpleName();


    protected PullToRefreshListView pullRefreshListView;
    protected ListView listView;
    protected OnlineInfoAdapter audienceAdapter;
    protected boolean isLandscape;
    /**
     * Next page to request. requestData sends the current value and then increments it, so the
     * value is 1 before the first request and 2 after it.
     */
    private int page = 1;
    private int pageSize = 40;
    /**
     * Set from isLast of each accepted response. While it is true, reaching the list end sends no
     * request.
     */
    private boolean lastPage = false;
    /**
     * Chooses whether the next accepted response replaces the rows (true) or is appended (false).
     * It keeps its value until a refresh or a load-more sets it again.
     */
    private boolean isRefreshing = false;
    private Runnable periodicRefreshTask = new Runnable() {

        // It reposts itself only after a successful update. The chain therefore stops once the
        // fragment is no longer added, the adapter is gone or there is no channel link core, and
        // onDestroyView also removes it.
        @Override
        public void run() {
            if (isFragmentAdded() && audienceAdapter != null) {
                if (ICoreManagerBase.getChannelLinkCore() != null) {
                    // The count is looked up for the sub-channel id and shown as the adapter's top
                    // online count.
                    long sid = ICoreManagerBase.getChannelLinkCore().getChannelInfo().subSid;
                    int count = ICoreManagerBase.getChannelLinkCore().getSubOnlineCount(sid);
                    audienceAdapter.setTopOnlineCount(count);
                    getHandler().postDelayed(this, 2*1000);
                }
            }
        }

    };

    public void onVisibilityChanged(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    /**
     * The answer follows isLandscape, which onVisibilityChanged and onCreateView keep updated.
     */
    private OnlineInfoAdapter.AnchorChecker anchorChecker = new OnlineInfoAdapter.AnchorChecker() {
        @Override
        public boolean isLandscape() {
            return isLandscape;
        }
    };

    private long lastTopSid;

    private long lastSubSid;

    private EndlessListScrollListener scrollListener;

    private IChannelLinkCore channelLinkCore;

    private IAudienceCore audienceCore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both cores are cached once here. requestData uses them without null checks, so onCreate
        // must have run before it.
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        audienceCore = ICoreManagerBase.getCore(IAudienceCore.class);
        StatisticManager.getInstance().getService(AudienceStatistic.class).onAudienceShow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView", new Object[0]);
        // Orientation is read from the current configuration, so the dialog style and
        // anchorChecker agree: full-screen style in landscape, translucent otherwise.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if(isLandscape){
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        }else{
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.translucent_micgragment);
        }
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.fragment_basic_online_layout, container, false);
        pullRefreshListView = (PullToRefreshListView) rootView.findViewById(com.duowan.mobile.entlive.R.id.lv_audience);
        pullRefreshListView.setOnScrollListener(new ScrollPauseListener(true, true));
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With network, a pull resets paging and requests page 1 in replace mode. Without
                // network, only the pull indicator is closed, 100 ms later.
                if (checkNetToast()) {
                    isRefreshing = true;
                    lastPage = false;
                    page = 1;
                    requestData();
                    release();
                } else {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
        // A null from the subclass hook falls back to the default adapter built on the child
        // fragment manager.
        audienceAdapter = getAdapter();
        if (audienceAdapter == null) {
            audienceAdapter = new OnlineInfoAdapter(getChildFragmentManager(), getActivity());
        }
        audienceAdapter.setAnchorChecker(anchorChecker);
        pullRefreshListView.setAdapter(audienceAdapter);
        listView = pullRefreshListView.getRefreshableView();
        View headerView = createView(inflater);
        if (null != headerView) {
            listView.addHeaderView(headerView);
        }
        // 设置可以滑动加载
        scrollListener = new EndlessListScrollListener((StatusLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.status_layout_audience_fragment));
        scrollListener.setEndlessListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public void onLoadData() {
                // A load-more appends its response after the current rows.
                isRefreshing = false;
                requestData();
            }

            @Override
            public boolean shouldLoadData() {
                // On the last page no request is sent, and finishLoadMore is posted 500 ms later
                // to close the footer.
                if (lastPage) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollListener.finishLoadMore();
                        }
                    }, 500);
                    return false;
                } else {
                    return true;
                }
            }

        });
        pullRefreshListView.setOnScrollListener(scrollListener);
        if (isNetworkAvailable()) {
            showLoading(rootView);
        } else {
            showReload(rootView, 0, 0);
        }
        // Removing before posting keeps a single count-refresh chain if the view is created again.
        // The first update runs 50 ms later.
        getHandler().removeCallbacks(periodicRefreshTask);
        getHandler().postDelayed(periodicRefreshTask, 50);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated", new Object[0]);
        // The first page is requested only once the view exists, because onGetAudienceList uses
        // pullRefreshListView and scrollListener.
        reloadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touch on the mic audience core is on while this component is resumed and off after
        // onPause.
        onShowAudience();
    }

    @Override
    public void onPause() {
        super.onPause();
        onHideAudience();
    }

    private void onShowAudience() {
        Logger2.info(this, "[audienceComponentShow] onGetAudienceList");
        if (ICoreManagerBase.getCore(MicAudienceUiCore.class) != null) {
            ICoreManagerBase.getCore(MicAudienceUiCore.class).setTouchEnabled(true);
        }
    }

    private void onHideAudience() {
        Logger2.info(this, "[audienceComponentHide] onGetAudienceList");
        if (ICoreManagerBase.getCore(MicAudienceUiCore.class) != null) {
            ICoreManagerBase.getCore(MicAudienceUiCore.class).setTouchEnabled(false);
        }
    }

    public void reloadData() {
        isRefreshing = true;
        page = 1;
        requestData();
    }

    private void requestData() {
        Logger2.info(TAG, "requestData", new Object[0]);
        // The channel ids are recorded before sending so that onGetAudienceList can drop responses
        // for other channels. If topSid is 0, nothing is sent and page does not advance.
        lastTopSid = channelLinkCore.getChannelInfo().topSid;
        lastSubSid = channelLinkCore.getChannelInfo().subSid;
        if (0 != lastTopSid) {
            audienceCore.requestAudienceList(lastTopSid, lastSubSid, page++, pageSize, 1);
        }
    }

    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(rootView);
                reloadData();
            }

        };
    }

    @CoreEvent(value = IVirtualAudienceClient.class)
    public void virtualAudienceCount(long count) {
        // Only positive counts are applied; zero or less leaves the shown count unchanged.
        if (isFragmentAdded() && count > 0 && audienceAdapter != null) {
            audienceAdapter.setSubOnlineCount(count);
        }
    }

    @CoreEvent(value = IAudienceClient.class)
    public void onGetAudienceList(long topSid, long subSid, List<AudienceInfo> list, boolean isLast) {
        Logger2.info(TAG, "alder, onGetAudienceList : " + "topSid = " + topSid + ", subSid = " + subSid + ", this.topSid = " + lastTopSid + ", this.subSid = " + lastSubSid + "   System.currentTimeMillis() = " + System.currentTimeMillis());
        // Responses are used only for the channel last requested. An empty list for that channel
        // only closes the refresh and load-more indicators and updates the last-page flag.
        if (topSid == lastTopSid && subSid == lastSubSid && !StringUtils.isEmpty(list) && audienceAdapter != null) {
            Logger2.info(TAG, "alder, onGetAudienceList: is the same channel, update data , list.size() = " + list.size());
            hideStatus();
            pullRefreshListView.onRefreshComplete();
            scrollListener.finishLoadMore();
            lastPage = isLast;

            // On refresh the list is rebuilt. Rows are cleared, the admin list is reloaded from
            // the channel link core (or cleared if it is empty), and then the new page is added.
            if (isRefreshing) {
                audienceAdapter.clearAudienceList();
                LongSparseArray<AdminInfo> adminList = ICoreManagerBase.getCore(IChannelLinkCore.class).getAdminList();
                if (adminList != null && adminList.size() > 0) {
                    audienceAdapter.updateAdminList(adminList);
                } else {
                    audienceAdapter.clearAdminList();
                }
                audienceAdapter.addAudienceList(list);
            } else {
                audienceAdapter.addAudienceList(list);
            }
            StatisticManager.getInstance().getService(AudienceStatistic.class).onAudienceLoaded();
        } else if (topSid == lastTopSid && subSid == lastSubSid && audienceAdapter != null) {
            hideStatus();
            pullRefreshListView.onRefreshComplete();
            scrollListener.finishLoadMore();
            lastPage = isLast;
            if (isRefreshing) {
                audienceAdapter.clearAudienceList();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getHandler() != null) {
            getHandler().removeCallbacks(periodicRefreshTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the adapter is released and set to null, the periodic task and
        // virtualAudienceCount skip it through their null checks.
        if(audienceAdapter != null){
            audienceAdapter.release();
            audienceAdapter = null;
        }

        // Paging state returns to its initial values: page 1, no channel ids, not the last page
        // and append mode.
        lastPage = false;
        isRefreshing = false;
        lastTopSid = 0;
        lastSubSid = 0;
        page = 1;
        Logger2.info(this, "onDestroy mIsLastPage = " + lastPage);
    }
}

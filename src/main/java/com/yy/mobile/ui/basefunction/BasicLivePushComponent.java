package com.yy.mobile.ui.basefunction;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.ui.basicfunction.livenotice.AbstractBasicLivePushComponent;
import com.yy.mobile.ui.basicfunction.livenotice.LivePushAdapter;
import com.yy.mobile.ui.basicfunction.livenotice.uicore.ILiveNoticeBehavior;
import com.yy.mobile.ui.widget.EndlessListScrollListener;

public  class        BasicLivePushComponent extends AbstractBasicLivePushComponent implements ILiveNoticeBehavior {

    private static final String TAG = "BasicLivePushComponent";
    private boolean isLoading = false;
    private boolean hasMore = false;
    private LivePushAdapter adapter;

    /**
     * Paging starts at page 1, with 40 items per page.
     */
    private int page = 1;  // 当前的page
    private int pageSize = 40;

    // 定义界面的变量
    private View emptyView;
    protected ListView listView;
    private       EndlessListScrollListener scrollListener = null;
    protected PullToRefreshListView pullToRefreshListView;

    public static BasicLivePushComponent newInstance() {
        return new BasicLivePushComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refreshList() {
    }

    @Override
    public LivePushAdapter createAdapter() {
        // Builds a new adapter on every call, tied to the child fragment manager and the current
        // activity. Callers should keep the result rather than call this repeatedly.
        return new LivePushAdapter(getChildFragmentManager(), getActivity());
    }

    @Override
    public DialogFragment getComponent() {
        // The component itself is the dialog fragment handed out through the notice behavior.
        return this;
    }

}

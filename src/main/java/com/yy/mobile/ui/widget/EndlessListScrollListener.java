package com.yy.mobile.ui.widget;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Asks for the next page when a list is scrolled to within a few rows of its end, shows the page loading in the
 * StatusLayout until onLoadComplete(), and passes scroll events on to another listener.
 */
public class EndlessListScrollListener implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        void onLoadData();

        default boolean shouldLoadData() {
            return true;
        }
    }

    private final StatusLayout statusLayout;
    private EndlessListener listener;
    private AbsListView.OnScrollListener next;
    private int threshold = 1;
    private boolean loading;

    public EndlessListScrollListener(StatusLayout statusLayout) {
        this.statusLayout = statusLayout;
    }

    public void setEndlessListener(EndlessListener listener) {
        this.listener = listener;
    }

    /** Rows left below the last visible one when the next page is asked for. */
    public void setLoadThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener next) {
        this.next = next;
    }

    /** The asked-for page has arrived, or failed: the next one may be asked for. */
    public void onLoadComplete() {
        loading = false;
        if (statusLayout != null) {
            statusLayout.hidePageStatus();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (next != null) {
            next.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (next != null) {
            next.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // A list of only its header and footer rows has no page yet: its first page is on its way.
        int rows = view instanceof ListView ? totalItemCount - ((ListView) view).getHeaderViewsCount() - ((ListView) view).getFooterViewsCount() : totalItemCount;
        if (loading || listener == null || rows <= 0
                || firstVisibleItem + visibleItemCount + threshold < totalItemCount) {
            return;
        }
        if (listener.shouldLoadData()) {
            loading = true;
            if (statusLayout != null) {
                statusLayout.showPageLoading();
            }
            listener.onLoadData();
        }
    }

    // The same operations under the other names the callers use.
    public void setListener(EndlessListener listener) { setEndlessListener(listener); }
    public void setThreshold(int threshold) { setLoadThreshold(threshold); }
    public void setVisibleThreshold(int threshold) { setLoadThreshold(threshold); }
    public void finishLoadMore() { onLoadComplete(); }
    public void finishLoading() { onLoadComplete(); }
    public void resetLoading() { onLoadComplete(); }
}

package com.yy.mobile.ui.widget.swipeloadingview;

/**
 * Receives refresh, loading, pull and scroll changes; states arrive as plain ints, pull progress
 * with total distance.
 */
public interface SwipeLoadingListener {

    void onRefreshStateChanged(int refreshState);

    void onPullProgressChanged(float progress, int totalDistance);

    void onLoadingStateChanged(int loadingState);

    void onScrollOffsetChanged(int offset);

    void onHeaderHeightChanged(int top);

    default void onFooterHeightChanged(int totalScrollRange) {
        onHeaderHeightChangedFooter(totalScrollRange);
    }

    default void onHeaderHeightChangedFooter(int direction) {
    }

    /**
     * @param enabled the target state of loadingEnabled property
     */
    void onLoadingEnabledChanged(boolean enabled);

    /**
     * @param distance the pulled distance
     */
    void onPullDistanceChanged(float distance);
}

package com.yy.mobile.ui.widget.swipeloadingview;

/**
 * Receives each step of a swipe; directions arrive as plain ints, swipe progress with its
 * direction.
 */
public interface SwipeLoadingListener {

    void onSwipeFinish(int direction);

    void onSwipeProgress(float progress, int direction);

    void onPostSwipe(int direction);

    void onHorizontalSwipe(int direction);

    void onVerticalSwipeStart(int direction);

    default void onSwipeBack(int direction) {
        onSwipeCancel(direction);
    }

    default void onSwipeCancel(int direction) {
    }

    /**
     * @param dragging whether a drag is in progress
     */
    void onDraggingChanged(boolean dragging);

    /**
     * @param distance the pulled distance
     */
    void onSwipeDistance(float distance);
}

// Stand-in for the host framework's follow (subscribe) core.
package com.garvato.core.subscribe;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.IBaseCore;

import java.util.Collections;

import java.util.List;

/**
 * Which anchors the user follows; follow and unfollow answer ISubscribeClient.
 */
public interface ISubscribeCore extends IBaseCore {

    /** Returns the request id that ISubscribeClient.onSubscribeResultWithContext carries back with the answer. */
    String subscribe(long uid);

    void unSubscribe(long uid);

    boolean isSubscribed(long uid);

    /** Tells IAttentionFriendClient.onQueryBookAnchorBatchResult which of the anchors the user follows. */
    void queryBookAnchorBatch(long uid, List<Long> anchors);

    default void querySubscribe(long anchor) {
        queryBookAnchorBatch(LoginUtil.getUid(), Collections.singletonList(anchor));
    }

    default void unsubscribe(long uid) {
        unSubscribe(uid);
    }

    /** Updates the local follow cache after a follow or unfollow result; sends nothing. */
    void updateSubscribe(long uid, boolean subscribe);

    default void setSubscribeState(long uid, boolean subscribe) {
        updateSubscribe(uid, subscribe);
    }

    default void updateLocalState(long uid, boolean subscribe) {
        updateSubscribe(uid, subscribe);
    }

    /** Whether a follow state for the uid is cached (set, followed, unfollowed or queried before); asks nothing. */
    boolean hasSubscribeInfo(long uid);

    default boolean isMicPressed(long uid) {
        return isSubscribed(uid);
    }

    default void queryState(long uid) {
        querySubscribe(uid);
    }

    default void querySubscribeState(long uid) {
        querySubscribe(uid);
    }

    default void querySubscribeStatus(long uid) {
        querySubscribe(uid);
    }

    default void requestSubscribeState(long uid) {
        querySubscribe(uid);
    }

    default void requestSubscribeInfo(long uid) {
        querySubscribe(uid);
    }

    /** Tells ISubscribeClient.onQuerySubscribeNumResult how many anchors the user follows. */
    void requestSubscribeNum(long uid);

    default void requestAttentionFriendNum(long uid) {
        querySubscribe(uid);
    }

    default void checkSubscribe(long anchor) {
        querySubscribe(anchor);
    }

    default void checkSubscribe(long uid, List<Long> anchors) {
        queryBookAnchorBatch(uid, anchors);
    }

    default void querySubscribeBatch(long uid, List<Long> anchors) {
        checkSubscribe(uid, anchors);
    }

    default void querySubscribeStates(long uid, List<Long> anchors) {
        checkSubscribe(uid, anchors);
    }

    default void queryAnchorBookStatus(long uid, List<Long> anchors) {
        checkSubscribe(uid, anchors);
    }

    /** A batch query of follow states (not a follow); the answer comes in onQueryBookAnchorBatchResult. */
    default void subscribeBatch(long uid, List<Long> anchors) {
        queryBookAnchorBatch(uid, anchors);
    }

    default boolean hasSubscribeState(long anchorUid) {
        return hasSubscribeInfo(anchorUid);
    }

    default void queryBookAnchor(long anchorUid) {
        querySubscribe(anchorUid);
    }

    default boolean checkSubscribed(long uid) {
        return hasSubscribeInfo(uid);
    }

    default boolean querySubscribed(long uid) {
        return isSubscribed(uid);
    }
}

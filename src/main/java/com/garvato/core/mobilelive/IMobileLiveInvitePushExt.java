package com.garvato.core.mobilelive;

/**
 * The invite-push core under the name the channel screen uses (MobileLiveInvitePushCoreImpl).
 */
public interface IMobileLiveInvitePushExt {
    void sendAnchorLivePushReq(String anchorPushId, boolean isAutoPush);

    default void startMobileLiveInvitePushQueryRequest(String anchorPushId, boolean isAutoPush) {
        sendAnchorLivePushReq(anchorPushId, isAutoPush);
    }
}

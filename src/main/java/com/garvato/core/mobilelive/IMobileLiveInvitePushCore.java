package com.garvato.core.mobilelive;

public interface IMobileLiveInvitePushCore {
    void queryPushPopStatus(int source);
    void anchorLivePushReq(String anchorPushId);
    void sendAnchorLivePushReq(String anchorPushId, boolean isAutoPush);
    void setQueryingPushPop(boolean queryingPushPop);
    void saveLiveCover(String liveCover);

    // The names the rooms use for the push members.
    default void sendInvitePush(String anchorPushId) { anchorLivePushReq(anchorPushId); }
    default void setInviteDialogCanceled(boolean canceled) { }
    default void startMobileLiveInviteAnchorLivePushRequest(String anchorPushId) { anchorLivePushReq(anchorPushId); }
    default void prefSetInviteRspedDone(boolean done) { }
    default void invite(int source) { queryPushPopStatus(source); }
    default void setPhotoUrl(String photoUrl) { saveLiveCover(photoUrl); }
    default void sendLivePushInvite(String anchorPushId) { anchorLivePushReq(anchorPushId); }
    default void setPopped(boolean popped) { }
}

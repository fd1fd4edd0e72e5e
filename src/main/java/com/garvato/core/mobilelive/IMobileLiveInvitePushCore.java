package com.garvato.core.mobilelive;

public interface IMobileLiveInvitePushCore {
    void queryPushPopStatus(int source);
    void anchorLivePushReq(String anchorPushId);
    void sendAnchorLivePushReq(String anchorPushId, boolean isAutoPush);
    void setQueryingPushPop(boolean queryingPushPop);
    void saveLiveCover(String liveCover);
}

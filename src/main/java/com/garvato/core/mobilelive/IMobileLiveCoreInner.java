package com.garvato.core.mobilelive;

import android.content.Context;
import android.graphics.Bitmap;

import com.yy.mobile.sdkwrapper.video.camera.DualCameraConfig;
import com.garvato.core.media.ILiveConfig;

import java.util.List;
import java.util.Map;

/**
 * The mobile-live core's operations for its own models, replay and anchor flows.
 */
public interface IMobileLiveCoreInner {

    DualCameraConfig createPreviewConfig(Context context, boolean isAnchorLive, boolean reuseObj);

    GiftAnimationFunctionOnOrOffMode getGiftAnimationFunctionMode();

    List<Long> getVirtualUserList();

    String getChannelKey();

    String getLiveCode();

    void setLiveCode(String code);

    String getPricyBtnText();

    boolean canApplyLianMai();

    boolean checkCameraAuth();

    boolean getMobileLiveEnabled();

    void setMobileLiveEnabled(boolean enabled);

    boolean isCurrentUserAnchor();

    boolean isLianMaiPending();

    boolean isReplayEnabled();

    void setReplayEnabled(boolean isReplayEnabled);

    int getLianMaiCount();

    long getOnlineAndVirtualUserCount();

    void anchorStopLive();

    void setCoverBitmap(Bitmap bitmap);

    void clearCoverBitmap();

    void findLiveRecordWhite(long uid, long cid);

    void getReplayInfos(String liveId);

    void initLastTime();

    void isNeedRecord(String pid);

    void notifyBallotNum(long ballotNum);

    void notifyLiveEnd(Map<String, String> extend);

    void notifyReplayPlayOrPause(boolean ifPlay);

    void onReplayProgress(long progress);

    void onReplayTimeChanged(long time);

    void queryChannelIdByUid(long uid);

    void queryLiveOverAchievement(String picUrl, String nick);

    void queryLiveOverHint();

    void queryLiveOverInfo();

    void queryRecordListInfoHistory(long uid, int pageNum, int pageSize);

    void queryReplayNum(long uid);

    void querySingerIsGoldSinger(long uid);

    void refreshAnchorState(long uid);

    void reportReplay();

    void reportReplayFinish();

    void requestAnchorAuth(AnchorAuthParam param);

    void requestChannelShareTips();

    void requestChannelShareTipsParam();

    void requestDescant(long uid, long topSid, long subSid, boolean checkSid);

    void requestSendBallot(long topSid, long subSid);

    void requestTape(String tapeId, int currentTime);

    void resetReplay(String pid);

    void sendAnchorHeartBeat(int clientType);

    void sendFansChatMessage(long ceoUid, String msg);

    void setLiveType(MobileLiveType liveType);

    void setMobileLiveTitle(String title);

    void startLive(long topCid, long subCid, int playMode);

    void stopMobileLiveToChannel2();

    void switchTranscode(ILiveConfig liveConfig, long uid, long cid, long subcid);

    void updateReplayBallotInfo(long liveTime, long ballotNum, int ballotChanged);

    void updateReplayTanmuInfo(long liveTime, MobileLiveTanmuInfo tanmuInfo);
}

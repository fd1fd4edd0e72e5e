package com.garvato.core.mobilelive;

import android.graphics.Bitmap;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.IBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.SessMultiKick;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;

import java.util.Collections;
import java.util.List;

/**
 * The mobile live the user watches or broadcasts. Callers reach several operations under other
 * names; those are the default methods.
 */
public interface IMobileLiveCore extends IBaseCore, IMobileLiveCoreInner {

    MobileLiveInfo getMobileLiveInfo();

    ChannelInfo getChannelInfo();

    ChannelState getChannelState();

    MobileLiveType getLiveType();

    Bitmap getCoverBitmap();

    String getPricyUrl();

    boolean isPreviewMode();

    void setPreviewMode(boolean isPreviewMode);

    boolean getLiveStarted();

    void setLiveStarted(boolean started);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean checkRecordAuth();

    void anchorAbandonPredict(long pid);

    void anchorQueryPredict();

    void anchorStartPredict(long count, String title);

    void deleteReplayHistories(List<String> pidList);

    /** Whether a mobile live is running. */
    boolean isMobileLiveState();

    void setMobileLiveState(boolean enabled);

    void getBs2Token(String sName);

    void joinAnchorChannel(long topSid, long subSid);

    void kickMultiSession(long topSid, long subSid, SessMultiKick kick);

    void leaveChannel();

    void notifyStopCurrentLive();

    void queryLeaveReplayInfo(String channelId, long subSid, long topSid);

    void queryLiveSetRecord(String pid);

    void requestTapeFansCount(String tapeId);

    void requestUserLiveContext();

    void requestUserInfoList(List<Long> uids);

    void addLocalLike();

    void setAnchorUid(long uid);

    void setLiveScene(int extra);

    void setLiveSource(int liveSource);

    void setProgramId(String programId);

    void setReplayEnabled2(boolean enabled);

    void shareRecord(String pid, long topCid, long subCid, long anchorUid, long userUid, String channel);

    void uploadPhoto(Photo photo);

    void clearLiveState();

    void reset();

    void stopLive();

    /** Starts the countdown of a forbid-to-speak notice, in seconds. */
    void startCountdown(int seconds);

    /** Seconds left before the user may speak again; 0 when not forbidden. */
    int getForbidTime();

    void setBatteryLevel(int level);

    void setChargingState(int state);

    void setKeepLive(int keepLive);

    void setLiveGameId(String gameId);

    void setLiveQuit(boolean quit);

    void setQuickPlayLive(boolean quickPlay);

    void setCameraFront(boolean front);

    boolean isFrontCamera();

    default void setFrontCamera(boolean front) {
        setCameraFront(front);
    }

    /** True from the moment the app's screens went to the background until one resumes. */
    boolean isInBackground();

    boolean isFlashOn();

    void setFlashOn(boolean on);

    default boolean isSpeakAllowed() {
        return getForbidTime() <= 0;
    }

    default MobileLiveInfo getLiveInfo() {
        return getMobileLiveInfo();
    }

    default MobileLiveInfo getCurrentLiveInfo() {
        return getMobileLiveInfo();
    }

    default MobileLiveInfo getmLiveInfo() {
        return getMobileLiveInfo();
    }

    default MobileLiveInfo getCurrentLive() {
        return getMobileLiveInfo();
    }

    default MobileLiveInfo getAnchorInfo() {
        return getMobileLiveInfo();
    }

    default MobileLiveInfo getLiveStatistics() {
        return getMobileLiveInfo();
    }

    default ChannelInfo getCurrentChannel() {
        return getChannelInfo();
    }

    default ChannelInfo getCurrentChannelInfo() {
        return getChannelInfo();
    }

    default MobileLiveType getMobileLiveType() {
        return getLiveType();
    }

    default long getCurrentUserId() {
        return LoginUtil.getUid();
    }

    default int getLiveStatus() {
        return getMobileLiveInfo().state.ordinal();
    }

    default long getOnlineCount() {
        return getOnlineAndVirtualUserCount();
    }

    default long getOnlineUserCount() {
        return getOnlineAndVirtualUserCount();
    }

    default long getAudienceCount() {
        return getMobileLiveInfo().guestCount;
    }

    default GiftAnimationFunctionOnOrOffMode getGiftAnimationMode() {
        return getGiftAnimationFunctionMode();
    }

    default String getPricyButtonName() {
        return getPricyBtnText();
    }

    default List<Long> getViewerUids() {
        return getVirtualUserList();
    }

    default boolean hasSubUids() {
        return !getVirtualUserList().isEmpty();
    }

    default List<Long> getMicUserList() {
        return ICoreManagerBase.getChannelLinkCore().getChannelSidList();
    }

    /**
     * This client's live runs: the room's live has left the preview and its model is up until the room closes
     * (getLiveStarted only tells that a start-of-live share succeeded).
     */
    default boolean isLiving() {
        return isLiveStarted() && MobileLiveModelManager.getInstance().getModel() != null;
    }

    default boolean isMobileLiving() {
        return getLiveStarted();
    }

    /** The room's live runs: it has a live type and has left the preview. */
    default boolean isLiveStarted() {
        return getLiveType() != MobileLiveType.NOT_LIVING && !isPreviewMode();
    }

    default boolean isLiveRunning() {
        return getLiveStarted();
    }

    default boolean isLiveActive() {
        return getLiveStarted();
    }

    default boolean isLiveMode() {
        return getLiveStarted();
    }

    default boolean isInMobileLive() {
        return getLiveStarted();
    }

    /** The logged-in user is the anchor of this mobile live. */
    default boolean isLoginUserMobileLive() {
        return isCurrentUserAnchor();
    }

    default boolean isAnchorSelf() {
        return isCurrentUserAnchor();
    }

    default boolean isHost() {
        return isCurrentUserAnchor();
    }

    default boolean isMobileLiveHost() {
        return isCurrentUserAnchor();
    }

    /** The joined channel is a mobile-live room. */
    default boolean isMobileLive() {
        return ICoreManagerBase.getChannelLinkCore().isMobileLive();
    }

    default boolean isMobileLiveChannel() {
        return isMobileLive();
    }

    default boolean isMobileLiveMode() {
        return isMobileLive();
    }

    default boolean isInLiveRoom() {
        return getChannelState() == ChannelState.In_Channel && isMobileLive();
    }

    default boolean isLandscape() {
        return getMobileLiveInfo().horizontalStreamMeta != null;
    }

    default boolean isLandscapeMode() {
        return isLandscape();
    }

    default boolean isHorizontalLive() {
        return isLandscape();
    }

    default boolean isSmallScreenMode() {
        return isPreviewMode();
    }

    default boolean isVoiceLiveMode() {
        return getLiveType() == MobileLiveType.MOBILE_LIVE_TYPE_MSHOW;
    }

    default boolean isYYConnectorMode() {
        return ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.YYCONNECTOR;
    }

    default boolean isCameraAndRecordAvailable() {
        return checkCameraAuth() && checkRecordAuth();
    }

    default void clearLiveInfo() {
        clearLiveState();
    }

    default void resetLunmai() {
        clearLiveState();
    }

    default void exitRoom() {
        leaveChannel();
    }

    default void leaveMobileLive() {
        leaveChannel();
    }

    default void quitMobilePlayChannel() {
        leaveChannel();
    }

    default void requestStopLive() {
        anchorStopLive();
    }

    default void releaseLive(LiveConfig liveConfig, long uid, long topSid, long subSid) {
        setLiveStarted(false);
    }

    default void updateLiveConfig(LiveConfig liveConfig, long uid, long topSid, long subSid) {
        switchTranscode(liveConfig, uid, topSid, subSid);
    }

    default void registerChannel(long topSid, long subSid) {
        joinAnchorChannel(topSid, subSid);
    }

    default void startMobileLiveRequest(long topSid, int subSid, SessMultiKick kick) {
        kickMultiSession(topSid, subSid, kick);
    }

    default void handleMultiKick(long topSid, int subSid, SessMultiKick kick) {
        kickMultiSession(topSid, subSid, kick);
    }

    default void getAnchorAuth(AnchorAuthParam param) {
        requestAnchorAuth(param);
    }

    default void requestLiveShowStatus(long uid) {
        refreshAnchorState(uid);
    }

    default void queryLiveShowStatus(long uid) {
        refreshAnchorState(uid);
    }

    default void requestLiveRoomInfo(long uid) {
        refreshAnchorState(uid);
    }

    default void requestChannelInfo(long uid) {
        refreshAnchorState(uid);
    }

    default void requestMobileLive(long uid) {
        refreshAnchorState(uid);
    }

    default void queryUserInfoForInvitePage(long uid) {
        requestUserInfoList(Collections.singletonList(uid));
    }

    default void queryChannelShareTips() {
        requestChannelShareTips();
    }

    default void queryChannelShareTipsParam() {
        requestChannelShareTipsParam();
    }

    default void reportShareToPlatform(String pid, long topCid, long subCid, long anchorUid, long userUid, String channel) {
        shareRecord(pid, topCid, subCid, anchorUid, userUid, channel);
    }

    default void updateLiveShareInfo(String pid, long topCid, long subCid, long anchorUid, long userUid, String channel) {
        shareRecord(pid, topCid, subCid, anchorUid, userUid, channel);
    }

    default void sendMobileLiveMessage(long anchorUid, String msg) {
        sendFansChatMessage(anchorUid, msg);
    }

    default void sendPrivateMessage(long uid, String msg) {
        sendFansChatMessage(uid, msg);
    }

    default void sendHeart(long uid, long count) {
        addLocalLike();
    }

    default void selectGame(String gameId) {
        setLiveGameId(gameId);
    }

    default void setPreviewLive(boolean preview) {
        setPreviewMode(preview);
    }

    default void joinProgram(String programId) {
        setProgramId(programId);
    }

    default void setLiveId(String liveId) {
        setProgramId(liveId);
    }

    default void setReplayProgramId(String programId) {
        setProgramId(programId);
    }

    default void cancelSaveReplay(List<String> pidList) {
        deleteReplayHistories(pidList);
    }

    default void reqGetSingleReplayInfo(String liveId) {
        getReplayInfos(liveId);
    }

    default void requestReplayNum(long uid) {
        queryReplayNum(uid);
    }

    default void queryRecordListInfo(long uid, int offset, int count) {
        queryRecordListInfoHistory(uid, offset, count);
    }

    default void queryFindLiveRecordWhite(long uid, int cid) {
        findLiveRecordWhite(uid, cid);
    }

    default void reportMobileLiveReplay() {
        reportReplay();
    }

    default void resetReplayInfo() {
        initLastTime();
    }

    default void setReplayBallotNum(long ballotNum) {
        notifyBallotNum(ballotNum);
    }

    default void setReplayPlaying(boolean playing) {
        notifyReplayPlayOrPause(playing);
    }

    default void updateVideoTime(int timeSecond) {
        onReplayTimeChanged(timeSecond);
    }

    default void updateTapeProgress(int timeSecond, int dataTime, int dataDuration) {
        onReplayProgress(timeSecond);
    }

    default void showTanmu(int timeSecond, MobileLiveTanmuInfo tanmu) {
        updateReplayTanmuInfo(timeSecond, tanmu);
    }

    default void requestTapeData(String tapeId, int currentTime) {
        requestTape(tapeId, currentTime);
    }

    default void showReplayTips() {
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "showReplayTips");
    }

    default void openLiveReport() {
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "openLiveReport");
    }

    default void onReportDialogDismiss() {
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onReportDialogDismiss");
    }

    default void setMobileLiveType(MobileLiveType type) { setLiveType(type); }
    default void deleteMobileLiveReplayHistories(List<String> pidList) { deleteReplayHistories(pidList); }
}

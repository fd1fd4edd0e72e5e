package com.garvato.core.lianmai;

import com.garvato.core.IBaseCore;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.ent.EntRetryPolicy;
import com.garvato.core.user.UserInfo;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import java.util.List;

/**
 * Lian mai (audience on the anchor's video): requests and replies, the apply switch and list, and
 * the cross-channel lian mai.
 */
public interface ILianMaiCore extends IBaseCore {
    void requestLianMai(long uid, long inviter, long invitee, long tcid, long scid);
    void respondLianMai(long uid, long inviter, long invitee, long tcid, long scid, int respond);
    void respondLianMai(long uid, long inviter, long invitee, long tcid, long scid, int respond, String errcode);
    void respondLianMai(long uid, long inviter, long invitee, long tcid, long scid, int respond, String errcode, EntRetryPolicy entRetryPolicy);
    void checkLianMai(long uid, long tcid, long scid);
    void queryIsAllowMic();
    void checkLianMaiList(List<Long> uids);
    void checkLianMaiTop(List<MicTopInfo> topInfos);
    boolean hasLinkInfo(long uid, long tcid, long scid);
    boolean isMultiMicAuth(long uid, long tcid, long scid);
    boolean isMicTypeTwo(long uid, long tcid, long scid);
    int getMicType(long uid, long tcid, long scid);
    boolean isInviting();
    long getInviterUid();
    boolean isLianMaiOpen();
    boolean isPhoneLow();
    boolean isLianMaiAvailable();
    void cancelLianMaiByInviter();
    void cancelLianMaiByInvitee();
    boolean isLianMaiStateValid();
    boolean isAudienceValid();
    LianMaiInfo getCurrentLianMaiInfo();
    int getCurrentMicType();
    void setSessionKey(String key);
    LianMaiAuthExInfo getAuthExInfo();
    void acceptChannelMic(long sessionKey, long tcid, long scid);
    void queryLianMaiSwitch();
    void changeLianMaiSwitch(boolean isOpen);
    void markManualSwitch();
    boolean consumePendingManualSwitch();
    void queryLianMaiApplyList();
    void deleteApplys(List<Uint32> uids);
    boolean isApplyAvailable();
    boolean isAllowLink();
    boolean isApplyEnabled();
    int getLinkCount();
    void acceptLianMaiApply(long uid);
    void applyLianMai(long uid);
    void cancelLianMai();
    void queryLianmaiAuth(boolean withViewerAuth, long tcid, long scid);
    void initCountDownTimer();
    void startCountDownTimer();
    void cancelCountDownTimer();
    boolean isLianMaiActive();
    void setLianMaiActive(boolean isLianMaiActive);
    boolean isLianMaiSwitchShow();
    boolean isTransChannelEnabled();
    void setTransChannelEnabled(boolean enabled);
    void setLianMaiDialogShown(boolean isLianMaiDialogShown);
    boolean isLianMaiDialogShown();
    boolean isTransChannelLianMaiOn();
    void startTransChannelLianMai(int tag, long uid, long tcid, int isMultiMicAuth);
    void exitTransChannelLianMai(int tag, long uid, long tcid, int isMultiMicAuth);
    void setTransChannelLianMaiOn(boolean on);
    boolean isShouldExitTransChannelLianMai();
    void setShouldExitTransChannelLianMai(boolean shouldExitTransChannelLianMai);
    void transChannelLianMaiReset();
    void toTransChannelLianMaiMode();
    void toUnTransChannelLianMaiMode();
    void startTransChannelLianMaiMatching();
    void setTransChannelResetFlag(boolean flag);
    boolean isTransChannelResetFlag();
    void set1stLianMaiUserInfo(UserInfo userInfo);
    boolean isAcceptingApply();
    void notifyTransChannelLianMaiInfo(long targetUid, long targetTopSid, long targetSubSid, int isWhite);

    // The names the rooms call these members by. Those with no counterpart in the core answer
    // "no" or do nothing.
    default boolean isLianMaiOn() { return isLianMaiOpen(); }
    default boolean isLianMaiOpened() { return isLianMaiOpen(); }
    default boolean isLianMaiSwitchOn() { return isLianMaiOpen(); }
    default boolean isLianMaiApplyOpen() { return isLianMaiOpen(); }
    default void setLianMaiApplyOpen(boolean open) { changeLianMaiSwitch(open); }
    default void setApplySwitch(boolean open) { changeLianMaiSwitch(open); }
    default void setLianMaiEnabled(boolean enabled) { changeLianMaiSwitch(enabled); }
    default void resumeLianMai() { changeLianMaiSwitch(true); }
    default boolean isApplySwitchOn() { return isApplyEnabled(); }
    default boolean canApplyLianMai() { return isApplyAvailable(); }
    default boolean isLianMaiEnabled() { return isLianMaiSwitchShow(); }
    default boolean isLianMaiSupported() { return !isPhoneLow(); }
    default boolean isOsVersionExpired() { return isPhoneLow(); }
    default boolean isMenuEnabled() { return isAllowLink(); }
    default boolean isLianMaiAuthPassed() { return getAuthExInfo() != null && getAuthExInfo().hasPermission; }
    default boolean hasAuth() { return isLianMaiAuthPassed(); }
    default void queryLianMaiState(long uid, long tcid, long scid) { checkLianMai(uid, tcid, scid); }
    default void checkLianMaiStatus(long uid, long tcid, long scid) { checkLianMai(uid, tcid, scid); }
    default void resumeLianMai(List<Long> uids) { checkLianMaiList(uids); }
    default void updateQueue(List<Long> uids) { checkLianMaiList(uids); }
    default boolean isLianMaiing() { return isLianMaiActive(); }
    default boolean isInLianMai() { return isLianMaiActive(); }
    default boolean isLianMaiInProgress() { return isLianMaiActive(); }
    default boolean isOnMic() { return isLianMaiActive(); }
    default boolean isMultiTalk() { return getCurrentMicType() == 2; }
    default int getLianMaiState() { return isInviting() ? 1 : 0; }
    default LianMaiInfo getInviterInfo() { return getCurrentLianMaiInfo(); }
    default LianMaiInfo getLianMaiInfo() { return getCurrentLianMaiInfo(); }
    default void stopLianMai() { cancelLianMai(); }
    /** Sends the co-host answer again (after a reconnect), under the request's name. */
    default void requestLianMai(long uid, long inviter, long invitee, long tcid, long scid, int respond, String errcode, EntRetryPolicy entRetryPolicy) {
        respondLianMai(uid, inviter, invitee, tcid, scid, respond, errcode, entRetryPolicy);
    }
    default void replyInvite(long uid, long inviter, long invitee, long tcid, long scid, int respond) {
        respondLianMai(uid, inviter, invitee, tcid, scid, respond);
    }
    default void autoReplyInvite(long uid, long inviter, long invitee, long tcid, long scid, int respond, String errcode) {
        respondLianMai(uid, inviter, invitee, tcid, scid, respond, errcode);
    }
    default int getApplyCount() { return getLinkCount(); }
    default void queryApplyList() { queryLianMaiApplyList(); }
    default void sendApplyRequest() { applyLianMai(LoginUtil.getUid()); }
    default void startApplyTimer() { startCountDownTimer(); }
    default boolean isLianMaiDisabledForAnchor() { return false; }
    default void setLianMai(boolean on, long tcid, long scid) { }
    default void resetLianMaiState() { }
    default void setModeFlag(boolean flag) { }
    /** The co-host: the inviter the server's accept notice names, which the core keeps under getInviterUid. */
    default long getLianMaiUid() { return getInviterUid(); }
    default boolean isAudienceLianMai() { return false; }
    default void setAuthTimestamp(String timestamp) { }
    default void handleAnchorAuthFail() { }
    default boolean needReportLianMaiAccept() { return false; }
    default void setNeedReportLianMaiAccept(boolean need) { }
    default void resetApplyState() { }
    default int getLianMaiStatus() { return 0; }
    default long getLianMaiTargetUid() { return 0; }
    default boolean canLianMai(long uid, long tcid, long scid) { return false; }
    default boolean canCancelLianMai(long uid, long tcid, long scid) { return false; }
    default void endLianMai(long uid, long inviter, long invitee, long tcid, long scid, int reason) { }
    default int getState() { return 0; }
    default boolean isAuctionLianMaiing() { return false; }
    default void sendDisconnectAuctionLianMai() { }
    default void inviteLianMai(long uid) { }
}

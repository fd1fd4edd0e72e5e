package com.garvato.core.transchannellianmai;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Co-hosting with an anchor of another channel: invitations, the matching, the session and its
 * switches. Callers reach several states under other names; those are the default methods.
 */
public interface TransChannelLianMaiCore extends IBaseCore {

    void init();

    /** Invites an anchor of another channel (or asks to be matched with one, by tag). */
    void startTransChannelLianMaiMatching(int tag, long targetUid, long targetTopCid, int sourceType);

    /** Invites the anchor of another channel (a YiQiBo invitation), under the given logic. */
    void reqStartTransChannelLianMai(Uint32 uid, Uint32 topCid, Uint32 subCid, TransChannelLianMaiCore2.LogicTag tag);

    void exitTransChannelLianMaiMatching(int tag, long targetUid, long targetTopCid, int sourceType);

    void acceptInvitation(long targetUid, long targetTopCid, long targetSubCid);

    void refuseInvitation(long targetUid, long targetTopCid, long targetSubCid);

    void clearInvitation();

    void cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType type);

    void requestInviteList(int listType, int pageIndex);

    void requestInviteSwitch();

    void setInviteSwitch(Map<Integer, Integer> switches);

    void queryTransLianMaiAuth();

    void searchAnchor(long uid);

    TransChannelLianMaiProtocols.LianMaiAnchorInfo getInviteInfo();

    void setInviteInfo(TransChannelLianMaiProtocols.LianMaiAnchorInfo info);

    TransChannelLianMaiProtocols.LianMaiAnchorInfo getTargetInfo();

    void setTargetInfo(TransChannelLianMaiProtocols.LianMaiAnchorInfo info);

    TransChannelLianMaiProtocols.LianMaiAnchorInfo getRequestInfo();

    long getTargetUid();

    long getInviteTime();

    long getLastInviteTime();

    void setLastInviteTime(long time);

    /** Seconds left before an anchor who refused may be invited again. */
    long getRefusedCountDownSeconds(Uint32 uid);

    long getCountDown(long uid);

    TransChannelLianMaiCore2.LogicTag getLogicTag();

    void setInviting(boolean inviting);

    void setSourceType(int sourceType);

    /** The two channels' streams are joined. */
    boolean isStreamEstablished();

    /** A session is being set up or is running. */
    boolean isRunning();

    boolean isAllowInviteAll();

    boolean isOnlyFriendInvite();

    boolean isTransChannelLianmaiSwitchOn();

    boolean isBasketballMode();

    boolean isBlurEnabled();

    default void cancelCurrentTransChannelLianMaiWithType(TransChannelLianMaiCore2.CancelType type) {
        cancelLianMaiWithType(type);
    }

    default boolean isLianMaiRunning() {
        return isStreamEstablished();
    }

    default boolean isTransChannelLianMai() {
        return isStreamEstablished();
    }

    default boolean isInTransChannelLianMai() {
        return isStreamEstablished();
    }

    default boolean isTransChannelActive() {
        return isRunning();
    }

    default boolean isInTransChannelMode() {
        return isRunning();
    }

    default boolean isInTransChannel() {
        return isRunning();
    }

    /** A session runs, or no invitation waits for this anchor's answer (getRequestInfo): none to show again. */
    default boolean isInChannel() {
        return isRunning() || getRequestInfo() == null;
    }

    /** A cross-room session is being set up or is running (the switch is isTransChannelLianmaiSwitchOn). */
    default boolean isTransChannelOn() {
        return isRunning();
    }

    /** A cross-room session is being set up or is running, as isTransChannelOn. */
    default boolean isTransChannelLianMaiOn() {
        return isRunning();
    }
}

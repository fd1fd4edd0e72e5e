package com.garvato.core.transchannellianmai;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.MobileLiveConfig;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;

import java.util.HashMap;
import java.util.Map;

/**
 * Co-hosting with an anchor of another channel ("YiQiBo" invitations and the game matching), over
 * the trans-channel lian mai service. Answers and the other side's pushes reach
 * ITransChannelLianMaiClient.
 */
public class TransChannelLianMaiCoreImpl extends AbstractBaseCore implements ITransChannelLianMaiCore {
    private static final String TAG = "TransChannelLianMaiCoreImpl";

    /** What a LianMaiReq asks and a LianMaiNotify tells, one operation code each. */
    static final int OP_INVITE = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_2;
    static final int OP_CANCEL = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_3;
    static final int OP_ACCEPT = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_4;
    static final int OP_REFUSE = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_5;
    static final int OP_MATCH = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_6;
    static final int OP_EXIT_MATCH = TransChannelLianMaiProtocols.LianMaiOperationCodes.OPERATION_7;

    /** The seconds an invitation waits for its answer; the inviter may not ask the same anchor again meanwhile. */
    static final int INVITE_COUNT_DOWN_SECONDS = 15;
    private static final int PAGE_SIZE = 20;

    private TransChannelLianMaiProtocols.LianMaiAnchorInfo inviteInfo;
    private TransChannelLianMaiProtocols.LianMaiAnchorInfo targetInfo;
    private TransChannelLianMaiProtocols.LianMaiAnchorInfo requestInfo = noRequest();
    private TransChannelLianMaiCore2.LogicTag logicTag = TransChannelLianMaiCore2.LogicTag.DEFAULT;
    private String sessionId = "";
    private long inviteTime;
    private long lastInviteTime;
    private boolean inviting;
    private int sourceType;
    private boolean running;
    private boolean streamEstablished;
    private final Map<Long, Long> inviteBlockedUntil = new HashMap<>();
    private final Map<Integer, Integer> switches = new HashMap<>();

    public TransChannelLianMaiCoreImpl() {
        ICoreManagerBase.addClient(this);
        TransChannelLianMaiProtocols.registerProtocols();
    }

    @Override
    public void init() {
        queryTransLianMaiAuth();
    }

    @Override
    public void reqStartTransChannelLianMai(Uint32 uid, Uint32 topCid, Uint32 subCid, TransChannelLianMaiCore2.LogicTag tag) {
        requestInfo = new TransChannelLianMaiProtocols.LianMaiAnchorInfo();
        requestInfo.uid = uid;
        requestInfo.topCid = topCid;
        requestInfo.subCid = subCid;
        logicTag = tag;
        inviteTime = System.currentTimeMillis();
        inviteBlockedUntil.put(uid.longValue(), inviteTime + INVITE_COUNT_DOWN_SECONDS * 1000L);
        sendLianMaiReq(OP_INVITE, uid.longValue(), topCid.longValue(), subCid.longValue(), null);
    }

    @Override
    public void startTransChannelLianMaiMatching(int tag, long targetUid, long targetTopCid, int sourceType) {
        logicTag = TransChannelLianMaiCore2.LogicTag.DEFAULT;
        running = true;
        this.sourceType = sourceType;
        sendLianMaiReq(OP_MATCH, targetUid, targetTopCid, 0, String.valueOf(tag));
    }

    @Override
    public void exitTransChannelLianMaiMatching(int tag, long targetUid, long targetTopCid, int sourceType) {
        sendLianMaiReq(OP_EXIT_MATCH, targetUid, targetTopCid, 0, String.valueOf(tag));
        endSession();
    }

    @Override
    public void acceptInvitation(long targetUid, long targetTopCid, long targetSubCid) {
        logicTag = TransChannelLianMaiCore2.LogicTag.RESERVED_1;
        running = true;
        sendLianMaiReq(OP_ACCEPT, targetUid, targetTopCid, targetSubCid, null);
        notifyClients(ITransChannelLianMaiClient.class, "onTransConnectingStart");
    }

    @Override
    public void refuseInvitation(long targetUid, long targetTopCid, long targetSubCid) {
        sendLianMaiReq(OP_REFUSE, targetUid, targetTopCid, targetSubCid, null);
        clearInvitation();
    }

    @Override
    public void clearInvitation() {
        targetInfo = null;
        inviting = false;
    }

    @Override
    public void cancelLianMaiWithType(TransChannelLianMaiCore2.CancelType type) {
        long uid = getTargetUid();
        TransChannelLianMaiProtocols.LianMaiAnchorInfo other = targetInfo != null ? targetInfo : requestInfo;
        sendLianMaiReq(OP_CANCEL, uid, other != null ? other.topCid.longValue() : 0,
                other != null ? other.subCid.longValue() : 0, type.name());
        endSession();
    }

    private void endSession() {
        boolean wasRunning = running;
        running = false;
        streamEstablished = false;
        sessionId = "";
        clearInvitation();
        if (wasRunning) {
            notifyClients(ITransChannelLianMaiClient.class, "onTransConnectingEnd");
        }
    }

    private void sendLianMaiReq(int operation, long uid, long topCid, long subCid, String extra) {
        TransChannelLianMaiProtocols.LianMaiReq req = new TransChannelLianMaiProtocols.LianMaiReq();
        req.operation = new Uint32(operation);
        req.sessionId = sessionId;
        req.targetUid = new Uint32(uid);
        req.targetTopCid = new Uint32(topCid);
        req.targetSubCid = new Uint32(subCid);
        if (extra != null) {
            req.extendInfo.put("extra", extra);
        }
        Logger2.info(TAG, "sendLianMaiReq " + req);
        sendEntRequest(req);
    }

    @Override
    public void requestInviteList(int listType, int pageIndex) {
        TransChannelLianMaiProtocols.LianMaiInviteListReq req = new TransChannelLianMaiProtocols.LianMaiInviteListReq();
        req.type = new Uint8(listType);
        req.pageIndex = new Uint32(pageIndex);
        req.pageSize = new Uint32(PAGE_SIZE);
        sendEntRequest(req);
    }

    @Override
    public void requestInviteSwitch() {
        sendEntRequest(new TransChannelLianMaiProtocols.LianMaiHeartBeatReq());
    }

    @Override
    public void setInviteSwitch(Map<Integer, Integer> switchList) {
        TransChannelLianMaiProtocols.LianMaiInviteSetSwitchReq req = new TransChannelLianMaiProtocols.LianMaiInviteSetSwitchReq();
        for (Map.Entry<Integer, Integer> entry : switchList.entrySet()) {
            req.switchTypeMap.put(new Uint8(entry.getKey()), new Uint32(entry.getValue()));
        }
        sendEntRequest(req);
    }

    @Override
    public void queryTransLianMaiAuth() {
        sendEntRequest(new TransChannelLianMaiProtocols.LianMaiAuthReq());
    }

    @Override
    public void searchAnchor(long uid) {
        TransChannelLianMaiProtocols.LianMaiExtHeartBeatReq req = new TransChannelLianMaiProtocols.LianMaiExtHeartBeatReq();
        req.operation = new Uint32(0);
        req.extendInfo.put("uid", String.valueOf(uid));
        sendEntRequest(req);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (!TransChannelLianMaiProtocols.LianMaiServiceIds.TRANS_CHANNEL_LIANMAI.equals(protocol.getServiceId())) {
            return;
        }
        if (protocol instanceof TransChannelLianMaiProtocols.LianMaiRsp) {
            TransChannelLianMaiProtocols.LianMaiRsp rsp = (TransChannelLianMaiProtocols.LianMaiRsp) protocol;
            if (rsp.result.intValue() == 0 && rsp.sessionId != null && !rsp.sessionId.isEmpty()
                    && rsp.operation.intValue() != OP_CANCEL && rsp.operation.intValue() != OP_EXIT_MATCH) {
                sessionId = rsp.sessionId;
            }
            if (rsp.operation.intValue() == OP_INVITE && rsp.result.intValue() == 0) {
                running = true;
            }
            notifyClients(ITransChannelLianMaiClient.class, "onChannelLianMaiResp", rsp.result.intValue());
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiNotify) {
            onNotify((TransChannelLianMaiProtocols.LianMaiNotify) protocol);
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiInviteListRsp) {
            TransChannelLianMaiProtocols.LianMaiInviteListRsp rsp = (TransChannelLianMaiProtocols.LianMaiInviteListRsp) protocol;
            notifyClients(ITransChannelLianMaiClient.class, "onReqTransChannelLianMaiInviteList", rsp.result.intValue(),
                    rsp.type.intValue(), rsp.pageIndex.intValue(), rsp.totalNum.intValue(), rsp.list);
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiSwitchMapRsp) {
            putSwitches(((TransChannelLianMaiProtocols.LianMaiSwitchMapRsp) protocol).switchMap);
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiInviteSetSwitchRsp) {
            putSwitches(((TransChannelLianMaiProtocols.LianMaiInviteSetSwitchRsp) protocol).switchTypeMap);
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiAuthRsp) {
            notifyClients(ITransChannelLianMaiClient.class, "onQueryTransLianMaiAuth",
                    ((TransChannelLianMaiProtocols.LianMaiAuthRsp) protocol).authResultCode.intValue());
        } else if (protocol instanceof TransChannelLianMaiProtocols.LianMaiAnchorHeartBeatRsp) {
            TransChannelLianMaiProtocols.LianMaiAnchorHeartBeatRsp rsp = (TransChannelLianMaiProtocols.LianMaiAnchorHeartBeatRsp) protocol;
            notifyClients(ITransChannelLianMaiClient.class, "onSearchTransLianMaiAnchor", rsp.searchResultCode.intValue(), rsp.anchorInfo);
        }
    }

    private void putSwitches(Map<Uint8, Uint32> switchMap) {
        for (Map.Entry<Uint8, Uint32> entry : switchMap.entrySet()) {
            switches.put(entry.getKey().intValue(), entry.getValue().intValue());
        }
        notifyClients(ITransChannelLianMaiClient.class, "onTransChannelLianMaiGetInviteSwitch");
    }

    /** The other anchor's side: an invitation, its cancel, the answer to ours. */
    private void onNotify(TransChannelLianMaiProtocols.LianMaiNotify notify) {
        long uid = notify.targetUid.longValue();
        long topCid = notify.targetTopCid.longValue();
        long subCid = notify.targetSubCid.longValue();
        int operation = notify.operation.intValue();
        Logger2.info(TAG, "onNotify " + notify);
        if (operation == OP_INVITE) {
            targetInfo = new TransChannelLianMaiProtocols.LianMaiAnchorInfo();
            targetInfo.uid = notify.targetUid;
            targetInfo.topCid = notify.targetTopCid;
            targetInfo.subCid = notify.targetSubCid;
            targetInfo.extendInfo.putAll(notify.extendInfo);
            sessionId = notify.sessionId;
            inviteTime = System.currentTimeMillis();
            notifyClients(ITransChannelLianMaiClient.class, "onReceiveTransLianMaiReqPush", uid, topCid, subCid);
        } else if (operation == OP_CANCEL) {
            endSession();
            notifyClients(ITransChannelLianMaiClient.class, "onReceiveTransLianMaiCancelPush", uid, topCid, subCid);
        } else if (operation == OP_REFUSE) {
            endSession();
            notifyClients(ITransChannelLianMaiClient.class, "onReceiveTransLianMaiRefusePush", uid, topCid, subCid,
                    notify.extendInfo.get("reason"));
        } else if (operation == OP_ACCEPT) {
            sessionId = notify.sessionId;
            running = true;
            streamEstablished = true;
            notifyClients(ITransChannelLianMaiClient.class, "onTransConnectingStart");
            notifyClients(ITransChannelLianMaiClient.class, "onTargetAcceptTransLianMai");
        }
    }

    @Override
    public TransChannelLianMaiProtocols.LianMaiAnchorInfo getInviteInfo() {
        return inviteInfo;
    }

    @Override
    public void setInviteInfo(TransChannelLianMaiProtocols.LianMaiAnchorInfo info) {
        inviteInfo = info;
    }

    @Override
    public TransChannelLianMaiProtocols.LianMaiAnchorInfo getTargetInfo() {
        return targetInfo;
    }

    @Override
    public void setTargetInfo(TransChannelLianMaiProtocols.LianMaiAnchorInfo info) {
        targetInfo = info;
    }

    /** The other anchor's invitation that waits for this anchor's answer, or null. */
    @Override
    public TransChannelLianMaiProtocols.LianMaiAnchorInfo getRequestInfo() {
        return targetInfo;
    }

    /** Before any invitation of ours the anchor we invited is uid, top and sub channel 0. */
    private static TransChannelLianMaiProtocols.LianMaiAnchorInfo noRequest() {
        TransChannelLianMaiProtocols.LianMaiAnchorInfo info = new TransChannelLianMaiProtocols.LianMaiAnchorInfo();
        info.uid = new Uint32(0);
        info.topCid = new Uint32(0);
        info.subCid = new Uint32(0);
        return info;
    }

    /** The other anchor: the one who invited us, else the one we invited. */
    @Override
    public long getTargetUid() {
        if (targetInfo != null && targetInfo.uid != null) {
            return targetInfo.uid.longValue();
        }
        return requestInfo != null && requestInfo.uid != null ? requestInfo.uid.longValue() : 0;
    }

    @Override
    public long getInviteTime() {
        return inviteTime;
    }

    @Override
    public long getLastInviteTime() {
        return lastInviteTime;
    }

    @Override
    public void setLastInviteTime(long time) {
        lastInviteTime = time;
    }

    @Override
    public long getRefusedCountDownSeconds(Uint32 uid) {
        return getCountDown(uid.longValue());
    }

    /** Whole seconds, rounded up, before this anchor may be invited again; 0 when at once. */
    @Override
    public long getCountDown(long uid) {
        Long until = inviteBlockedUntil.get(uid);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    @Override
    public TransChannelLianMaiCore2.LogicTag getLogicTag() {
        return logicTag;
    }

    @Override
    public void setInviting(boolean inviting) {
        this.inviting = inviting;
    }

    @Override
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public boolean isStreamEstablished() {
        return streamEstablished;
    }

    @Override
    public boolean isRunning() {
        return running || inviting;
    }

    @Override
    public boolean isAllowInviteAll() {
        Integer value = switches.get(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_1.intValue());
        return value != null && value == 1;
    }

    @Override
    public boolean isOnlyFriendInvite() {
        Integer value = switches.get(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_2.intValue());
        return value != null && value == 1;
    }

    /** The feature switch of the live settings. */
    @Override
    public boolean isTransChannelLianmaiSwitchOn() {
        MobileLiveConfig config = ICoreManagerBase.getCore(IConfigCore.class).getConfig(MobileLiveConfig.class);
        return config != null && config.getData().transChannelLianmaiState;
    }

    /** The game (happy basketball) co-hosts by matching, not by invitation. */
    @Override
    public boolean isBasketballMode() {
        return running && logicTag == TransChannelLianMaiCore2.LogicTag.DEFAULT;
    }

    /** The chat list is drawn over the blurred video while two channels' streams are joined. */
    @Override
    public boolean isBlurEnabled() {
        return streamEstablished;
    }
}

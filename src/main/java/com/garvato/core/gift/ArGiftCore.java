/*
 * Bridges AR gift protocol traffic and live-room events to an ArGiftManager that shows AR
 * stickers. Requests go out through sendEntRequest. Incoming packets arrive in onReceive, which
 * keeps only the AR gift service and passes lock-status, upgrade and failure messages to
 * IArGiftClient listeners through notifyClients. When the anchor gets simple auth of type 0, a
 * self-posting task repeats the anchor AR client request until a response, a sticker clear or a
 * timeout. Paid gift broadcasts with a VR config become stickers through processSticker.
 */
package com.garvato.core.gift;

import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.mobilelive.IMobileLiveClient;

public class ArGiftCore extends AbstractBaseCore implements GiftStickerListener {
    private static final String TAG = ArGiftCore.class.getSimpleName();
    /**
     * Owns the sticker state: initData runs on anchor auth of type 0, processSticker on qualifying
     * gift broadcasts, doShowArGift when a view is bound, and reset when stickers are cleared.
     */
    private ArGiftManager arGiftHelper = new ArGiftManager();
    /**
     * Volatile so the write in onReceive is seen by the poll task even when the two run on
     * different threads; each polling start sets it back to false.
     */
    private volatile boolean anchorArResponded = false;
    /**
     * Start time of the current polling run in milliseconds; while it is 0 the task stops on its
     * first check without sending.
     */
    private long anchorArRequestTime = 0;
    // Re-sends the anchor AR client request every 8 s until a response arrives or 60 s have passed.
    private Runnable anchorArPollTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            Logger2.info(ArGiftCore.TAG, "PAnchorArClientMobReq mAnchorArClientRsped=" + ArGiftCore.this.anchorArResponded + " interval=" + (now - ArGiftCore.this.anchorArRequestTime), new Object[0]);
            // Worked timing with no reply: the first run comes 10 ms after start and later runs
            // come every 8000 ms. Requests go out near 0, 8, 16 and so on up to 56 s. The run near
            // 64 s sees 60000 ms or more elapsed and stops, so about eight requests are sent.
            if (ArGiftCore.this.anchorArRequestTime <= 0 || ArGiftCore.this.anchorArResponded || now - ArGiftCore.this.anchorArRequestTime >= 60000) {
                TaskScheduler.getInstance().removeCallbacks(ArGiftCore.this.anchorArPollTask);
                return;
            }
            ArGiftProtocols.AnchorArClientReq req = new ArGiftProtocols.AnchorArClientReq();
            // Polling always sends type 1; leaving a channel sends a single type 2 instead.
            req.type = new Uint32(1);
            ArGiftCore.this.sendEntRequest(req);
            // Re-posting keeps the loop alive; removeCallbacks elsewhere drops this pending post.
            TaskScheduler.getInstance().postDelayed(ArGiftCore.this.anchorArPollTask, 8000L);
        }
    };

    public ArGiftCore() {
        // Adds this core as a client of the core manager, then registers the AR message classes
        // with ProtosMapper.
        ICoreManagerBase.addClient(this);
        ArGiftProtocols.registerProtocols();
    }

    @Override
    public void queryArGiftLockStatus(long anchorId, int giftType) {
        // The answer comes back later as a lock-status response, which onReceive routes to
        // handleArGiftLockStatusRsp.
        ArGiftProtocols.ArGiftLockStatusReq req = new ArGiftProtocols.ArGiftLockStatusReq();
        req.anchorId = new Uint32(anchorId);
        req.type = new Uint32(giftType);
        sendEntRequest(req);
        Logger2.info(TAG, "queryArGiftLockStatus:" + req, new Object[0]);
    }

    @Override
    public void onStickerReset() {
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        // Packets of other services and unknown command ids are ignored without logging.
        if (entProtocol.getServiceType().equals(ArGiftProtocols.ArGiftServiceIds.serviceId)) {
            Uint32 cmd = entProtocol.getCommandType();
            if (cmd.equals(ArGiftProtocols.ArGiftCommandIds.lockStatusRspCmd)) {
                handleArGiftLockStatusRsp(entProtocol);
            } else if (cmd.equals(ArGiftProtocols.ArGiftCommandIds.upgradeNotifyCmd)) {
                handleArGiftUpgradeNotify(entProtocol);
            } else if (cmd.equals(ArGiftProtocols.ArGiftCommandIds.failNotifyCmd)) {
                handleArGiftFailNotify(entProtocol);
            } else if (cmd.equals(ArGiftProtocols.ArGiftCommandIds.anchorArRspCmd)) {
                // The flag also stops a run that re-posted itself before this removal: that run
                // returns on its next check.
                this.anchorArResponded = true;
                TaskScheduler.getInstance().removeCallbacks(this.anchorArPollTask);
            }
        }
    }

    private void handleArGiftLockStatusRsp(IEntProtocol protocol) {
        if (protocol instanceof ArGiftProtocols.ArGiftLockStatusRsp) {
            ArGiftProtocols.ArGiftLockStatusRsp rsp = (ArGiftProtocols.ArGiftLockStatusRsp) protocol;
            // Listeners hear only result 0; any other result is just logged. Arguments go out as
            // type, anchorId, lockLevel, curLevelGiftNum, extendInfo, so listener signatures must
            // keep that order.
            if (rsp.result.intValue() == 0) {
                notifyClients(IArGiftClient.class, "onArGiftLockStatus", new Object[]{Integer.valueOf(rsp.type.intValue()), Long.valueOf(rsp.anchorId.longValue()), Integer.valueOf(rsp.lockLevel.intValue()), Integer.valueOf(rsp.curLevelGiftNum.intValue()), rsp.extendInfo});
            }
            Logger2.info(TAG, "onArGiftLockStatusRsp:" + rsp, new Object[0]);
        }
    }

    private void handleArGiftUpgradeNotify(IEntProtocol protocol) {
        // A packet with this command id that was decoded into another class fails the instanceof
        // check and is dropped silently, as in the other handlers.
        if (protocol instanceof ArGiftProtocols.ArGiftUpgradeNotify) {
            notifyClients(IArGiftClient.class, "onArGiftUpgradeNotify", new Object[]{Integer.valueOf(((ArGiftProtocols.ArGiftUpgradeNotify) protocol).level.intValue()), Integer.valueOf(((ArGiftProtocols.ArGiftUpgradeNotify) protocol).type.intValue())});
            Logger2.info(TAG, "onArGiftUpgrade:" + protocol, new Object[0]);
        }
    }

    private void handleArGiftFailNotify(IEntProtocol protocol) {
        if (protocol instanceof ArGiftProtocols.ArGiftFailNotify) {
            notifyClients(IArGiftClient.class, "onArGiftFailNotify", new Object[]{((ArGiftProtocols.ArGiftFailNotify) protocol).errMsg});
            Logger2.info(TAG, "onArGiftFail:" + protocol, new Object[0]);
        }
    }

    @Override
    public void onStickerCleared() {
        // Cancels polling but leaves anchorArResponded unchanged; the next startAnchorArPolling
        // clears it.
        TaskScheduler.getInstance().removeCallbacks(this.anchorArPollTask);
        this.arGiftHelper.reset();
    }

    private void startAnchorArPolling() {
        this.anchorArResponded = false;
        // The start time must be set before the post, because a run that sees a value of 0 or less
        // stops without sending.
        this.anchorArRequestTime = System.currentTimeMillis();
        TaskScheduler.getInstance().postDelayed(this.anchorArPollTask, 10L);
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetAnchorSimpleAuth(int type) {
        long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
        long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
        Logger2.info(TAG, "onGetAnchorSimpleAuth: " + topSid + subSid, new Object[0]);
        // Only auth type 0 starts polling and initialises the manager; other types only log the
        // channel ids.
        if (type == 0) {
            startAnchorArPolling();
            this.arGiftHelper.initData();
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo lastChannelInfo) {
        // Skipped when there is no previous channel or its topSid is 0; otherwise one request goes
        // out with no retry.
        if (lastChannelInfo != null && lastChannelInfo.topSid != 0) {
            ArGiftProtocols.AnchorArClientReq req = new ArGiftProtocols.AnchorArClientReq();
            req.type = new Uint32(2);
            sendEntRequest(req);
            Logger2.info(TAG, "leaveCurrentChannel:PAnchorArClientMobReq = " + req.type, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onPaidGiftSendBroadcast(GiftProtocol.PPaidGiftBroadcastSingle giftInfo) {
        if (giftInfo != null && GiftConfigParser.getInstance().hasVrGift(giftInfo.TYPE.intValue())) {
            GiftConfigParser.VRGiftConfigItem vrGiftConfig = GiftConfigParser.getInstance().findVrGiftByType(giftInfo.TYPE.intValue());
            if (vrGiftConfig != null) {
                // The gift count sets the priority. For example, NUM 10 gives 2, so processSticker
                // receives the config's type and 2. A count such as 5 gives -1, which is still
                // passed on.
                int priority = toArGiftLevel(giftInfo.NUM.intValue());
                // The message is built with id 0 and zero delay and read back at once below; its
                // data is the VR config, so the instanceof check holds.
                QueueMessage queueMessage = new QueueMessage(0L, vrGiftConfig, priority);
                queueMessage.delay = 0L;
                if (queueMessage != null && (queueMessage.data instanceof GiftConfigParser.VRGiftConfigItem)) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug("ArQueueManager", "openFaceStickerWithInfo VRGiftConfigItem", new Object[0]);
                    }
                    GiftConfigParser.VRGiftConfigItem item = (GiftConfigParser.VRGiftConfigItem) queueMessage.data;
                    this.arGiftHelper.processSticker(item.type, queueMessage.priority);
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IQueueClient.class)
    public void onExecute(QueueMessage message) {
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGiftConfigGet() {
        Logger2.info(this, "kelan, onGiftConfigGet()", new Object[0]);
    }

    @Override
    public void bindStickerView(CameraSurfaceViewCompat cameraSurfaceView, ArGiftShowItem item) {
        this.arGiftHelper.doShowArGift(cameraSurfaceView, item);
    }

    // Maps a gift count of 1, 10 or 100 to AR level 1, 2 or 3; anything else is -1.
    private int toArGiftLevel(int effectLv) {
        switch (effectLv) {
            case 1:
                return 1;
            case 10:
                return 2;
            case 100:
                return 3;
            default:
                return -1;
        }
    }
}

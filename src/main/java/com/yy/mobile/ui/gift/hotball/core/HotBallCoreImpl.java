/*
 * Requests the lottery-animation data over the ent protocol channel and passes the reply on to
 * hot-ball listeners. The constructor subscribes this core to framework events and registers the
 * request and response classes. requestGiftAnimationZipUrl sends a LotteryAnimationReq. onReceive
 * picks the matching LotteryAnimationRsp out of all incoming ent protocols and forwards its fields
 * to IHotBallClient listeners.
 */
package com.yy.mobile.ui.gift.hotball.core;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class HotBallCoreImpl extends AbstractBaseCore implements IHotBallCore {

    private static final String TAG = "HotBallCoreImpl";

    public HotBallCoreImpl() {
        ICoreManagerBase.addClient(this);
        HotBallProtocols.registerProtocols();
    }

    @Override
    public void requestGiftAnimationZipUrl() {
        HotBallProtocols.LotteryAnimationReq req = new HotBallProtocols.LotteryAnimationReq();
        sendEntRequest(req);
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(TAG, "reqGiftAnimationZipUrl LotteryAnimationReq==" + req, new Object[0]);
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        // Both the service id and the command id must match before the cast, because every ent
        // protocol reaching this handler arrives here, not only hot-ball replies.
        if (entProtocol.getServiceId().equals(HotBallProtocols.ServiceIds.serviceId)
                && entProtocol.getCommandId().equals(HotBallProtocols.LotteryAnimationRsp.responseSubId)) {
            HotBallProtocols.LotteryAnimationRsp rsp = (HotBallProtocols.LotteryAnimationRsp) entProtocol;

            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(TAG, "LotteryAnimationRsp==" + rsp, new Object[0]);
            }

            notifyClients(IHotBallClient.class, "onGiftAnimationZipUrlRsp", new Object[]{rsp.result.intValue(), rsp.platform.intValue(), rsp.extendInfo});
        }

    }

}

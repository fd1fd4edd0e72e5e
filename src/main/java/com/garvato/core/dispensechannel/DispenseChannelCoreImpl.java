package com.garvato.core.dispensechannel;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.util.log.Logger2;

import java.util.Map;

/**
 * Sends ChannelInfoReq and hands ChannelInfoRsp to the clients. The request carries the top and
 * sub sid in its two strings; the reply carries the asked sids, the real ones, the channel type
 * and the anchor uid in that order.
 */
public class DispenseChannelCoreImpl extends AbstractBaseCore implements DispenseChannelCore {
    private static final String TAG = "DispenseChannelCoreImpl";

    public DispenseChannelCoreImpl() {
        ICoreManagerBase.addClient(this);
        DispenseChannelProtos.register();
    }

    @Override
    public void requestChannelType(String topSid, String subSid, Map<String, String> extend) {
        DispenseChannelProtos.ChannelInfoReq req = new DispenseChannelProtos.ChannelInfoReq();
        req.channelName = topSid == null ? "" : topSid;
        req.channelDesc = subSid == null ? "" : subSid;
        if (extend != null) {
            req.extras.putAll(extend);
        }
        Logger2.info(TAG, "requestChannelType topSid=" + topSid + " subSid=" + subSid);
        sendEntRequest(req);
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        if (protocol instanceof DispenseChannelProtos.ChannelInfoRsp) {
            DispenseChannelProtos.ChannelInfoRsp rsp = (DispenseChannelProtos.ChannelInfoRsp) protocol;
            notifyClients(IDispenseChannelClient.class, "onRequestChannelType", rsp.nickname, rsp.avatarUrl,
                    rsp.signature, rsp.location, rsp.status.intValue(), rsp.total.longValue(), rsp.extras);
        }
    }
}

/*
 * Receives entertainment protocol packets from the core event bus and forwards the common
 * broadcast packet to revenue clients. The constructor registers this core as a client so
 * onReceive gets IEntClient events, and registers the broadcast protocol class with the mapper.
 * onReceive filters on service and sub type, then handleCommonBroadcast casts the packet, logs it
 * at debug level and notifies IChannelRevenueClient while the channel state is In_Channel.
 */
package com.yy.mobile.ui.tempbroadcast.core;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.revenue.IChannelRevenueClient;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class BroadcastCore extends AbstractBaseCore implements IBroadcastCore {
    public BroadcastCore() {
        ICoreManagerBase.addClient(this);
        BroadcastProtocols.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(final IEntProtocol protocol) {
        // 通用广播; the type constants are compared by reference
        if (protocol.getServiceType() == BroadcastProtocols.BroadcastServiceType.SERVICE_ID
                && protocol.getSubType() == BroadcastProtocols.CommonBroadcastProtocol.SUB_TYPE) {
            this.handleCommonBroadcast(protocol);
        }
    }

    private void handleCommonBroadcast(final IEntProtocol protocol) {
        // The cast relies on onReceive having matched both CommonBroadcastProtocol type constants.
        BroadcastProtocols.CommonBroadcastProtocol actionProtocol = (BroadcastProtocols.CommonBroadcastProtocol) protocol;
        // The guard skips building the log string unless debug logging is enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[channel].[actionProtocol].[onCommonBC] url = " + actionProtocol.url + ", jsonStr = " + actionProtocol.jsonStr);
        }
        // A broadcast that arrives outside a channel is dropped, not kept for later.
        if (ICoreManagerBase.getChannelCore().getChannelState() == ChannelState.In_Channel) {
            notifyClients(IChannelRevenueClient.class, "onQuanfuBroadcast", actionProtocol.url, actionProtocol.jsonStr);
        }
    }
}

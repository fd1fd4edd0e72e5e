/*
 * Turns red-packet broadcasts into BroadcastClient callbacks. The constructor adds this core as a
 * client and registers the broadcast packet classes with ProtosMapper. onReceive then takes each
 * IEntProtocol, keeps only service type 60 and dispatches on the subtype. Each of the three
 * callbacks receives the decoded fields of its packet.
 */
package com.garvato.core.broadcast;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

/**
 * <p> 广播实现 </p>
 * 包括 : 红包广播
 */
public class BroadcastCore extends AbstractBaseCore implements BroadcastCoreApi {

    public BroadcastCore() {
        ICoreManagerBase.addClient(this);
        BroadcastProtocols.registerProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol pProto) {
        // Packets of other services return with no action. Within service 60, a subtype other than
        // 9, 10 or 22 is ignored as well.
        if (pProto.getMaxType().equals(BroadcastProtocols.BroadcastServiceType.broadcastServiceType)) {
            // The debug string is built only when isAboveDebugLevel returns false.
            if (!Logger2.isAboveDebugLevel()) {
                Logger2.debug(this,"[onReceive]min type::" + pProto.getMinType());
            }
            if (pProto.getMinType().equals(BroadcastProtocols.BroadcastSubTypes.goldSubType)) {
                // The cast relies on subtype 9 arriving only as RedPacketGoldBroadcast; any other
                // class under that subtype would throw ClassCastException here.
                BroadcastProtocols.RedPacketGoldBroadcast pRedPacketGoldBC = (BroadcastProtocols.RedPacketGoldBroadcast) pProto;
                if (!Logger2.isAboveDebugLevel()) {
                    Logger2.debug(this,"[onReceive],pRedPacketGoldBC::" + pRedPacketGoldBC.toString());
                }
                // The gold and diamond callbacks get the same six fields in the same order, while
                // the remind callback gets only its text and map.
                notifyClients(BroadcastClient.class, "onPRedPacketGoldBC", pRedPacketGoldBC.nick, pRedPacketGoldBC.anchorNick, pRedPacketGoldBC.shortCid, pRedPacketGoldBC.topCid, pRedPacketGoldBC.subCid, pRedPacketGoldBC.extendInfo);
            } else if (pProto.getMinType().equals(BroadcastProtocols.BroadcastSubTypes.diamondSubType)) {
                BroadcastProtocols.RedPacketDiamondBroadcast pRedPacketDiamondBC = (BroadcastProtocols.RedPacketDiamondBroadcast) pProto;
                if (!Logger2.isAboveDebugLevel()) {
                    Logger2.debug(this,"[onReceive],pRedPacketDiamondBC::" + pRedPacketDiamondBC.toString());
                }
                notifyClients(BroadcastClient.class, "onPRedPacketDiamondBC", pRedPacketDiamondBC.nick, pRedPacketDiamondBC.anchorNick, pRedPacketDiamondBC.shortCid, pRedPacketDiamondBC.topCid, pRedPacketDiamondBC.subCid, pRedPacketDiamondBC.extendInfo);
            } else if (pProto.getMinType().equals(BroadcastProtocols.BroadcastSubTypes.diamondRemindSubType)) {
                // The cast relies on subtype 22 arriving only as the remind class, just as the
                // gold branch relies on subtype 9.
                BroadcastProtocols.RedPacketDiamondRemindBroadcast pRedPacketDiamondRemindBC = (BroadcastProtocols.RedPacketDiamondRemindBroadcast) pProto;
                if (!Logger2.isAboveDebugLevel()) {
                    Logger2.debug(this,"[onReceive],pRedPacketDiamondRemindBC::" + pRedPacketDiamondRemindBC.toString());
                }
                notifyClients(BroadcastClient.class, "onPRedPacketDiamondRemindBC", pRedPacketDiamondRemindBC.remindText, pRedPacketDiamondRemindBC.extendInfo);
            }
        }
    }

}

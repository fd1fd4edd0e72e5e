/*
 * Requests the werewolf status from service 7110 and forwards each status reply to IWereWolfClient
 * listeners. The constructor registers this core and registers the werewolf message classes.
 * getLRSStatus sends a fresh request. onReceive maps both the direct reply (1201) and the
 * broadcast (1202) onto the same onLRSStatusRsp callback, passing the status as an int.
 */
package com.garvato.core.werewolf;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class WereWolfCore extends AbstractBaseCore implements IWereWolfCore {

    public WereWolfCore() {
        ICoreManagerBase.addClient(this);
        WereWolfProtocols.registerProtocols();
    }


    @Override
    public void getLRSStatus() {
        sendEntRequest(new WereWolfProtocols.WereWolfLrsStatusReq());
        Logger2.info("WereWolfCoreImpl","getLRSStatus");
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol iEntProtocol) {
        if (iEntProtocol.getMaxType().equals(WereWolfProtocols.WereWolfServiceTypes.SERVICE_TYPE)) {
            // The type is compared against each response class's own MSG_TYPE constant: 1201 here
            // and 1202 in the branch below.
            if (iEntProtocol.getMinType().equals(WereWolfProtocols.WereWolfLrsStatusRsp.MSG_TYPE)) {
                notifyClients(IWereWolfClient.class, "onLRSStatusRsp", ((WereWolfProtocols.WereWolfLrsStatusRsp)iEntProtocol).status.intValue());
                // toString prints only the status, so the data map is left out of the log.
                Logger2.info("WereWolfCoreImpl","LRSStatusRsp="+((WereWolfProtocols.WereWolfLrsStatusRsp)iEntProtocol).toString());
            } else if (iEntProtocol.getMinType().equals(WereWolfProtocols.WereWolfBroadcastLrsStatusRsp.MSG_TYPE)) {
                // Broadcast status updates are delivered to clients the same way as direct responses
                notifyClients(IWereWolfClient.class, "onLRSStatusRsp", ((WereWolfProtocols.WereWolfBroadcastLrsStatusRsp)iEntProtocol).status.intValue());
                Logger2.info("WereWolfCoreImpl","BroadcastLRSStatusResp="+((WereWolfProtocols.WereWolfBroadcastLrsStatusRsp)iEntProtocol).toString());
            }
        }
    }
}

/*
 * Sends noble seat list requests and turns the matching ent protocol responses into
 * INobleSeatClient callbacks. The constructor registers the instance so that onReceive is
 * delivered. onReceive filters by service id, then by command id, before it casts the response.
 */
package com.yy.mobile.ui.nobleSeat.core;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class NobleSeatCoreImpl extends AbstractBaseCore implements NobleSeatCore {

	public NobleSeatCoreImpl() {
		ICoreManagerBase.addClient(this);
		NobleSeatData.init();
	}

	@CoreEvent(coreClientClass = IEntClient.class)
	public void onReceive(IEntProtocol rsp) {
		if (rsp.getServiceType() == NobleSeatData.ServiceType.SERVICE_ID) {
			if (rsp.getCommandId() == NobleSeatData.UriType.NOBLE_LIST_RSP) {
				// The cast relies on the command id check above to identify the response class.
				NobleSeatData.NobleListRsp pRsp = (NobleSeatData.NobleListRsp) rsp;
				if (!Logger2.isLogDisabled()) {
					Logger2.debug("hsj", "NobleSeatCoreImpl PMobileNobelVipStandRsp nobleList=" + pRsp.nobleList.toString());
				}
				ICoreManagerBase.notifyClients(INobleSeatClient.class,
						"onNobleSeatInfoRsp", pRsp.nobleList);
			} else if (rsp.getCommandId() == NobleSeatData.UriType.NOBLE_REMOVE_RSP) {
				NobleSeatData.NobleRemoveRsp pRsp = (NobleSeatData.NobleRemoveRsp) rsp;
				ICoreManagerBase.notifyClients(INobleSeatClient.class,
						"onNobleSeatInfoRemoveRsp", pRsp.removedInfo);

			}
		}
	}

	@Override
	public void requestSeatList(long userId) {
		NobleSeatData.NobleListReq req = new NobleSeatData.NobleListReq();
		// Converts the long id to the protocol's unsigned 32-bit type.
		req.uid = Uint32.toUInt(userId);
		req.params.put("offset", "0");
		// Asks for the first page of at most 20 entries, matching the 20-row cap in
		// NobleSeatAdapter.setData.
		req.params.put("limit", "20");
		sendEntRequest(req);
	}
	
}

/*
 * Queries mic card image URLs for a channel and anchor and passes them to IMicCardClient
 * listeners. requestMicCard either answers at once with an empty list or sends a QueryMicCardReq,
 * and the matching response comes back later through onReceive, which collects up to three URLs
 * and notifies listeners with the ids taken from the response. micCardUrl is shared state: both
 * paths write it, and getMicCardUrl and clearMicCardUrl read or reset it.
 */
package com.garvato.core.channel.miccard;

import android.text.TextUtils;

import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.miccard.MicCardProtos.MicCardModule;
import com.garvato.core.channel.miccard.MicCardProtos.MicCardMsgTypes;
import com.garvato.core.channel.miccard.MicCardProtos.QueryMicCardReq;
import com.garvato.core.channel.miccard.MicCardProtos.QueryMicCardRsp;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MicCardCoreImpl extends AbstractBaseCore implements ChannelMicCardCore {

    /**
     * Holds one value, not a list: after a response it is the URL the loop examined last, and it
     * is reset to empty for a zero anchor or by clearMicCardUrl.
     */
    private String micCardUrl = "";

    public MicCardCoreImpl() {
        ICoreManagerBase.addClient(this);
        MicCardProtos.registerProtos();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol entProtocol) {
        // Only messages matching both this module's service id and its response type are handled,
        // and that double check is what makes the cast below hold; all other traffic on the shared
        // client event is ignored.
        if (entProtocol.getServiceId().equals(MicCardModule.serviceId) && entProtocol.getMsgType().equals(MicCardMsgTypes.rspType)) {
            QueryMicCardRsp rsp = (QueryMicCardRsp) entProtocol;
            List<Map<Uint32, String>> maiCardInfos = rsp.maiCardInfo;
            List<String> maiCardUrls = new ArrayList<String>();
            // For each key 1..3, take the first non-empty URL found across the card infos
            for (int i = 1; i <= 3; i++) {
                for (Map<Uint32, String> maiCardInfo : maiCardInfos) {
                    // Example: for infos [{1:"", 2:"b"}, {1:"a"}], key 1 finds an empty value in
                    // the first map, which is skipped, then "a" in the second; key 2 finds "b";
                    // key 3 finds nothing. The list is [a, b] and micCardUrl ends as "b".
                    if (maiCardInfo.containsKey(new Uint32(i))) {
                        micCardUrl = maiCardInfo.get(new Uint32(i));
                        if (TextUtils.isEmpty(micCardUrl))
                            continue;
                        maiCardUrls.add(micCardUrl);
                        break;
                    }
                }
            }
            Logger.info("MicCardCoreImpl", "micCardUrl = " + micCardUrl, new Object[0]);
            notifyClients(IMicCardClient.class, "onQueryMicCard", rsp.topCid.longValue(), rsp.subCid.longValue(), rsp.anchorId.longValue(), maiCardUrls);
        }
    }

    @Override
    public void requestMicCard(long topCid, long subCid, long anchorId) {
        Logger.info("MicCardCoreImpl", "topCid = " + topCid + " subCid = " + subCid + " anchorId = " + anchorId, new Object[0]);
        // A zero anchor sends no request and notifies listeners synchronously with an empty list
        // and the caller's own ids.
        if (anchorId == 0) {
            micCardUrl = "";
            notifyClients(IMicCardClient.class, "onQueryMicCard", topCid, subCid, anchorId, new ArrayList<String>());
            return;
        }
        QueryMicCardReq req = new QueryMicCardReq();
        req.topCid = Uint32.toUInt(topCid);
        req.subCid = Uint32.toUInt(subCid);
        req.anchorId =  Uint32.toUInt(anchorId);
        sendEntRequest(req);
    }

    @Override
    public String getMicCardUrl() {
        return micCardUrl;
    }

    @Override
    public void clearMicCardUrl() {
        micCardUrl = "";
    }

}

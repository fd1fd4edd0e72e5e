/*
 * Sends week card requests over the entertainment channel and turns the replies into listener
 * callbacks. The constructor registers this core with ICoreManagerBase and registers the week card
 * message classes with ProtosMapper. Each query method sends a fresh request through
 * sendEntRequest. The IEntClient event handlers drop anything outside service 8811, branch on the
 * message type and pass the decoded fields to IWeekCardClient listeners.
 */
package com.garvato.core.weekcard;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class WeekCardCore extends AbstractBaseCore implements IWeekCardCore {
    public static final String TAG = "WeekCard";

    /**
     * Both registrations run as soon as the instance is built, so they are done before any request
     * can be sent through it.
     */
    public WeekCardCore() {
        ICoreManagerBase.addClient(this);
        WeekCardProtocols.registerProtocols();
    }

    @Override
    public void queryPWeekCardGetGift() {
        // The guard skips building the log message when debug output is off.
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "jdoe queryPWeekCardGetGift", new Object[0]);
        // A new request is built on each call, so its params map is empty when encoded.
        sendEntRequest(new WeekCardProtocols.WeekCardGetGiftReq());
    }

    @Override
    public void queryPWeekCard() {
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "jdoe queryPWeekCard", new Object[0]);
        sendEntRequest(new WeekCardProtocols.QueryPWeekCardReq());
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol iEntProtocol) {
        // Messages of any other service type fall through without a callback.
        if (iEntProtocol.getMaxType().equals(WeekCardProtocols.WeekCardServiceTypes.SERVICE_TYPE)) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "jdoe onWeekCardResive  type" + String.valueOf(iEntProtocol.getMinType()), new Object[0]);
            // These are separate ifs rather than an else-if, but the two message types differ (2
            // and 4), so at most one branch runs per message.
            if (iEntProtocol.getMinType().equals(WeekCardProtocols.WeekCardMsgTypes.TYPE_GET_GIFT_RESULT)) {
                // The cast relies on a type 2 message under this service having been decoded into
                // WeekCardGetGiftRsp.
                WeekCardProtocols.WeekCardGetGiftRsp getGiftRsp = (WeekCardProtocols.WeekCardGetGiftRsp) iEntProtocol;
                // Callback names are plain strings, so the compiler does not check them against
                // the listener methods.
                notifyClients(IWeekCardClient.class, "onWeekCardGetGiftReceive", getGiftRsp.result.intValue(), getGiftRsp.data);
            }
            if (iEntProtocol.getMinType().equals(WeekCardProtocols.WeekCardMsgTypes.TYPE_QUERY_RESULT)) {
                WeekCardProtocols.WeekCardQueryRsp WeekCardQueryRsp = (WeekCardProtocols.WeekCardQueryRsp) iEntProtocol;
                notifyClients(IWeekCardClient.class, "onWeekCardQueryReceive", WeekCardQueryRsp.pageIndex.intValue(), WeekCardQueryRsp.pageCount.intValue(), WeekCardQueryRsp.items);
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(IEntProtocol iEntProtocol, EntError entError) {
        // A null protocol is ignored, and so is an error from another service.
        if (iEntProtocol != null)
            if (iEntProtocol.getMaxType().equals(WeekCardProtocols.WeekCardServiceTypes.SERVICE_TYPE)) {
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "jdoe onWeekCardError minType=" + String.valueOf(iEntProtocol.getMinType()), new Object[0]);
                // Errors carry the type of the request that failed
                if (iEntProtocol.getMinType().equals(WeekCardProtocols.WeekCardMsgTypes.TYPE_GET_GIFT_ERROR)) {
                    // For example, a failed gift request has command id 1, which equals
                    // TYPE_GET_GIFT_ERROR, and a failed query has id 3, which equals
                    // TYPE_QUERY_ERROR.
                    notifyClients(IWeekCardClient.class, "onQueryPWeekCardGetGiftError", entError);
                } else if (iEntProtocol.getMinType().equals(WeekCardProtocols.WeekCardMsgTypes.TYPE_QUERY_ERROR))
                    notifyClients(IWeekCardClient.class, "onQueryPWeekCardError", entError);
            }
    }
}

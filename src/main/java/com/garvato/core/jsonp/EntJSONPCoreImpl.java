/*
 * Bridges enterprise packets that carry a JSON header string and a JSON data string with typed
 * JSONP protocol objects. Incoming packets reach onReceive, and forwardJSONP parses the header to
 * get a uri. Transcode responses are routed by that uri to MobileLiveTranscodingRsp. Anything else
 * has its data parsed into the class mapped to the uri and is then broadcast to IEntJSONPClient
 * listeners. Outgoing, send checks the protocol, finds its carrier packet class, wraps a header
 * holding the uri and a fresh request id plus the protocol serialized as JSON, and hands the
 * packet to the ent core.
 */
package com.garvato.core.jsonp;

import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.EntNoRetryPolicy;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.mobilelive.MobileLiveTranscodingRsp;
import com.garvato.core.utils.IHandlerCore;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>  JSONP 协议业务层，用于协议的编解码。
 */
public class EntJSONPCoreImpl extends AbstractBaseCore implements IEntJSONPCore {

    /**
     * A static counter shared by every instance of this class. Because nextRequestId increments
     * before it returns, the first id sent is 1.
     */
    private static int requestId = 0;
    private static int spareRequestId = 0;

    /**
     * Registers this object with ICoreManagerBase and then registers the JSONP protocols. Each new
     * instance repeats the protocol registration.
     */
    public EntJSONPCoreImpl() {
        ICoreManagerBase.addClient(this);
        EntJSONPProtocol.registerJSONPProtocols();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Packets that do not implement ISupportJSONPProtocol are ignored.
        if (protocol instanceof ISupportJSONPProtocol) {
            forwardJSONP((ISupportJSONPProtocol) protocol);
        }
    }

    /**
     * jsonp解包分发
     * @param jsonp 支持的jsonp 协议，可能是字符串的转发jsonp,也可能是MobTranscodeJSONPRsp
     */
    public void forwardJSONP(ISupportJSONPProtocol jsonp) {
        String extHeader = jsonp.getExtHeader();
        String extData = jsonp.getExtData();

        try {
            EntJSONPProtoHeader entJSONPProtoHeader = JsonParser.fromJson(extHeader, EntJSONPProtoHeader.class);
            // The class is looked up before branching, although only the non-transcode path uses
            // it. A header that fails to parse throws, and the catch below logs the error so
            // nothing is forwarded.
            Class<?> entJSONProtocolClass = EntJSONPProtocolsMapper.getProtocolClass(entJSONPProtoHeader.getUri());

            // The two transcode-result uris share one handler call with true, and isAllowMic has
            // its own handler. All three handlers receive extHeader rather than extData. Any other
            // uri reaching this branch is dropped without a log.
            if (jsonp instanceof EntJSONPProtocol.MobTranscodeJSONPRsp) {
                if ("/mobtranscode/getTranscodeResultMob".equals(entJSONPProtoHeader.getUri())) {
                    MobileLiveTranscodingRsp.handleTranscodeResult(extHeader, true);
                } else if ("/mobtranscode/switchTranscodeResultMob".equals(entJSONPProtoHeader.getUri())) {
                    MobileLiveTranscodingRsp.handleTranscodeResult(extHeader, true);
                } else if ("/mobtranscode/isAllowMicMob".equals(entJSONPProtoHeader.getUri())) {
                    MobileLiveTranscodingRsp.handleAllowMic(extHeader);
                }
            } else {
                //这里仅处理转到业务层的jsonp proto
                IEntJSONPProtocol entJSONProtocol = (IEntJSONPProtocol) JsonParser.fromJson(extData, entJSONProtocolClass);
                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug(this, "jdoe--forwardJSONP: " + entJSONProtocol.toString());
                }
                // Delivery uses the method name as a string, so renaming onReceiveJSONP in
                // IEntJSONPClient needs the same change here.
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IEntJSONPClient.class,
                        "onReceiveJSONP", entJSONProtocol);
            }
        } catch (Exception e) {
            YLog.error(this, "jdoe--forwardJSONP exception: " + e.toString());
        }
    }


    @Override
    public void send(IEntJSONPProtocol entJSONProtocol) {
        if (entJSONProtocol == null) {
            YLog.error(this, "jdoe--sendJSONP entJSONProtocol is null");
            return;
        }

        if (entJSONProtocol.getUri().isEmpty()) {
            YLog.error(this, "jdoe--sendJSONP entJSONProtocol uri is empty");
            return;
        }

        // A null class means no carrier packet is registered for this protocol, so nothing is
        // sent.
        Class<?> protoClazz = EntJSONPManager.getInstance().getEntProtocol(entJSONProtocol);
        if (protoClazz == null) {
            YLog.error(this, "jdoe--sendJSONP " + entJSONProtocol + " " +
                    "has not register YYP");
            return;
        }

        String url = entJSONProtocol.getUri();
        EntJSONPProtoHeader entJSONPProtoHeader = new EntJSONPProtoHeader();
        entJSONPProtoHeader.setUri(url);
        entJSONPProtoHeader.setId(nextRequestId());
        String extHeaderStr = JsonParser.toJson(entJSONPProtoHeader);
        String extDataStr = JsonParser.toJson(entJSONProtocol);

        try {
            // newInstance needs an accessible no-argument constructor on the carrier class. Any
            // failure from here down is caught and printed, and the packet is not sent.
            ISupportJSONPProtocol iEntJSONPProtocol = (ISupportJSONPProtocol) protoClazz.newInstance();
            iEntJSONPProtocol.setExtHeader(extHeaderStr);
            iEntJSONPProtocol.setExtData(extDataStr);

            if (!YLog.isLogLevelAboveDebug()) {
                YLog.debug(this, "jdoe--sendJSONP ===> PJSONPRequest: " + iEntJSONPProtocol
                        .toString());
            }
            // Tags the packet with the Tag_MobileJsonp_key key set to "jsonp" before it goes out.
            Map<Uint16, String> extendInfo = new HashMap<>();
            extendInfo.put(new Uint16(PMobcli.MobHead.KeyEnum.Tag_MobileJsonp_key.getValue()),
                    "jsonp");
            ICoreManagerBase.getEntCore().send(iEntJSONPProtocol, new EntNoRetryPolicy(),
                    extendInfo);
        } catch (Exception e) {
            YLog.printThrowable(this, e);
        }
    }

    /**
     * Produces the ids 1, 2, 3 and onward for successive sends, and the counter is never reset.
     */
    private int nextRequestId() {
        requestId++;
        return requestId;
    }

}

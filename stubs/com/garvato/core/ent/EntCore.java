// Stand-in for the host's connection to the platform's ent server (what getEntCore() reaches).
package com.garvato.core.ent;

import android.util.Log;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.protos.PMobcli;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.ent.v2.ProtosMapperV2;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.Uint16;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sending marshals the request into a packet (PMobcli.MobPacket) and keeps it in getSentRequests()
 * for the host (or a test) to read; no server is behind it. The host side feeds what the server
 * would send: receive/reply take packet bytes or a message, which are decoded through
 * ProtosMapper and reach every IEntClient's onReceive and onReceiveWithContext; fail reaches
 * onError; setConnectState reaches onSvcConnectChange; notifySvcData reaches
 * ISvcDataClient.onSvcDataNotify.
 */
public class EntCore {
    private static final String TAG = "EntCore";
    private static EntCore instance;

    private final List<SentRequest> sentRequests = Collections.synchronizedList(new ArrayList<SentRequest>());
    private final AtomicLong lastContext = new AtomicLong();
    private volatile IEntClient.SvcConnectState connectState = IEntClient.SvcConnectState.STATE_INIT;

    /** A request as it went out: its context id, message, packet bytes and retry policy. */
    public static class SentRequest {
        public final String context;
        public final IEntProtocol protocol;
        public final byte[] packet;
        public final EntRetryPolicy policy;
        volatile boolean cancelled;

        SentRequest(String context, IEntProtocol protocol, byte[] packet, EntRetryPolicy policy) {
            this.context = context;
            this.protocol = protocol;
            this.packet = packet;
            this.policy = policy;
        }
    }

    public static synchronized EntCore getInstance() {
        if (instance == null) {
            instance = new EntCore();
        }
        return instance;
    }

    /** The packet bytes of a message: its (service, command) pair, extend info and body. */
    public static byte[] pack(IEntProtocol protocol, Map<Uint16, String> extendInfo) {
        ProtoPacket body = new ProtoPacket();
        protocol.encode(body);
        PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
        mobPacket.serviceId = protocol.getServiceId();
        mobPacket.commandId = protocol.getCommandId();
        if (extendInfo != null) {
            mobPacket.extendInfo.putAll(extendInfo);
        }
        mobPacket.payload = body.getData();
        ProtoPacket packet = new ProtoPacket();
        mobPacket.encode(packet);
        return packet.getData();
    }

    /** Sends a request; returns its context id. */
    public String send(IEntProtocol request, EntRetryPolicy policy, Map<Uint16, String> extendInfo) {
        String context = String.valueOf(lastContext.incrementAndGet());
        sentRequests.add(new SentRequest(context, request, pack(request, extendInfo), policy));
        return context;
    }

    // send under the other names its callers use.
    public String send(IEntProtocol request, EntRetryPolicy policy) { return send(request, policy, null); }
    public String sendRequest(IEntProtocol request) { return send(request, new DefaultEntRetryPolicy(), null); }
    public String sendRequest(IEntProtocol request, EntRetryPolicy policy) { return send(request, policy, null); }
    public String sendRequestWithPolicy(IEntProtocol request, EntRetryPolicy policy) { return send(request, policy, null); }
    public String sendEntRequest(IEntProtocol request) { return sendRequest(request); }
    public String sendEntRequest(IEntProtocol request, EntRetryPolicy policy) { return send(request, policy, null); }
    public String sendEntRequestWithPolicy(IEntProtocol request, EntRetryPolicy policy, Map<Uint16, String> extendInfo) { return send(request, policy, extendInfo); }
    public String sendProtocol(IEntProtocol request) { return sendRequest(request); }

    /** A cancelled request's answer is dropped. */
    public void cancelRequest(String context) {
        SentRequest request = findRequest(context);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public IEntClient.SvcConnectState getConnectState() {
        return connectState;
    }

    // What the host does: read the requests, feed answers, broadcasts and state changes.

    public List<SentRequest> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<>(sentRequests);
        }
    }

    public void setConnectState(IEntClient.SvcConnectState state) {
        connectState = state;
        ICoreManagerBase.notifyClients(IEntClient.class, "onSvcConnectChange", state);
    }

    /** A broadcast or push from the server, as packet bytes; returns the decoded message, or null. */
    public IEntProtocol receive(byte[] packet) {
        return deliver(packet, null);
    }

    public IEntProtocol receive(IEntProtocol message) {
        return receive(pack(message, null));
    }

    /** The server's answer to the request of that context id. */
    public IEntProtocol reply(String context, byte[] packet) {
        SentRequest request = findRequest(context);
        if (request == null || request.cancelled) {
            Log.w(TAG, "no open request " + context);
            return null;
        }
        return deliver(packet, context);
    }

    public IEntProtocol reply(String context, IEntProtocol message) {
        return reply(context, pack(message, null));
    }

    /** The request of that context id failed. */
    public void fail(String context, EntError error) {
        SentRequest request = findRequest(context);
        if (request != null && !request.cancelled) {
            ICoreManagerBase.notifyClients(IEntClient.class, "onError", request.protocol, error);
        }
    }

    public void notifySvcData(int appId, byte[] data) {
        ICoreManagerBase.notifyClients(ISvcDataClient.class, "onSvcDataNotify", appId, data);
    }

    private SentRequest findRequest(String context) {
        synchronized (sentRequests) {
            for (SentRequest request : sentRequests) {
                if (request.context.equals(context)) {
                    return request;
                }
            }
        }
        return null;
    }

    private IEntProtocol deliver(byte[] bytes, String context) {
        PMobcli.MobPacket mobPacket = new PMobcli.MobPacket();
        mobPacket.decode(new ProtoPacket(bytes));
        Class<? extends IEntProtocol> cls = ProtosMapper.findProtocol(mobPacket.serviceId.longValue(), mobPacket.commandId.longValue());
        if (cls == null) {
            Log.w(TAG, "no protocol registered for " + mobPacket.serviceId + "/" + mobPacket.commandId);
            return null;
        }
        IEntProtocol message;
        try {
            message = ProtosMapperV2.newProtocol(cls);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + cls, e);
            return null;
        }
        message.decode(new ProtoPacket(mobPacket.payload));
        ICoreManagerBase.notifyClients(IEntClient.class, "onReceive", message);
        ICoreManagerBase.notifyClients(IEntClient.class, "onReceiveWithContext", message, new EntContextV2(context));
        return message;
    }
}

/*
 * Defines the request and response packets for channel-entry notices, each carrying a single JSON
 * string. registerProtocols must run before these packets are mapped; the core implementation's
 * constructor calls it. The request encodes its json field as one string, and the response decodes
 * one string back into json.
 */
package com.yy.mobile.ui.publicchat.core;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import org.json.JSONException;
import org.json.JSONObject;

public class TinyVideoProtocols {
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{TinyVideoProtocols.EnterChannelRequest.class, TinyVideoProtocols.EnterChannelResponse.class});
    }

    public final static class EnterChannelService {
        /**
         * Shared by both packets; onReceive matches incoming packets on this id together with
         * RESPONSE_URI.
         */
        public static final Uint32 SERVICE_ID = new Uint32(0x1388);
    }

    public static class EnterChannelUris {
        public static final Uint32 REQUEST_URI = new Uint32(0x44a);//1098
        public static final Uint32 RESPONSE_URI = new Uint32(0x44b);//1099
    }

    public static class EnterChannelRequest implements IEntProtocol {

        public final static Uint32 SERVICE_ID = EnterChannelService.SERVICE_ID;
        public final static Uint32 REQUEST_URI = EnterChannelUris.REQUEST_URI;
        /**
         * Filled by the caller before sending; encode serializes the whole object as one string.
         */
        public JSONObject json = new JSONObject();

        public void encode(ProtoPacket out) {
            final ProtoWriter writer = new ProtoWriter();
            writer.writeString(json.toString());
            out.setBuffer(writer.getBuffer());
        }

        /**
         * Left empty because the request is only ever sent.
         */
        public void decode(ProtoPacket in) {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return REQUEST_URI;
        }

        @Override
        public String toString() {
            return "PMobileEnterChannelReq{" +
                    "jsonStr=" + json +
                    '}';
        }
    }

    public static class EnterChannelResponse implements IEntProtocol {
        public final static Uint32 SERVICE_ID = EnterChannelService.SERVICE_ID;
        public final static Uint32 RESPONSE_URI = EnterChannelUris.RESPONSE_URI;
        public JSONObject json = new JSONObject();

        /**
         * Left empty because the response is only ever received.
         */
        public void encode(ProtoPacket out) {

        }

        public void decode(ProtoPacket in) {
            final ProtoReader reader = new ProtoReader(in.getBuffer());
            try {
                String str = reader.readString();
                // If the string is not valid JSON, json keeps the empty object it started with, so
                // a later getJSONArray("list") call throws.
                JSONObject respRegValue = new JSONObject(str);
                json = respRegValue;
            } catch (JSONException e) {
                Logger2.error(this, e.getMessage(), new Object[0]);
            }
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_URI;
        }
    }
}

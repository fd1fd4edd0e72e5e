/*
 * Defines the wire messages for the link-mic authorization query on service 9000, with request
 * command 60 and response command 61. The request writes tcid, scid and then the extendInfo map
 * into the packet bytes. The response reads result, uid, ctype, tcid, scid and then a map, in that
 * order. Both sides must keep this field order to stay in step with the server. registerProtocols
 * hands both classes to the app-service protocol mapper, which the core constructor calls so that
 * responses can be matched by ids.
 */
package com.garvato.core.anchorlunmaiauth;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.MobileServers;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.ProtosMapperV2;

import java.util.HashMap;
import java.util.Map;

public class AnchorLunMaiAuthProtocols {

    public static final class AnchorLunMaiAuthServiceType {
        public static final Uint32 serviceId = new Uint32(9000);
    }

    public static class AnchorLunMaiAuthCommands {
        public static final Uint32 requestCommandId = new Uint32(60);
        public static final Uint32 responseCommandId = new Uint32(61);
    }

    /**
     * Outgoing query; the core fills only tcid and scid, and extendInfo stays empty unless a
     * caller adds entries.
     */
    public static class AnchorLunMaiAuthReq implements IEntProtocol {
        public static final Uint32 COMMAND_ID = AnchorLunMaiAuthCommands.requestCommandId;
        public static final Uint32 SERVICE_TYPE = AnchorLunMaiAuthServiceType.serviceId;
        /**
         * Serialized even when empty, so the packet always ends with a map section after the two
         * ids.
         */
        public Map<String, String> extendInfo = new HashMap<>();
        public Uint32 scid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);

        @Override // com.garvato.core.ent.protos.IEntProtocol
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override // com.garvato.core.ent.protos.IEntProtocol
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Write order is tcid, then scid, then the map; swapping the ids would make the server
         * read the sub channel as the top channel.
         */
        public void encode(ProtoPacket proto) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(this.tcid);
            protoWriter.writeUint32(this.scid);
            ProtoMapWriter.writeMap(protoWriter, this.extendInfo);
            proto.setBytes(protoWriter.toBytes());
        }

        public void decode(ProtoPacket proto) {
        }

        public String toString() {
            return "PAnchorLunMaiAuthReq { , tcid = " + this.tcid + ", scid = " + this.scid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    public static class AnchorLunMaiAuthRes implements IEntProtocol {
        public static final int CODE_ONE = 1;
        public static final int CODE_ZERO = 0;
        public static final Uint32 COMMAND_ID = AnchorLunMaiAuthCommands.responseCommandId;
        public static final Uint32 SERVICE_TYPE = AnchorLunMaiAuthServiceType.serviceId;
        public Uint32 ctype = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();
        /**
         * Kept as the raw code; the core treats 0 as live open and anything else as closed.
         */
        public Uint32 result = new Uint32(0);
        public Uint32 scid = new Uint32(0);
        public Uint32 tcid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override // com.garvato.core.ent.protos.IEntProtocol
        public Uint32 getServiceId() {
            return SERVICE_TYPE;
        }

        @Override // com.garvato.core.ent.protos.IEntProtocol
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public void encode(ProtoPacket proto) {
        }

        /**
         * Reads the fields in the server's order: result, uid, ctype, tcid, scid, then the map
         * into extendInfo. Reordering these lines would shift every value into the wrong field.
         */
        public void decode(ProtoPacket proto) {
            ProtoReader protoReader = new ProtoReader(proto.getBytes());
            this.result = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            this.ctype = protoReader.readUint32();
            this.tcid = protoReader.readUint32();
            this.scid = protoReader.readUint32();
            ProtoMapReader.readMap(protoReader, this.extendInfo);
        }

        public String toString() {
            return "QueryLiveSetRecordRsp { result = " + this.result + ", uid = " + this.uid + ", ctype = " + this.ctype + ", tcid = " + this.tcid + ", scid = " + this.scid + ", extendInfo = " + this.extendInfo + " }";
        }
    }

    /**
     * Registers both message classes with the same mapper instance for the app service.
     */
    public static void registerProtocols() {
        ProtosMapperV2.getInstance(MobileServers.SERVICE_APP).registerProtos(new Class[]{AnchorLunMaiAuthReq.class, AnchorLunMaiAuthRes.class});
    }
}

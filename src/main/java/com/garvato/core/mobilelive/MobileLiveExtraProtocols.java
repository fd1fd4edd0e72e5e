/*
 * Declares one receive-only message, ExtraInfoMessage, and hands its class to
 * ProtosMapper.registerProtos through registerProtocols. Its service and command ids come from the
 * two holder classes and are reported through getServiceId and getCommandId.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class MobileLiveExtraProtocols {
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                ExtraInfoMessage.class});
    }

    public final static class ExtraInfoModuleIds {

        public final static Uint32 moduleId = new Uint32(0x1BC6);
    }
    public static class ExtraInfoCommandIds {

        public final static Uint32 commandId = new Uint32(0x4B3);
    }

    /**
     * Only the receive side does anything: encode leaves the packet untouched, while decode fills
     * resultCode and extendInfo.
     */
    public static class ExtraInfoMessage implements IEntProtocol {

        public final static Uint32 serviceId = ExtraInfoModuleIds.moduleId;
        public final static Uint32 responseCmd = ExtraInfoCommandIds.commandId;

        Uint32 resultCode;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public ExtraInfoMessage() {}

        @Override
        public void encode(final ProtoPacket protoPacket) {

        }

        @Override
        public void decode(final ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            // The read order is the wire layout: a Uint32 result code first, then the string map.
            // Reading the map first would misalign every byte after it.
            resultCode = reader.readUint32();
            // Entries go into the HashMap created at field initialisation rather than into a new
            // map.
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return responseCmd;
        }
    }
}

// Stand-in for the host's mobile client packet: the envelope each ent message travels in.
package com.garvato.core.ent.protos;

import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint16;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;

public class PMobcli {

    public static class MobHead {
        /** Keys of the header's extend info. */
        public enum KeyEnum {
            Tag_MobileActName_key(1),
            Tag_MobileAct_id(2),
            Tag_MobileJsonp_key(3);

            private final int value;

            KeyEnum(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    /**
     * One message on the wire: Uint32 service id, Uint32 command id, the extend info (a Uint32
     * count of Uint16 key and String value pairs), then the message body as bytes (see ProtoWriter
     * for the encoding).
     */
    public static class MobPacket {
        public Uint32 serviceId = new Uint32(0);
        public Uint32 commandId = new Uint32(0);
        public Map<Uint16, String> extendInfo = new HashMap<>();
        public byte[] payload = new byte[0];

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(serviceId);
            writer.writeUint32(commandId);
            writer.writeInt(extendInfo.size());
            for (Map.Entry<Uint16, String> entry : extendInfo.entrySet()) {
                writer.writeUint16(entry.getKey());
                writer.writeString(entry.getValue());
            }
            writer.writeBytes(payload);
            packet.setData(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            serviceId = reader.readUint32();
            commandId = reader.readUint32();
            for (long i = reader.readUint32().longValue(); i > 0; i--) {
                Uint16 key = reader.readUint16();
                extendInfo.put(key, reader.readString());
            }
            payload = reader.readBytes();
        }
    }
}

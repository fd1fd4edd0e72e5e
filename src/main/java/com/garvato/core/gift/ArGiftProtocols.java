/*
 * Defines the AR gift messages of service 20 and the command ids that tell them apart. Each
 * message class returns fixed service and command ids. Requests only encode and responses or
 * notifications only decode, and the other method is left empty. Encoding writes Uint32 fields and
 * then the extend map through a ProtoWriter and stores the bytes in the packet; decoding reads the
 * same layout back in the same order with ProtoReader. registerProtocols passes all six classes to
 * ProtosMapper and is called from the ArGiftCore constructor.
 */
package com.garvato.core.gift;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class ArGiftProtocols {

    public static final class ArGiftServiceIds {
        public static final Uint32 serviceId = new Uint32(20);
    }

    public static class ArGiftCommandIds {
        /**
         * The client sends 5002 and 5007; ArGiftCore.onReceive routes 5003, 5004, 5008 and 5009
         * when they arrive.
         */
        public static final Uint32 lockStatusReqCmd = new Uint32(5002);
        public static final Uint32 lockStatusRspCmd = new Uint32(5003);
        public static final Uint32 upgradeNotifyCmd = new Uint32(5004);
        public static final Uint32 anchorArReqCmd = new Uint32(5007);
        public static final Uint32 anchorArRspCmd = new Uint32(5008);
        public static final Uint32 failNotifyCmd = new Uint32(5009);
    }

    public static class ArGiftLockStatusReq implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.lockStatusReqCmd;
        /**
         * anchorId and type start null and must be set before encode, which writes them first and
         * second.
         */
        public Uint32 anchorId;
        /**
         * Always encoded, and empty unless a caller fills it; queryArGiftLockStatus adds no
         * entries.
         */
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 type;

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            // Wire order is anchorId, type, then the map. The response puts result first and also
            // reads anchorId before type.
            writer.putUint32(this.anchorId);
            writer.putUint32(this.type);
            ProtoMapWriter.writeMap(writer, this.extendInfo);
            packet.setBytes(writer.toBytes());
        }

        /**
         * Outgoing only, so nothing is read back.
         */
        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            // Log text uses the PArGiftLockStatusMobReq name rather than the class name, as the
            // other toString methods here do with their own P-prefixed names.
            return "PArGiftLockStatusMobReq{anchorId=" + this.anchorId + ", type=" + this.type + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static class ArGiftLockStatusRsp implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.lockStatusRspCmd;
        /**
         * Zero defaults and an empty map mean an instance that was never decoded reads as result 0
         * with zero levels and counts.
         */
        public Uint32 result = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public Uint32 lockLevel = new Uint32(0);
        public Uint32 curLevelGiftNum = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            // Fields must be read in exactly the sender's order: result, anchorId, type,
            // lockLevel, curLevelGiftNum, then the map. Swapping anchorId and type would mix the
            // values without any error, because both are Uint32.
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.result = reader.readUint32();
            this.anchorId = reader.readUint32();
            this.type = reader.readUint32();
            this.lockLevel = reader.readUint32();
            this.curLevelGiftNum = reader.readUint32();
            // The existing map instance is passed in for readMap to fill.
            ProtoMapReader.readMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PArGiftLockStatusMobRsp{result=" + this.result + ", anchorId=" + this.anchorId + ", type=" + this.type + ", lockLevel=" + this.lockLevel + ", curLevelGiftNum=" + this.curLevelGiftNum + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static class ArGiftUpgradeNotify implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.upgradeNotifyCmd;
        public Uint32 level = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            // The layout is level, type, then the map; ArGiftCore passes level before type to its
            // listeners.
            this.level = reader.readUint32();
            this.type = reader.readUint32();
            ProtoMapReader.readMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PArGiftUpgradeNotify{level=" + this.level + ", type=" + this.type + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static class ArGiftFailNotify implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.failNotifyCmd;
        public String errMsg = "";
        public Map<String, String> extendInfo = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            // One string comes before the extend map, and it is the only field ArGiftCore forwards
            // from this message.
            this.errMsg = reader.readString();
            ProtoMapReader.readMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PArGiftFailNotify{errmsg=" + this.errMsg + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static class AnchorArClientReq implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.anchorArReqCmd;
        public Map<String, String> extendInfo = new HashMap();
        /**
         * Must be set before encode; ArGiftCore sets 1 while polling and 2 when leaving a channel.
         */
        public Uint32 type;

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            // The layout is type, then the map, with no anchor or channel id.
            writer.putUint32(this.type);
            ProtoMapWriter.writeMap(writer, this.extendInfo);
            packet.setBytes(writer.toBytes());
        }

        public void decode(ProtoPacket packet) {
        }

        @Override
        public String toString() {
            return "PAnchorArClientMobReq{type=" + this.type + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static class AnchorArClientRsp implements IEntProtocol {
        public static final Uint32 serviceType = ArGiftServiceIds.serviceId;
        public static final Uint32 commandType = ArGiftCommandIds.anchorArRspCmd;
        /**
         * ArGiftCore treats any arrival of this command as the reply and never reads result.
         */
        public Uint32 result = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap();

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public Uint32 getCommandId() {
            return commandType;
        }

        public void encode(ProtoPacket packet) {
        }

        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBytes());
            this.result = reader.readUint32();
            ProtoMapReader.readMap(reader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PAnchorArClientMobRsp{result=" + this.result + ", extendInfo=" + this.extendInfo + "}";
        }
    }

    public static void registerProtocols() {
        // Called from the ArGiftCore constructor. Each class above appears in this array, so a new
        // message class needs adding here too.
        ProtosMapper.register(new Class[]{ArGiftLockStatusReq.class, ArGiftLockStatusRsp.class, ArGiftUpgradeNotify.class, ArGiftFailNotify.class, AnchorArClientReq.class, AnchorArClientRsp.class});
    }
}

/*
 * Defines the request, response and push messages of one module. All of them share
 * MobileLiveModuleIds.moduleId as their service id and are told apart by command ids 1 to 10. Each
 * class implements exactly one direction. Request classes build a byte array with ProtoWriter and
 * store it with setBytes. Response and push classes read their fields back with ProtoReader and
 * leave encode empty. The field order inside encode and decode is the wire layout, so it has to
 * match the peer's layout exactly. registerProtocols passes all ten classes to
 * ProtosMapper.registerProtos in one array.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileLiveProtocols2 {

    /**
     * A message class missing from this array is never passed to ProtosMapper, so a new message
     * needs its class literal added here as well.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                UserStatusReq.class,
                UserStatusRsp.class,
                ForbidReq.class,
                ForbidRsp.class,
                ForbidMsgDetailed.class,
                SimpleForbidReq.class,
                SimpleForbidRsp.class,
                ForbidMsgBasic.class,
                BatchQueryUserForbidStatusReq.class,
                BatchQueryUserForbidStatusRsp.class});
    }

    /**
     * Single module id returned by every message's getServiceId in this file.
     */
    public final static class MobileLiveModuleIds {

        public final static Uint32 moduleId = new Uint32(0xced);
    }

    /**
     * The classes below use these ids as follows: 1 and 2 for user status, 3 and 4 for forbid, 6
     * and 7 for the batch query, and 8 and 9 for simple forbid. Ids 5 and 10 belong to the two
     * push messages.
     */
    public final static class MobileLiveCommandIds {

        public final static Uint32 commandId1 = new Uint32(0x1);

        public final static Uint32 commandId2 = new Uint32(0x2);

        public final static Uint32 commandId3 = new Uint32(0x3);

        public final static Uint32 commandId4 = new Uint32(0x4);

        public final static Uint32 commandId5 = new Uint32(0x5);

        public final static Uint32 commandId6 = new Uint32(0x6);

        public final static Uint32 commandId7 = new Uint32(0x7);

        public final static Uint32 commandId8 = new Uint32(0x8);

        public static final Uint32 commandId9 = new Uint32(0x9);

        public static final Uint32 commandId10 = new Uint32(0xA);
    }

    /**
     * Status query request whose whole payload is the extendInfo string map. Its decode is empty
     * because only the outgoing side is used.
     */
    public static class UserStatusReq implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 requestCmd = MobileLiveCommandIds.commandId1;

        /**
         * The map is public and pre-initialised, so callers add entries to it directly before
         * calling encode.
         */
        public Map<String, String> extendInfo = new HashMap<String, String>();

        public UserStatusReq() {
        }

        @Override
        public void encode(ProtoPacket protoPacket) {
            // Each call creates a fresh writer, so repeated encodes of the same object produce
            // bytes from the map's current contents only.
            final ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            protoPacket.setBytes(writer.toByteArray());
        }

        @Override
        public void decode(ProtoPacket protoPacket) {
        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return requestCmd;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UserStatusReq{");
            sb.append("extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Reply under command 2. decode reads a Uint32 status, then a signed int time, then the string
     * map, in that order.
     */
    public static class UserStatusRsp implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 responseCmd = MobileLiveCommandIds.commandId2;

        /**
         * Four Uint32 constants, 0 through 3, are declared next to status. decode stores the raw
         * value without comparing it to any of them.
         */
        public final static Uint32 statusValue0 = new Uint32(0x0);

        public final static Uint32 statusValue1 = new Uint32(0x1);

        public final static Uint32 statusValue2 = new Uint32(0x2);

        public final static Uint32 statusValue3 = new Uint32(0x3);

        Uint32 status;

        /**
         * Read with readInt, so unlike status this is a plain signed Java int.
         */
        int time;

        public Map<String, String> extendInfo = new HashMap<String, String>();

        public UserStatusRsp() {
        }

        public void encode(ProtoPacket pktData) {

        }

        @Override
        public void decode(final ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            status = reader.readUint32();
            time = reader.readInt();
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

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("UserStatusRsp{");
            sb.append("status=").append(status);
            sb.append(", time=").append(time);
            sb.append(", extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Forbid request under command 3, carrying the target uid, a time value and the extension map.
     * Its fields are package-private, so code in this package sets them before encode.
     */
    public static class ForbidReq implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 requestCmd = MobileLiveCommandIds.commandId3;

        Uint32 forbidUid;

        int time;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public ForbidReq() {
        }

        public void encode(ProtoPacket pktData) {
            final ProtoWriter writer = new ProtoWriter();
            // Written in the order uid, time, map. The bytes ForbidRsp receives use a different
            // layout, so this order belongs to the request alone.
            writer.writeUint32(forbidUid);
            writer.writeInt(time);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            pktData.setBytes(writer.toByteArray());
        }

        @Override
        public void decode(final ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return requestCmd;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidReq{");
            sb.append("forbidUid=").append(forbidUid);
            sb.append(", time=").append(time);
            sb.append(", extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Reply under command 4, carrying a result code, a reason, a time and the extension map.
     * encode is empty because this message is only received.
     */
    public static class ForbidRsp implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 responseCmd = MobileLiveCommandIds.commandId4;

        Uint32 resultCode;

        Uint32 reason;

        int time;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public ForbidRsp() {
        }

        @Override
        public void encode(final ProtoPacket protoPacket) {

        }

        @Override
        public void decode(final ProtoPacket protoPacket) {
            // All four reads consume the same reader in sequence, so time and the map are correct
            // only if both Uint32 values before them were read first.
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            resultCode = reader.readUint32();
            reason = reader.readUint32();
            time = reader.readInt();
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

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidRsp{");
            sb.append("resultCode=").append(resultCode);
            sb.append(", reason=").append(reason);
            sb.append(", time=").append(time);
            sb.append(", extend=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Push message under command 5, carrying a uid, a cid, a reason, a time and the map. Only
     * decode does anything.
     */
    public static class ForbidMsgDetailed implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 pushCmd = MobileLiveCommandIds.commandId5;

        Uint32 forbidUid;

        Uint32 cid;

        Uint32 reason;

        int time;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public ForbidMsgDetailed() {
        }

        @Override
        public void encode(final ProtoPacket protoPacket) {

        }

        @Override
        public void decode(final ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            // Layout: three Uint32 values, then a signed int, then the string map, five reads in
            // all. Changing the order breaks every field after the change.
            forbidUid = reader.readUint32();
            cid = reader.readUint32();
            reason = reader.readUint32();
            time = reader.readInt();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return pushCmd;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidMsg{");
            sb.append("forbidUid=").append(forbidUid);
            sb.append(", cid=").append(cid);
            sb.append(", reason=").append(reason);
            sb.append(", time=").append(time);
            sb.append(", extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 终端禁言简单接口，不携带禁言时长和禁言理由
     */
    public static class SimpleForbidReq implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 requestCmd = MobileLiveCommandIds.commandId8;

        /**
         * Only the uid and the map are written. This gives a shorter packet than ForbidReq, sent
         * under command 8.
         */
        Uint32 forbidUid;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public SimpleForbidReq() {
        }

        @Override
        public void encode(final ProtoPacket protoPacket) {
            final ProtoWriter writer = new ProtoWriter();
            // The uid goes first and the map follows. There is no time field in this layout.
            writer.writeUint32(forbidUid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);

            protoPacket.setBytes(writer.toByteArray());
        }

        @Override
        public void decode(final ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return requestCmd;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidReq{");
            sb.append("forbidUid=").append(forbidUid);
            sb.append(", extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Reply under command 9: a Uint32 result code followed by the string map.
     */
    public static class SimpleForbidRsp implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 responseCmd = MobileLiveCommandIds.commandId9;

        Uint32 resultCode;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public SimpleForbidRsp() {
        }

        public void encode(ProtoPacket pktData) {

        }

        public void decode(final ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            resultCode = reader.readUint32();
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

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidRsp{");
            sb.append("resultCode=").append(resultCode);
            sb.append(", extend=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Push message under command 10 with a uid and a cid but no reason or time. It is the reduced
     * counterpart of ForbidMsgDetailed.
     */
    public static class ForbidMsgBasic implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 pushCmd = MobileLiveCommandIds.commandId10;

        Uint32 forbidUid;

        Uint32 cid;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public ForbidMsgBasic() {
        }

        @Override
        public void encode(ProtoPacket protoPacket) {

        }

        @Override
        public void decode(ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            // The two Uint32 reads form the same prefix as in ForbidMsgDetailed. Here the map
            // follows them directly instead of reason and time.
            forbidUid = reader.readUint32();
            cid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return pushCmd;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ForbidMsg{");
            sb.append("forbidUid=").append(forbidUid);
            sb.append(", cid=").append(cid);
            sb.append(", extendInfo=").append(extendInfo);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Request under command 6 that asks about several uids in one packet. The uid list is written
     * first, then the map.
     */
    public static class BatchQueryUserForbidStatusReq implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 requestCmd = MobileLiveCommandIds.commandId6;

        /**
         * Unlike extendInfo this field starts uninitialised, so it has to be assigned before
         * encode passes it to writeUint32List.
         */
        List<Uint32> uids;

        Map<String, String> extendInfo = new HashMap<String, String>();

        public BatchQueryUserForbidStatusReq() {
        }

        @Override
        public void encode(final ProtoPacket protoPacket) {
            final ProtoWriter writer = new ProtoWriter();
            // The list and the map are appended in call order, so swapping these two calls changes
            // the layout sent under command 6.
            ProtoMapWriter.writeUint32List(writer, uids);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            protoPacket.setBytes(writer.toByteArray());
        }

        @Override
        public void decode(final ProtoPacket protoPacket) {

        }

        @Override
        public Uint32 getServiceId() {

            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {

            return requestCmd;
        }

        @Override
        public String toString() {
            return "BatchQueryUserForbidStatusReq{" + "uids=" + uids + ", extendInfo=" + extendInfo + '}';
        }
    }

    /**
     * Reply under command 7. statuses is a Uint32-to-Uint32 map that is read before the extension
     * map.
     */
    public static class BatchQueryUserForbidStatusRsp implements IEntProtocol {

        public final static Uint32 serviceId = MobileLiveModuleIds.moduleId;

        public final static Uint32 responseCmd = MobileLiveCommandIds.commandId7;

        Map<Uint32, Uint32> statuses = new HashMap<Uint32, Uint32>();

        Map<String, String> extendInfo = new HashMap<String, String>();

        public BatchQueryUserForbidStatusRsp() {
        }

        @Override
        public void encode(final ProtoPacket protoPacket) {

        }

        @Override
        public void decode(final ProtoPacket protoPacket) {
            final ProtoReader reader = new ProtoReader(protoPacket.getBytes());
            // Both maps are filled into the instances created at field initialisation rather than
            // replaced by new maps.
            ProtoMapReader.readUint32Map(reader, statuses);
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

        @Override
        public String toString() {
            return "BatchQueryUserForbidStatusRsp{" + "status=" + statuses + ", extendInFo=" + extendInfo + '}';
        }
    }
}

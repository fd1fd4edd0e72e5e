/*
 * Defines the wire messages of one service. All of them share service id 0x440 and are told apart
 * by command ids 1 to 15. Request classes build their payload in encode: they push fields into a
 * ProtoWriter in a fixed order and store the bytes on the packet, and they leave decode empty.
 * Response and notify classes do the reverse: they read the packet bytes back in decode with a
 * ProtoReader in a fixed order and leave encode empty. Every message ends with a string-to-string
 * extendInfo map, and LianMaiAnchorInfo is a nested record carried inside two of the responses.
 */
package com.garvato.core.transchannellianmai;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint8;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Holds only static nested types and one static method, so nothing here needs an instance of the
 * outer class.
 */
public class TransChannelLianMaiProtocols {

    //注册本服务的所有协议类
    public static void registerProtocols() {
        // Passes the fifteen message classes to ProtosMapper.registerProtos; these are all the
        // IEntProtocol types in this file. LianMaiAnchorInfo is not in the array: it is only
        // Marshallable and travels inside other messages. A new message class is handed to the
        // mapper only if it is also added here.
        ProtosMapper.registerProtos(new Class[]{LianMaiReq.class, LianMaiRsp.class, LianMaiNotify.class,
                LianMaiInviteSetSwitchReq.class, LianMaiInviteSetSwitchRsp.class, LianMaiInviteListReq.class,
                LianMaiInviteListRsp.class, LianMaiSessionHeartBeatReq.class, LianMaiSessionStateRsp.class,
                LianMaiHeartBeatReq.class, LianMaiSwitchMapRsp.class, LianMaiExtHeartBeatReq.class,
                LianMaiAnchorHeartBeatRsp.class, LianMaiAuthReq.class, LianMaiAuthRsp.class});
    }

    public static final class LianMaiServiceIds {
        /**
         * Every message class takes its SERVICE_ID from this one constant, so changing it moves
         * all fifteen messages at once.
         */
        public static final Uint32 TRANS_CHANNEL_LIANMAI = new Uint32(0x440);
    }

    public static class LianMaiCommandIds {

        /**
         * Each command id below is used by exactly one message class as its COMMAND_ID, and
         * together they run from 1 to 15 without gaps. AUTH_RSP is written in decimal, but 15
         * equals 0x0f, so the sequence holds.
         */
        public static final Uint32 LIANMAI_REQ = new Uint32(0x01);
        public static final Uint32 LIANMAI_RSP = new Uint32(0x02);
        public static final Uint32 LIANMAI_NOTIFY = new Uint32(0x03);

        public static final Uint32 INVITE_SET_SWITCH_REQ = new Uint32(0x04);
        public static final Uint32 INVITE_SET_SWITCH_RSP = new Uint32(0x05);

        public static final Uint32 INVITE_LIST_REQ = new Uint32(0x06);
        public static final Uint32 INVITE_LIST_RSP = new Uint32(0x07);

        public static final Uint32 SESSION_HEART_BEAT_REQ = new Uint32(0x08);
        public static final Uint32 SESSION_STATE_RSP = new Uint32(0x09);

        public static final Uint32 HEART_BEAT_REQ = new Uint32(0x0a);

        public static final Uint32 SWITCH_MAP_RSP = new Uint32(0x0b);

        public static final Uint32 EXT_HEART_BEAT_REQ = new Uint32(0x0c);
        public static final Uint32 ANCHOR_HEART_BEAT_RSP = new Uint32(0x0d);

        public static final Uint32 AUTH_REQ = new Uint32(0x0e);
        public static final Uint32 AUTH_RSP = new Uint32(15);
    }

    /**
     * These are plain int constants, while the message fields are Uint32 or Uint8, so a value must
     * be wrapped before it is assigned, for example new Uint32(LianMaiModeCodes.MODE_2).
     */
    public static class LianMaiModeCodes {
        public static final int MODE_0 = 0;
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
        public static final int MODE_4 = 4;
    }

    /**
     * Also plain ints: each OPERATION_n holds the number n, and the set has no constant for 1.
     * Wrap a value in Uint32 before putting it into an operation field such as
     * LianMaiReq.operation.
     */
    public static class LianMaiOperationCodes {
        public static final int OPERATION_0 = 0;
        public static final int OPERATION_2 = 2;
        public static final int OPERATION_3 = 3;
        public static final int OPERATION_4 = 4;
        public static final int OPERATION_5 = 5;
        public static final int OPERATION_6 = 6;
        public static final int OPERATION_7 = 7;
        public static final int OPERATION_8 = 8;
        public static final int OPERATION_9 = 9;
    }

    /**
     * These are already Uint8, so they can go straight into one-byte fields such as
     * LianMaiInviteListReq.type without wrapping.
     */
    public static class LianMaiTypeCodes8 {
        public static final Uint8 TYPE_0 = new Uint8(0);
        public static final Uint8 TYPE_1 = new Uint8(1);
        public static final Uint8 TYPE_2 = new Uint8(2);
    }

    /**
     * Plain int values 0 to 2; they need a new Uint32 wrapper before they can be stored in a
     * Uint32 field.
     */
    public static class LianMaiStateCodes {
        public static final int STATE_0 = 0;
        public static final int STATE_1 = 1;
        public static final int STATE_2 = 2;
    }

    /**
     * Plain ints from 100 to 106. Decoded result fields are Uint32 objects, so they cannot be
     * compared with these using == directly; one side has to be converted first.
     */
    public static class LianMaiResultCodes {
        public static final int RESULT_100 = 100;
        public static final int RESULT_101 = 101;
        public static final int RESULT_102 = 102;
        public static final int RESULT_103 = 103;
        public static final int RESULT_104 = 104;
        public static final int RESULT_105 = 105;
        public static final int RESULT_106 = 106;
    }

    /**
     * One-byte constants, usable directly wherever a Uint8 is expected, in the same way as
     * LianMaiTypeCodes8.
     */
    public static class LianMaiFlagCodes8 {
        public static final Uint8 FLAG_1 = new Uint8(0x01);
        public static final Uint8 FLAG_2 = new Uint8(0x02);
    }

    public static class LianMaiTypeIds {
        /**
         * Uint32 values 0 to 4, ready for Uint32 fields without wrapping.
         */
        public static final Uint32 TYPE_ID_0 = new Uint32(0x00);
        public static final Uint32 TYPE_ID_1 = new Uint32(0x01);
        public static final Uint32 TYPE_ID_2 = new Uint32(0x02);
        public static final Uint32 TYPE_ID_3 = new Uint32(0x03);
        public static final Uint32 TYPE_ID_4 = new Uint32(0x04);
    }

    public static class LianMaiStatusCodes {
        /**
         * Plain ints written in hex but equal to 0 through 4. A value must be wrapped with new
         * Uint8 before it is stored in a one-byte field such as LianMaiAnchorInfo.status.
         */
        public static final int STATUS_0 = 0x00;
        public static final int STATUS_1 = 0x01;
        public static final int STATUS_2 = 0x02;
        public static final int STATUS_3 = 0x03;
        public static final int STATUS_4 = 0x04;
    }

    /**
     * Decoded form of LIANMAI_RSP. The layout is result, operation, sessionId, targetUid,
     * targetTopCid, targetSubCid, terminalType, extendInfo, which is LianMaiNotify's layout with
     * one leading Uint32.
     */
    public static class LianMaiRsp implements IEntProtocol {

        /**
         * Returns the static ids declared below; every message class repeats this same pair of
         * overrides over its own constants.
         */
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.LIANMAI_RSP;

        /**
         * The Uint32 fields stay null until decode runs, so reading them on an undecoded instance
         * yields null.
         */
        public Uint32 result;
        public Uint32 operation;
        /**
         * Starts as an empty string rather than null, so toString before decode prints nothing
         * instead of "null"; decode overwrites it.
         */
        public String sessionId = "";
        public Uint32 targetUid;
        public Uint32 targetTopCid;
        public Uint32 targetSubCid;
        public Uint32 terminalType;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            // Reads the packet body from its start. Each pop consumes the next field, so this
            // order must match the sender's byte for byte. Swapping two lines makes every later
            // field come from the wrong bytes.
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            operation = reader.popUint32();
            sessionId = reader.popString();
            targetUid = reader.popUint32();
            targetTopCid = reader.popUint32();
            targetSubCid = reader.popUint32();
            terminalType = reader.popUint32();
            // The entries go into the map object already held by extendInfo, since the static call
            // cannot replace the field; a null extendInfo would therefore stay null after decode.
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiRsp{" +
                    ", result='" + result +
                    ", operation=" + operation +
                    ", sessionId=" + sessionId +
                    ", targetUid=" + targetUid +
                    ", targetTopCid=" + targetTopCid +
                    ", targetSubCid=" + targetSubCid +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Decoded form of LIANMAI_NOTIFY. The layout is operation, sessionId, targetUid, targetTopCid,
     * targetSubCid, terminalType, extendInfo.
     */
    public static class LianMaiNotify implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.LIANMAI_NOTIFY;

        public Uint32 operation;
        public String sessionId = "";
        public Uint32 targetUid;
        public Uint32 targetTopCid;
        public Uint32 targetSubCid;
        public Uint32 terminalType;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            // The same sequential read as LianMaiRsp.decode, but there is no result field, so
            // operation is the first Uint32 in the body.
            ProtoReader reader = new ProtoReader(p.getData());
            operation = reader.popUint32();
            sessionId = reader.popString();
            targetUid = reader.popUint32();
            targetTopCid = reader.popUint32();
            targetSubCid = reader.popUint32();
            terminalType = reader.popUint32();
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiNotify{" +
                    ", operation=" + operation +
                    ", sessionId=" + sessionId +
                    ", targetUid=" + targetUid +
                    ", targetTopCid=" + targetTopCid +
                    ", targetSubCid=" + targetSubCid +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Outbound form of LIANMAI_REQ. It writes the same fields, in the same order, that
     * LianMaiNotify decodes, so one field list describes both directions.
     */
    public static class LianMaiReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.LIANMAI_REQ;

        /**
         * operation and the three target ids have no default anywhere in this class, so the caller
         * assigns them before encode.
         */
        public Uint32 operation;
        public String sessionId = "";
        public Uint32 targetUid;
        public Uint32 targetTopCid;
        public Uint32 targetSubCid;
        /**
         * Defaults to 4 unless the caller changes it. Every request class that sends terminalType
         * starts from the same value 4.
         */
        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            // The writer accumulates the body field by field; toBytes then produces the finished
            // payload, and setData stores it on the packet.
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(this.operation);
            writer.pushString(this.sessionId);
            writer.pushUint32(targetUid);
            writer.pushUint32(targetTopCid);
            writer.pushUint32(targetSubCid);
            writer.pushUint32(terminalType);
            // A null map is skipped entirely, so the payload then ends right after terminalType
            // and carries no map at all. The default empty HashMap is still written as a map with
            // no entries.
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiReq{" +
                    "operation=" + operation +
                    ", sessionId=" + sessionId +
                    ", targetUid=" + targetUid +
                    ", targetTopCid=" + targetTopCid +
                    ", targetSubCid=" + targetSubCid +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Outbound form of INVITE_SET_SWITCH_REQ. The body is terminalType, then a map from one-byte
     * keys to Uint32 values, then extendInfo.
     */
    public static class LianMaiInviteSetSwitchReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.INVITE_SET_SWITCH_REQ;
        public Uint32 terminalType = new Uint32(4);
        /**
         * The map type must be exactly Map<Uint8, Uint32> to pass to pushUint8Uint32Map;
         * LianMaiTypeCodes8 values fit the key type without wrapping.
         */
        public Map<Uint8, Uint32> switchTypeMap = new HashMap<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(terminalType);
            // When switchTypeMap is null it is left out, and extendInfo then follows terminalType
            // directly in the body.
            if (switchTypeMap != null) {
                ProtoMapWriter.pushUint8Uint32Map(writer, switchTypeMap);
            }
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] bytes = writer.toBytes();
            p.setData(bytes);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiInviteSetSwitchReq{" +
                    "terminalType=" + terminalType +
                    "switchTypeMap=" + switchTypeMap +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Decoded form of INVITE_SET_SWITCH_RSP. The layout is result, then a Uint8-to-Uint32 map,
     * then extendInfo; this is the same shape as LianMaiSwitchMapRsp.
     */
    public static class LianMaiInviteSetSwitchRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.INVITE_SET_SWITCH_RSP;

        public Uint32 result;
        public Map<Uint8, Uint32> switchTypeMap = new HashMap<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            // Both maps are filled in place, the switch map before extendInfo, in the order they
            // appear on the wire.
            ProtoMapReader.popUint8Uint32Map(reader, switchTypeMap);
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiInviteSetSwitchRsp{" +
                    ", result='" + result +
                    ", switchTypeMap=" + switchTypeMap +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Record embedded in two responses: as list elements in LianMaiInviteListRsp and as a single
     * item in LianMaiAnchorHeartBeatRsp. marshall and unmarshall walk the same order: status byte,
     * uid, topCid, subCid, name, logoUrl, extendInfo. A record written by one is therefore read
     * back with the same values by the other.
     */
    public static class LianMaiAnchorInfo implements Marshallable {
        public Uint8 status;
        public Uint32 uid;
        public Uint32 topCid;
        public Uint32 subCid;
        public String name;
        public String logoUrl;
        public Map<String, String> extendInfo = new HashMap<String, String>();

        @Override
        public void marshall(ProtoWriter p) {
            p.pushUint8(status);
            p.pushUint32(uid);
            p.pushUint32(topCid);
            p.pushUint32(subCid);
            p.pushString(name);
            p.pushString(this.logoUrl);
            // Written with no null guard, so every marshalled record carries its map and
            // unmarshall can always expect one in the same position.
            ProtoMapWriter.pushStringMap(p, extendInfo);
        }

        @Override
        public void unmarshall(ProtoReader p) {
            // Because unmarshall reads exactly what marshall writes, the record can sit in the
            // middle of a message. The reader is left just past the record's own map, where the
            // enclosing message continues.
            status = p.popUint8();
            uid = p.popUint32();
            topCid = p.popUint32();
            subCid = p.popUint32();
            this.name = p.popString();
            this.logoUrl = p.popString();
            ProtoMapReader.popStringMap(p, extendInfo);
        }

        @Override
        public String toString() {
            return "TransLianMaiAnchorInfo : status=" + status + ", uid=" + uid + ", topCid=" + topCid +
                    ", subCid=" + subCid + ", name=" + name + ", logoUrl=" + logoUrl + ", ";
        }
    }

    /**
     * Outbound form of INVITE_LIST_REQ, a paged query. The body is a one-byte type, pageIndex,
     * pageSize, terminalType, extendInfo.
     */
    public static class LianMaiInviteListReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.INVITE_LIST_REQ;

        /**
         * type, pageIndex and pageSize have no defaults, unlike terminalType, so the caller sets
         * them before encode.
         */
        public Uint8 type;
        public Uint32 pageIndex;
        public Uint32 pageSize;
        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint8(type);
            writer.pushUint32(pageIndex);
            writer.pushUint32(pageSize);
            writer.pushUint32(terminalType);
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiInviteListReq{" +
                    "type=" + type +
                    ", pageIndex=" + pageIndex +
                    ", pageSize=" + pageSize +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Decoded form of INVITE_LIST_RSP. The layout is a one-byte type, result, pageIndex, totalNum,
     * a collection of LianMaiAnchorInfo records, then extendInfo.
     */
    public static class LianMaiInviteListRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.INVITE_LIST_RSP;

        public Uint8 type;
        public Uint32 result;
        public Uint32 pageIndex;
        //列表的总数量
        public Uint32 totalNum;
        /**
         * Filled in place by decode. totalNum is read as a separate field and is not derived from
         * this list, so nothing here checks that list.size() agrees with it.
         */
        public Vector<LianMaiAnchorInfo> list = new Vector<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            ProtoReader reader = new ProtoReader(p.getData());
            type = reader.popUint8();
            result = reader.popUint32();
            pageIndex = reader.popUint32();
            totalNum = reader.popUint32();
            // The elements are LianMaiAnchorInfo records, so each one's byte layout is the one
            // that class defines. The message-level extendInfo is read only after the last record.
            ProtoMapReader.popMarshallableCollection(reader, list, LianMaiAnchorInfo.class);
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiInviteListRsp{" +
                    ", result='" + result +
                    ", type=" + type +
                    ", totalNum='" + totalNum +
                    ", pageIndex=" + pageIndex +
                    ", list=" + list +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Outbound form of SESSION_HEART_BEAT_REQ. The body is sessionId, terminalType, extendInfo.
     */
    public static class LianMaiSessionHeartBeatReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.SESSION_HEART_BEAT_REQ;

        //要保活的连麦的sessionId
        public String sessionId;
        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushString(sessionId);
            writer.pushUint32(terminalType);
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatReq{" +
                    "sessionId=" + sessionId +
                    "terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Decoded form of SESSION_STATE_RSP. The layout is result, state, sessionId, extendInfo;
     * sessionId stays null until decode fills it.
     */
    public static class LianMaiSessionStateRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.SESSION_STATE_RSP;

        public Uint32 result;
        public Uint32 state;
        public String sessionId;
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            state = reader.popUint32();
            sessionId = reader.popString();
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatRsp{" +
                    ", result='" + result +
                    ", state='" + state +
                    ", sessionId=" + sessionId +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Outbound form of HEART_BEAT_REQ, the smallest request. With both defaults left in place, the
     * body is the Uint32 value 4 followed by an empty map.
     */
    public static class LianMaiHeartBeatReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.HEART_BEAT_REQ;

        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(terminalType);
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatReq{" +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Decoded form of SWITCH_MAP_RSP. It has the same byte layout as LianMaiInviteSetSwitchRsp:
     * result, a Uint8-to-Uint32 map, then extendInfo.
     */
    public static class LianMaiSwitchMapRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.SWITCH_MAP_RSP;

        public Uint32 result;
        public Map<Uint8, Uint32> switchMap = new HashMap<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            ProtoMapReader.popUint8Uint32Map(reader, switchMap);
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatRsp{" +
                    ", result='" + result +
                    ", switchMap=" + switchMap +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Outbound form of EXT_HEART_BEAT_REQ. It matches LianMaiHeartBeatReq with an operation Uint32
     * placed first; operation has no default, so it must be set before encode.
     */
    public static class LianMaiExtHeartBeatReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.EXT_HEART_BEAT_REQ;

        public Uint32 operation;
        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(operation);
            writer.pushUint32(terminalType);
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatReq{" +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * Decoded form of ANCHOR_HEART_BEAT_RSP. The layout is result, a one-byte searchResultCode,
     * one embedded LianMaiAnchorInfo record, then extendInfo.
     */
    public static class LianMaiAnchorHeartBeatRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.ANCHOR_HEART_BEAT_RSP;

        public Uint32 result;
        public Uint8 searchResultCode;
        /**
         * Created up front because decode unmarshalls into this existing instance and never
         * creates one. If the field is set to null, decode throws a NullPointerException.
         */
        public LianMaiAnchorInfo anchorInfo = new LianMaiAnchorInfo();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            searchResultCode = reader.popUint8();
            // The record consumes its own fields, including its own extendInfo, which leaves the
            // reader at this message's extendInfo. The two maps are separate objects.
            anchorInfo.unmarshall(reader);
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiHeartBeatRsp{" +
                    ", result='" + result +
                    ", searchResultCode=" + searchResultCode +
                    ", anchorInfo=" + anchorInfo +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Outbound form of AUTH_REQ. Its body has the same layout as LianMaiHeartBeatReq, terminalType
     * then extendInfo, and only the command id tells them apart.
     */
    public static class LianMaiAuthReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.AUTH_REQ;

        public Uint32 terminalType = new Uint32(4);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
            ProtoWriter writer = new ProtoWriter();
            writer.pushUint32(terminalType);
            if (extendInfo != null) {
                ProtoMapWriter.pushStringMap(writer, extendInfo);
            }
            byte[] buf = writer.toBytes();
            p.setData(buf);
        }

        @Override
        public void decode(ProtoPacket p) {
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiAuthReq{" +
                    ", terminalType=" + terminalType +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }

    /**
     * Decoded form of AUTH_RSP. The layout is result, a one-byte authResultCode, then extendInfo.
     */
    public static class LianMaiAuthRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        public static final Uint32 SERVICE_ID = LianMaiServiceIds.TRANS_CHANNEL_LIANMAI;
        public static final Uint32 COMMAND_ID = LianMaiCommandIds.AUTH_RSP;

        public Uint32 result;

        public Uint8 authResultCode;

        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket p) {
        }

        @Override
        public void decode(ProtoPacket p) {
            // The one-byte authResultCode sits between the two wider fields, so reading it as a
            // Uint32 instead would shift the map read by three bytes.
            ProtoReader reader = new ProtoReader(p.getData());
            result = reader.popUint32();
            authResultCode = reader.popUint8();
            ProtoMapReader.popStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "TransChannelLianMaiAuthRsp{" +
                    ", result='" + result +
                    ", authResultCode=" + authResultCode +
                    ", extendInfo=" + extendInfo +
                    "}";
        }
    }
}

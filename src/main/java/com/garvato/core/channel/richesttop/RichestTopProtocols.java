/*
 * Defines the wire messages for room rank and gift-list traffic. Each is a nested class
 * implementing IEntProtocol that reports a service id and a command id taken from the ServiceIds
 * and RankCmdIds constant holders. GiftListReq, RankQueryReq and RankRequest build a packet in
 * encode: they write Uint32 values and a string map into a ProtoWriter and store the resulting
 * buffer in the packet. The response and push types do the reverse in decode, and RankNotify does
 * both. Fields are read positionally, so each decode must consume values in exactly the order the
 * sender wrote them.
 */
package com.garvato.core.channel.richesttop;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RichestTopProtocols {
    public static final String KEY_DIAMONDS = "diamons";
    public static final String KEY_GIFT_ICON = "gifticon";
    public static final String KEY_GIFT_ID = "giftId";
    public static final String KEY_GIFT_NAME = "giftName";
    public static final String KEY_GIFT_NUM = "giftNum";
    public static final String KEY_ICON = "icon";
    public static final String KEY_IDENTITY = "identity";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_NICK = "nick";
    public static final String KEY_RANK = "rank";
    public static final String KEY_TIME = "time";
    public static final String KEY_UID = "uid";

    /**
     * Decode-only message: topCid, subCid, uid and isFirst as four Uint32 values, then a list of
     * string maps, then the extendInfo map.
     */
    public static class GiftListChange implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.GIFT_LIST_CHANGE_URI;
        /**
         * decode hands this existing map to ProtoMapReader instead of assigning a new one, so
         * whatever map the field holds when decode runs is the one that receives the entries.
         */
        public Map<String, String> extendInfo = new HashMap();
        public List<Map<String, String>> giftList = new ArrayList();
        public Uint32 isFirst = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        /**
         * Returns the shared static id, so every instance of the type reports the same service
         * regardless of its field values.
         */
        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        /**
         * No body, so the packet keeps whatever buffer it already had and none of the fields below
         * are written.
         */
        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // The reader wraps the packet's buffer and each read advances through it, so the
            // statement order below is the field order on the wire.
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            this.isFirst = protoReader.readUint32();
            // The gift list precedes extendInfo; swapping these two calls would make the reader
            // treat the map's bytes as a list.
            ProtoMapReader.readStringMapList(protoReader, this.giftList);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_GiftList_Change{topCid=" + this.topCid + ", subCid=" + this.subCid + ", uid=" + this.uid + ", isFirst=" + this.isFirst + ", giftlist=" + this.giftList + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Encode-only request carrying topCid, subCid, uid and extendInfo, the same byte layout that
     * RankQueryReq, RankRequest and RankNotify write; only the ids differ.
     */
    public static class GiftListReq implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.GIFT_LIST_REQUEST_URI;
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        /**
         * Unset fields are still sent as 0, since each starts as new Uint32(0).
         */
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
            // A fresh writer on each call means encoding the same instance twice produces two
            // separate buffers rather than one growing buffer.
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(this.topCid);
            protoWriter.writeUint32(this.subCid);
            protoWriter.writeUint32(this.uid);
            // writeStringMap is called even when extendInfo is empty, so the map's slot follows
            // the three ids on every request.
            ProtoMapWriter.writeStringMap(protoWriter, this.extendInfo);
            // The packet receives bytes only at this point; a packet that was never passed to
            // encode carries none of these fields.
            protoPacket.setBuffer(protoWriter.toBuffer());
        }

        /**
         * No body: decoding into this type leaves every field at its default.
         */
        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decoded reply under command 5. It reads the same three ids as GiftListReq, then result and
     * onAir, then the gift list and extendInfo.
     */
    public static class GiftListRes implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.GIFT_LIST_RESULT_URI;
        public Uint32 onAir = new Uint32(0);
        public Uint32 result = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap();
        public List<Map<String, String>> giftList = new ArrayList();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // Each decode builds its own reader over the packet buffer, so no read position is
            // shared between calls or instances.
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            // result and onAir are taken as raw Uint32 values; this class attaches no meaning to
            // particular numbers and leaves interpreting them to callers.
            this.result = protoReader.readUint32();
            this.onAir = protoReader.readUint32();
            ProtoMapReader.readStringMapList(protoReader, this.giftList);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_GiftList_Res{topCid=" + this.topCid + ", subCid=" + this.subCid + ", uid=" + this.uid + ", result=" + this.result + ", onair=" + this.onAir + ", giftlist=" + this.giftList + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Command ids are unique only within a service: 7 and 8 each appear twice. The classes using
     * them pick different ServiceIds: GiftListChange (7) and RankChange (8) use the living-room
     * service, while RankQueryRes (7) and RankChangePush (8) use the rank service. The pair of
     * service id and command id is what identifies a message.
     */
    public static class RankCmdIds {
        public static final Uint32 GIFT_LIST_CHANGE_URI = new Uint32(7);
        public static final Uint32 GIFT_LIST_REQUEST_URI = new Uint32(4);
        public static final Uint32 GIFT_LIST_RESULT_URI = new Uint32(5);
        public static final Uint32 RANK_CHANGE_PUSH_URI = new Uint32(8);
        public static final Uint32 RANK_CHANGE_URI = new Uint32(8);
        public static final Uint32 RANK_NOTIFY_URI = new Uint32(3);
        public static final Uint32 RANK_QUERY_REQUEST_URI = new Uint32(6);
        public static final Uint32 RANK_QUERY_RESULT_URI = new Uint32(7);
        public static final Uint32 RANK_REQUEST_URI = new Uint32(9);
        public static final Uint32 RANK_RESULT_URI = new Uint32(10);
    }

    /**
     * Decode-only push with just the channel pair, a contribution list and extendInfo. Unlike the
     * Res types it reads no uid, result or onAir, so the third value it consumes belongs to the
     * list.
     */
    public static class RankChange implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_CHANGE_URI;
        public List<Map<String, String>> contribution = new ArrayList();
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            // The contribution list must come straight after subCid; this is the layout difference
            // that separates this type from RankQueryRes and RankResultRes.
            ProtoMapReader.readStringMapList(protoReader, this.contribution);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_Rank_Change{topCid=" + this.topCid + ", subCid=" + this.subCid + ", contribution=" + this.contribution + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Same decode layout as RankChange and the same command number 8, but under the rank service
     * (4006) instead of the living-room service (3114).
     */
    public static class RankChangePush implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.RANK_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_CHANGE_PUSH_URI;
        public List<Map<String, String>> contribution = new ArrayList();
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            // Reads in the same order as RankChange, so one payload layout serves both service
            // ids.
            ProtoMapReader.readStringMapList(protoReader, this.contribution);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_Rank_Change{topCid=" + this.topCid + ", subCid=" + this.subCid + ", contribution=" + this.contribution + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * The only type here whose encode and decode both have bodies. Both use one layout of three
     * ids followed by extendInfo, and decode reads in the same order that encode writes.
     */
    public static class RankNotify implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_NOTIFY_URI;
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
            // Writes topCid, subCid and uid in the order decode below reads them back; changing
            // one side alone would misalign the other.
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(this.topCid);
            protoWriter.writeUint32(this.subCid);
            protoWriter.writeUint32(this.uid);
            ProtoMapWriter.writeStringMap(protoWriter, this.extendInfo);
            protoPacket.setBuffer(protoWriter.toBuffer());
        }

        public void decode(ProtoPacket protoPacket) {
            // Reads no list, only the three ids and the map, so this type carries no gift or
            // contribution entries.
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_Rank_Notify{topCid=" + this.topCid + ", subCid=" + this.subCid + ", uid=" + this.uid + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Request under the rank service with command 6, using the same byte layout as GiftListReq;
     * only the service and command ids differ.
     */
    public static class RankQueryReq implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.RANK_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_QUERY_REQUEST_URI;
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(this.topCid);
            protoWriter.writeUint32(this.subCid);
            protoWriter.writeUint32(this.uid);
            ProtoMapWriter.writeStringMap(protoWriter, this.extendInfo);
            protoPacket.setBuffer(protoWriter.toBuffer());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decoded reply with the GiftListRes layout (three ids, result, onAir, list, extendInfo),
     * where the list is stored as contribution rather than giftList.
     */
    public static class RankQueryRes implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.RANK_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_QUERY_RESULT_URI;
        public List<Map<String, String>> contribution = new ArrayList();
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 onAir = new Uint32(0);
        public Uint32 result = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // The order is topCid, subCid, uid, result, onAir, then the two map reads; the sender
            // must produce exactly this sequence.
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            this.result = protoReader.readUint32();
            this.onAir = protoReader.readUint32();
            ProtoMapReader.readStringMapList(protoReader, this.contribution);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_Rank_Res{topCid=" + this.topCid + ", subCid=" + this.subCid + ", uid=" + this.uid + ", result=" + this.result + ", onair=" + this.onAir + ", contribution=" + this.contribution + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Living-room counterpart of RankQueryReq: encode is identical, but it is sent as command 9
     * under service 3114 instead of command 6 under 4006.
     */
    public static class RankRequest implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_REQUEST_URI;
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeUint32(this.topCid);
            protoWriter.writeUint32(this.subCid);
            protoWriter.writeUint32(this.uid);
            ProtoMapWriter.writeStringMap(protoWriter, this.extendInfo);
            protoPacket.setBuffer(protoWriter.toBuffer());
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Reads exactly the RankQueryRes layout. Only the ids route a packet to one class or the
     * other: 3114 with command 10 here, against 4006 with command 7 there.
     */
    public static class RankResultRes implements IEntProtocol {
        public static final Uint32 SID = ServiceIds.LIVING_ROOM_SERVICE_ID;
        public static final Uint32 URI = RankCmdIds.RANK_RESULT_URI;
        public List<Map<String, String>> contribution = new ArrayList();
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 onAir = new Uint32(0);
        public Uint32 result = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 topCid = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return SID;
        }

        @Override
        public Uint32 getCommandId() {
            return URI;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            // Every field is reassigned from the buffer, except the two collections, which are
            // filled in place by ProtoMapReader.
            ProtoReader protoReader = new ProtoReader(protoPacket.getBuffer());
            this.topCid = protoReader.readUint32();
            this.subCid = protoReader.readUint32();
            this.uid = protoReader.readUint32();
            this.result = protoReader.readUint32();
            this.onAir = protoReader.readUint32();
            ProtoMapReader.readStringMapList(protoReader, this.contribution);
            ProtoMapReader.readStringMap(protoReader, this.extendInfo);
        }

        @Override
        public String toString() {
            return "PMobile_LivingRoom_Rank_Res{topCid=" + this.topCid + ", subCid=" + this.subCid + ", uid=" + this.uid + ", result=" + this.result + ", onair=" + this.onAir + ", contribution=" + this.contribution + ", extendInfo=" + this.extendInfo + '}';
        }
    }

    /**
     * Service numbers that, combined with a RankCmdIds value, identify each message; every nested
     * message class takes its SID from one of these two.
     */
    public static final class ServiceIds {
        public static final Uint32 LIVING_ROOM_SERVICE_ID = new Uint32(3114);
        public static final Uint32 RANK_SERVICE_ID = new Uint32(4006);
    }

    public static void registerAll() {
        ProtosMapper.register(new Class[0]);
    }
}

/*
 * Defines the binary messages the client exchanges with three server services, for week star
 * ranking, treasure and activity start, and hands them to ProtosMapper through registerProtocols.
 * Each nested message class reports a service id from ServiceTypes and a command id from
 * ProtoTypes. Outgoing requests are filled by the caller, and their encode writes the fields into
 * the packet body. Replies and notifications start with default fields, and their decode reads the
 * body back into those public fields. Readers and writers walk the body strictly in sequence, so
 * the statement order inside each encode or decode is the wire layout.
 */
package com.yy.mobile.ui.weekstar.core;

import com.yy.mobile.util.DontProguardClass;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A pure container: it holds the id tables and the message classes as static nested types, and has
 * no instance state of its own.
 */
public class WeekStarProtocol {

    /**
     * Passes the message classes to ProtosMapper in a single array. DanGradeInfo is not in the
     * list; it only appears as list elements inside the TreasureResultUC body. A new message class
     * that ProtosMapper should know about has to be added to this array.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                MobileWeekStarRankReq.class,
                MobileWeekStarRankRsp.class,
                MobileWeekStarRankNotify.class,
                MobItemReq.class,
                MobGetWeeklyGiftReq.class,
                MobGetWeeklyGiftRsp.class,
                DanGradeTreasureNotify.class,
                WeekStarBrocastNotify.class,
                TreasureResultUC.class,
                GrabTreasureMobReq.class,
                GrabTreasureMobRsp.class,
                MobStartActReq.class,
                MobStartActRsp.class
        });
    }

    /**
     * Service ids returned by each message's getServiceId: 8817 for the week star messages, 2301
     * for the treasure ones and 8820 for activity start.
     */
    public static final class ServiceTypes {
        public static final Uint32 SERVICE_WEEK_STAR = new Uint32(8817);
        public static final Uint32 SERVICE_TREASURE = new Uint32(2301);
        public static final Uint32 SERVICE_START_ACT = new Uint32(8820);
    }

    /**
     * Command ids within a service. Some values repeat across services: SUB_RANK_REQ and
     * SUB_START_REQ are both 1, and SUB_RANK_RSP and SUB_START_RSP are both 2. A command id
     * therefore only singles out a message together with its service id.
     */
    public static class ProtoTypes {
        public static final Uint32 SUB_RANK_REQ = new Uint32(1);
        public static final Uint32 SUB_RANK_RSP = new Uint32(2);
        public static final Uint32 SUB_RANK_NOTIFY = new Uint32(3);
        public static final Uint32 SUB_GIFT_ITEM_REQ = new Uint32(4);
        public static final Uint32 SUB_WEEKLY_GIFT_REQ = new Uint32(5);
        public static final Uint32 SUB_WEEKLY_GIFT_RSP = new Uint32(6);


        /**
         * Both are used with SERVICE_TREASURE, by the two treasure notification classes.
         */
        public static final Uint32 SUB_DAN_TREASURE_NOTIFY = new Uint32(8086);
        public static final Uint32 SUB_BROADCAST_NOTIFY = new Uint32(8087);

        /**
         * Also under SERVICE_TREASURE: 31 and 32 pair a grab request with its reply, and 33
         * belongs to TreasureResultUC; the declaration order here does not follow the numeric
         * order.
         */
        public static final Uint32 SUB_TREASURE_RESULT = new Uint32(33);
        public static final Uint32 SUB_GRAB_REQ = new Uint32(31);
        public static final Uint32 SUB_GRAB_RSP = new Uint32(32);

        /**
         * Paired with SERVICE_START_ACT, so they stay distinct from the equal values under
         * SERVICE_WEEK_STAR.
         */
        public static final Uint32 SUB_START_REQ = new Uint32(1);
        public static final Uint32 SUB_START_RSP = new Uint32(2);
    }

    /**
     * Outgoing rank query. The caller sets anchorId, cid and optionally extendInfo, and encode
     * serializes them.
     */
    public static class MobileWeekStarRankReq implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            // getServiceId returns REQUEST_TYPE, which holds the service id, and getCommandId
            // returns RESPONSE_TYPE, which holds the command id; every message class in this file
            // follows this same pattern.
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        public Uint32 anchorId = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
            // Body layout: anchorId and cid as uint32 values, then the string map. Swapping any
            // two of these writes changes the bytes the server receives.
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(anchorId);
            w.writeUint32(cid);
            ProtoMapWriter.writeStringMap(w, extendInfo);
            // The packet is only touched here, after all fields are written, so a partly built
            // body never reaches it.
            packet.setBody(w.toBytes());
        }

        /**
         * Empty: nothing is read into a request, so calling it leaves every field unchanged.
         */
        @Override
        public void decode(ProtoPacket packet) {

        }

        /**
         * These static finals are set when the class is initialized, so they hold their values
         * before any getter runs, even though they are declared below the getters.
         */
        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_RANK_REQ;

    }

    /**
     * Reply to MobileWeekStarRankReq under the same service with command 2. It carries a result
     * code, the anchor and channel ids, and two string maps.
     */
    public static class MobileWeekStarRankRsp implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        /**
         * Empty: a reply is only decoded, so encode leaves the packet's body as it was.
         */
        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            result = r.readUint32();
            req_anchor_id = r.readUint32();
            req_cid = r.readUint32();
            // readStringMap returns nothing and fills the map it is given, so the decoded entries
            // land in the HashMap this field was initialized with.
            ProtoMapReader.readStringMap(r, top_gift_map);
            ProtoMapReader.readStringMap(r, extend_info);
        }

        public Uint32 result = new Uint32(0);
        public Uint32 req_anchor_id = new Uint32(0);
        public Uint32 req_cid = new Uint32(0);
        public Map<String, String> top_gift_map = new HashMap<>();
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_RANK_RSP;


        @Override
        public String toString() {
            return "PMobileWeekStarRankRsp{" +
                    "result=" + result +
                    ", req_anchor_id=" + req_anchor_id +
                    ", req_cid=" + req_cid +
                    ", top_gift_map=" + top_gift_map +
                    ", extend_info=" + extend_info +
                    '}';
        }

    }


    /**
     * Pushed rank update. It has the same two maps as the reply but no result code, and it reads
     * cid before anchor_id, which is the reverse of the order the request writes them.
     */
    public static class MobileWeekStarRankNotify implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            cid = r.readUint32();
            anchor_id = r.readUint32();
            ProtoMapReader.readStringMap(r, top_gift_map);
            ProtoMapReader.readStringMap(r, extend_info);
        }

        public Uint32 cid = new Uint32(0);
        public Uint32 anchor_id = new Uint32(0);
        public Map<String, String> top_gift_map = new HashMap<>();
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_RANK_NOTIFY;


        @Override
        public String toString() {
            return "PMobileWeekStarRankNotify{" +
                    "cid=" + cid +
                    ", anchor_id=" + anchor_id +
                    ", top_gift_map=" + top_gift_map +
                    ", extend_info=" + extend_info +
                    '}';
        }

    }

    /**
     * Outgoing item request: three uint32 values in the order itemId, itemCount and itemType,
     * followed by extendInfo.
     */
    public static class MobItemReq implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(itemId);
            w.writeUint32(itemCount);
            w.writeUint32(itemType);
            ProtoMapWriter.writeStringMap(w, extendInfo);
            packet.setBody(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        public Uint32 itemId = new Uint32(0);
        public Uint32 itemCount = new Uint32(0);
        public Uint32 itemType = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_GIFT_ITEM_REQ;

    }

    /**
     * Weekly gift query whose body holds nothing but the extraInfo map.
     */
    public static class MobGetWeeklyGiftReq implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            ProtoMapWriter.writeStringMap(w, extraInfo);
            packet.setBody(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        public Map<String, String> extraInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_WEEKLY_GIFT_REQ;

    }

    /**
     * Reply to MobGetWeeklyGiftReq: a result code, then a list of string maps, then extraInfo.
     */
    public static class MobGetWeeklyGiftRsp implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            result = r.readUint32();
            // giftList is a Vector, while GrabTreasureMobRsp passes an ArrayList to the same
            // readStringMapList, so the reader accepts either list type.
            ProtoMapReader.readStringMapList(r, giftList);
            ProtoMapReader.readStringMap(r, extraInfo);
        }

        public Uint32 result = new Uint32(0);
        public Vector<Map<String, String>> giftList = new Vector<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_WEEK_STAR;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_WEEKLY_GIFT_RSP;


        @Override
        public String toString() {
            return "PMobGetWeeklyGiftRsp{" +
                    "result=" + result +
                    ", giftList=" + giftList +
                    ", extraInfo=" + extraInfo +
                    '}';
        }

    }

    /**
     * Treasure-service push. Its uint32 and string reads are interleaved, so reading one field
     * with the wrong type would shift every field after it.
     */
    public static class DanGradeTreasureNotify implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            anchor_id = r.readUint32();
            // The nickname sits between anchor_id and top_cid on the wire, which is the same
            // position WeekStarBrocastNotify reads it from.
            anchor_nick = r.readString();
            top_cid = r.readUint32();
            sub_cid = r.readUint32();
            treasure_id = r.readString();
            dan_grade = r.readUint32();
            energy = r.readUint32();
            ProtoMapReader.readStringMap(r, extend_info);
        }

        public Uint32 anchor_id = new Uint32(0);
        public String anchor_nick = "";
        public Uint32 top_cid = new Uint32(0);
        public Uint32 sub_cid = new Uint32(0);
        public String treasure_id = "";
        public Uint32 dan_grade = new Uint32(0);
        public Uint32 energy = new Uint32(0);
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_TREASURE;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_DAN_TREASURE_NOTIFY;


        @Override
        public String toString() {
            return "PDanGradeTreasureNotify{" +
                    "anchor_id=" + anchor_id +
                    ", anchor_nick='" + anchor_nick + '\'' +
                    ", top_cid=" + top_cid +
                    ", sub_cid=" + sub_cid +
                    ", treasure_id='" + treasure_id + '\'' +
                    ", dan_grade=" + dan_grade +
                    ", energy=" + energy +
                    ", extend_info=" + extend_info +
                    '}';
        }

    }

    /**
     * Broadcast push. It starts with the same anchor_id, anchor_nick, top_cid and sub_cid sequence
     * as DanGradeTreasureNotify, then reads short_cid, gift_id, two strings and the map.
     */
    public static class WeekStarBrocastNotify implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            anchor_id = r.readUint32();
            anchor_nick = r.readString();
            top_cid = r.readUint32();
            sub_cid = r.readUint32();
            short_cid = r.readUint32();
            gift_id = r.readUint32();
            icon_url = r.readString();
            text_info = r.readString();
            ProtoMapReader.readStringMap(r, extend_info);
        }

        public Uint32 anchor_id = new Uint32(0);
        public String anchor_nick = "";
        public Uint32 top_cid = new Uint32(0);
        public Uint32 sub_cid = new Uint32(0);
        public Uint32 short_cid = new Uint32(0);
        public Uint32 gift_id = new Uint32(0);
        public String icon_url = "";
        public String text_info = "";
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_TREASURE;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_BROADCAST_NOTIFY;


        @Override
        public String toString() {
            return "PWeekStarBrocastNotify{" +
                    "anchor_id=" + anchor_id +
                    ", anchor_nick='" + anchor_nick + '\'' +
                    ", top_cid=" + top_cid +
                    ", sub_cid=" + sub_cid +
                    ", short_cid=" + short_cid +
                    ", gift_id=" + gift_id +
                    ", icon_url='" + icon_url + '\'' +
                    ", text_info='" + text_info + '\'' +
                    ", extend_info=" + extend_info +
                    '}';
        }

    }


    /**
     * Element type for TreasureResultUC.info_vec. It implements Marshallable so that
     * readMarshallableList can read a list of them when given the class.
     */
    @DontProguardClass
    public static class DanGradeInfo implements Marshallable {
        /**
         * kLevel is neither written by marshall nor read by unmarshall; it stays 0 after decoding
         * unless code sets it, and only toString shows it.
         */
        public int kLevel = 0;
        public Uint32 level = new Uint32(0);
        public Uint32 energValue = new Uint32(0);
        public String name = "";
        public String icon_url = "";
        public String bigicon_url = "";
        public Map<String, String> extend = new HashMap<String, String>();

        /**
         * marshall and unmarshall walk the same six fields in the same order, so a freshly created
         * instance unmarshalled from marshall's output gets back the same level, energValue, name,
         * icon URLs and extend entries.
         */
        @Override
        public void marshall(ProtoWriter w) {
            w.writeUint32(level);
            w.writeUint32(energValue);
            w.writeString(name);
            w.writeString(icon_url);
            w.writeString(bigicon_url);
            ProtoMapWriter.writeStringMap(w, extend);

        }

        @Override
        public void unmarshall(ProtoReader r) {
            level = r.readUint32();
            energValue = r.readUint32();
            name = r.readString();
            icon_url = r.readString();
            bigicon_url = r.readString();
            ProtoMapReader.readStringMap(r, extend);
        }

        /**
         * Both icon URLs are left out of this text.
         */
        @Override
        public String toString() {
            return "DanGradeInfo{" +
                    "kLevel=" + kLevel +
                    ", level=" + level +
                    ", energValue=" + energValue +
                    ", name='" + name + '\'' +
                    ", extend=" + extend +
                    '}';
        }
    }

    /**
     * Treasure result push. Its body holds a string id, a uint32 band, a list of DanGradeInfo, a
     * uint32-keyed map of string maps, the grab user table and a trailing string map.
     */
    public static class TreasureResultUC implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            treasureId = r.readString();
            band = r.readUint32();
            // DanGradeInfo.class tells readMarshallableList which Marshallable type to build for
            // the elements it places in info_vec.
            ProtoMapReader.readMarshallableList(r, info_vec, DanGradeInfo.class);
            // treasureInfo has no access modifier, so only code in this package can read it,
            // though toString still prints it.
            ProtoMapReader.readMapOfStringMaps(r, treasureInfo);
            // No ProtoMapReader helper covers this section, so readGrabUserList parses it by hand;
            // the call has to stay between the treasureInfo and extraInfo reads.
            readGrabUserList(r);
            ProtoMapReader.readStringMap(r, extraInfo);
        }

        /**
         * Reads a uint32 entry count, then, for each entry, a uint32 key followed by a list of
         * string maps. Example: count 2, key 5 with two maps and key 7 with one map gives {5=[m1,
         * m2], 7=[m3]}. A count of 0 reads nothing more. A repeated key replaces the list stored
         * earlier, because HashMap.put overwrites.
         */
        private void readGrabUserList(ProtoReader r) {
            final Uint32 count = r.readUint32();
            for (int i = 0; i < count.intValue(); i++) {
                final Uint32 key = r.readUint32();
                // A fresh list per key, so no two keys share a list.
                final ArrayList<Map<String, String>> value = new ArrayList<>();
                ProtoMapReader.readStringMapList(r, value);
                grabUserList.put(key, value);
            }
        }

        public String treasureId = "";
        public Uint32 band = new Uint32(0);
        public Vector<DanGradeInfo> info_vec = new Vector<DanGradeInfo>();
        Map<Uint32, Map<String, String>> treasureInfo = new HashMap<>();
        public Map<Uint32, List<Map<String, String>>> grabUserList = new HashMap<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_TREASURE;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_TREASURE_RESULT;
        /**
         * Not part of the body: decode never sets it, and toString reports it.
         */
        public String protocolName = "";


        @Override
        public String toString() {
            return "PTreasureResultUC{" +
                    "treasureID='" + treasureId + '\'' +
                    ", band=" + band +
                    ", info_vec=" + info_vec +
                    ", treasureInfo=" + treasureInfo +
                    ", grabUserList=" + grabUserList +
                    ", extraInfo=" + extraInfo +
                    ", protcolName='" + protocolName + '\'' +
                    '}';
        }
    }


    /**
     * Grab request: the treasure id string, then extendInfo.
     */
    public static class GrabTreasureMobReq implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        /**
         * The string is written before the map, in the same order the treasure replies read
         * treasureId first.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeString(treasureId);
            ProtoMapWriter.writeStringMap(w, extendInfo);
            packet.setBody(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        public String treasureId = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_TREASURE;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_GRAB_REQ;

        @Override
        public String toString() {
            return "PGrabTreasureMobReq{" +
                    "treasureID='" + treasureId + '\'' +
                    ", extend_info=" + extendInfo +
                    '}';
        }
    }

    /**
     * Grab reply. It reads the treasure id, then four uint32 values in the order result, money,
     * band and bandMoney, then a list of maps and the extra map.
     */
    public static class GrabTreasureMobRsp implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            treasureId = r.readString();
            result = r.readUint32();
            money = r.readUint32();
            band = r.readUint32();
            bandMoney = r.readUint32();
            // This list is flat: unlike TreasureResultUC.grabUserList, it has no uint32 keys.
            ProtoMapReader.readStringMapList(r, grabUserList);
            ProtoMapReader.readStringMap(r, extraInfo);
        }

        public String treasureId = "";
        public Uint32 result = new Uint32(0);
        public Uint32 money = new Uint32(0);
        public Uint32 band = new Uint32(0);
        public Uint32 bandMoney = new Uint32(0);
        public List<Map<String, String>> grabUserList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_TREASURE;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_GRAB_RSP;
        /**
         * Like the field in TreasureResultUC, it is never set by decode and only appears in
         * toString.
         */
        public String protocolName = "";

        @Override
        public String toString() {
            return "PGrabTreasureMobRsp{" +
                    "treasureID='" + treasureId + '\'' +
                    ", result=" + result +
                    ", money=" + money +
                    ", band=" + band +
                    ", bandMoney=" + bandMoney +
                    ", grabUserList=" + grabUserList +
                    ", extraInfo=" + extraInfo +
                    ", protcolName='" + protocolName + '\'' +
                    '}';
        }
    }

    /**
     * Activity start request: four uint32 ids written as uid, anchor_id, top_cid and sub_cid, then
     * the map.
     */
    public static class MobStartActReq implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        /**
         * MobStartActRsp reads these four ids in this same order after its own three leading
         * values, so a change here goes with a change there.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(uid);
            w.writeUint32(anchor_id);
            w.writeUint32(top_cid);
            w.writeUint32(sub_cid);
            ProtoMapWriter.writeStringMap(w, extend_info);
            packet.setBody(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {

        }

        public Uint32 uid = new Uint32(0);
        public Uint32 anchor_id = new Uint32(0);
        public Uint32 top_cid = new Uint32(0);
        public Uint32 sub_cid = new Uint32(0);
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_START_ACT;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_START_REQ;


        @Override
        public String toString() {
            return "PMobStartActReq{" +
                    "uid=" + uid +
                    ", anchorid=" + anchor_id +
                    ", topCid=" + top_cid +
                    ", subCid=" + sub_cid +
                    ", extendInfo=" + extend_info +
                    '}';
        }

    }

    /**
     * Reply to MobStartActReq. It carries result, actId and startTime, then uid, anchor_id,
     * top_cid and sub_cid in the order the request writes them, then the map.
     */
    public static class MobStartActRsp implements IEntProtocol {

        @Override
        public Uint32 getServiceId() {
            return REQUEST_TYPE;
        }

        @Override
        public Uint32 getCommandId() {
            return RESPONSE_TYPE;
        }

        @Override
        public void encode(ProtoPacket packet) {

        }

        /**
         * Seven uint32 reads precede the map, so the map starts only after seven uint32 values
         * have been consumed.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getBody());
            result = r.readUint32();
            actId = r.readUint32();
            startTime = r.readUint32();
            uid = r.readUint32();
            anchor_id = r.readUint32();
            top_cid = r.readUint32();
            sub_cid = r.readUint32();
            ProtoMapReader.readStringMap(r, extend_info);
        }

        public Uint32 result = new Uint32(0);
        public Uint32 actId = new Uint32(0);
        public Uint32 startTime = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 anchor_id = new Uint32(0);
        public Uint32 top_cid = new Uint32(0);
        public Uint32 sub_cid = new Uint32(0);
        public Map<String, String> extend_info = new HashMap<>();

        public static final Uint32 REQUEST_TYPE = ServiceTypes.SERVICE_START_ACT;
        public static final Uint32 RESPONSE_TYPE = ProtoTypes.SUB_START_RSP;


        @Override
        public String toString() {
            return "PMobStartActRsp{" +
                    "result=" + result +
                    ", actId=" + actId +
                    ", startTime=" + startTime +
                    ", uid=" + uid +
                    ", anchorid=" + anchor_id +
                    ", topCid=" + top_cid +
                    ", subCid=" + sub_cid +
                    ", extendInfo=" + extend_info +
                    '}';
        }
    }
}

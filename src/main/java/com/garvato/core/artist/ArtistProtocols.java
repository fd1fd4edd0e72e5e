/*
 * Defines the binary request and response messages exchanged with three backend services: sign-in
 * records, fan intimacy ranking, and fan lists. Every message class carries a fixed service id and
 * command id, taken from the two id holders below, which together name its route. Requests are
 * encoded by writing their fields one after another with ProtoWriter into the packet. Responses
 * are decoded by reading the packet's bytes back in the same fixed order. Nested Marshallable
 * records are built by the map readers while a parent response decodes. registerProtocols hands
 * the top-level message classes to ProtosMapper.
 */
package com.garvato.core.artist;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.artist.IFanIntimacyRangeRsp;
import com.garvato.core.ent.artist.IMyFanIntimacyRankRsp;
import com.garvato.core.ent.artist.IPQueryUserFansListRsp;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.protos.IPCliSignin2Req;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only groups the nested message types and their id constants; nothing in it is instantiated or
 * holds state.
 */
public class ArtistProtocols {

    /**
     * Passes all sixteen message classes in this file to ProtosMapper. That covers every class
     * that reports a service id and command id. The three Marshallable record types are not in the
     * array; they are only created by the map readers inside a parent response's decode.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(new Class[]{
                SignRecordReq.class,
                SigninRsp.class,
                SigninReq.class,
                AnchorSignRecordRsp.class,
                ArtistSignDetailReq.class,
                ArtistSignDetailRsp.class,
                FanIntimacyRangeReq.class,
                FanIntimacyRangeRsp.class,
                MyFanIntimacyRankReq.class,
                MyFanIntimacyRankRsp.class,
                FanMapReq.class,
                FanMapRsp.class,
                UserSignRecordReq.class,
                UserFansListRsp.class,
                FansRankReq.class,
                FanRankRsp.class});
    }

    /**
     * Command ids only mean something together with a service id. The sign messages use 211 to
     * 218, the intimacy messages 5 to 8, and the fan messages 701 to 706. SigninRsp reports
     * SIGNIN_COMMAND_ID, while SigninReq reports SIGNIN2_COMMAND_ID, so the sign-in request and
     * response do not share a command id.
     */
    public static class ArtistCommandIds {
        public static final Uint32 SIGN_RECORD_COMMAND_ID = new Uint32(211);
        public static final Uint32 SIGNIN_COMMAND_ID = new Uint32(212);
        public static final Uint32 SIGNIN2_COMMAND_ID = new Uint32(213);
        public static final Uint32 SIGN_ANCHOR_COMMAND_ID = new Uint32(214);
        public static final Uint32 SIGN_DETAIL_COMMAND_ID = new Uint32(217);
        public static final Uint32 SIGN_DETAIL_RSP_COMMAND_ID = new Uint32(218);
        public static final Uint32 FAN_INTIMACY_RANGE_REQ_COMMAND_ID = new Uint32(5);
        public static final Uint32 FAN_INTIMACY_RANGE_RSP_COMMAND_ID = new Uint32(6);
        public static final Uint32 MY_FAN_INTIMACY_RANK_REQ_COMMAND_ID = new Uint32(7);
        public static final Uint32 MY_FAN_INTIMACY_RANK_RSP_COMMAND_ID = new Uint32(8);
        public static final Uint32 FAN_MAP_REQ_COMMAND_ID = new Uint32(701);
        public static final Uint32 FAN_MAP_RSP_COMMAND_ID = new Uint32(702);
        public static final Uint32 USER_SIGN_RECORD_REQ_COMMAND_ID = new Uint32(703);
        public static final Uint32 FANS_LIST_RSP_COMMAND_ID = new Uint32(704);
        public static final Uint32 FANS_RANK_REQ_COMMAND_ID = new Uint32(705);
        public static final Uint32 FAN_RANK_RSP_COMMAND_ID = new Uint32(706);
    }

    /**
     * Each message class copies one of these into its own SERVICE_ID. Sign messages use 1102,
     * intimacy messages 1101, and fan messages 3110. UserSignRecordReq also uses the fan service.
     */
    public static final class ArtistServiceIds {
        public static final Uint32 SIGN_SERVICE_ID = new Uint32(1102);
        public static final Uint32 INTIMACY_SERVICE_ID = new Uint32(1101);
        public static final Uint32 FANS_SERVICE_ID = new Uint32(3110);
    }

    /**
     * Paged sign summary for an anchor, together with per-key user records. It is populated by
     * decode.
     */
    public static class AnchorSignRecordRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGN_ANCHOR_COMMAND_ID;
        /**
         * STATUS_ACTIVE and STATUS_SIGNED both hold 1, and STATUS_NONE and STATUS_IDLE both hold
         * 0. A status compared against either name of a pair gives the same answer, so the pairs
         * cannot be told apart on the wire.
         */
        public static final Uint32 STATUS_NONE = new Uint32(0);
        public static final Uint32 STATUS_ACTIVE = new Uint32(1);
        public static final Uint32 STATUS_DONE = new Uint32(2);
        public static final Uint32 STATUS_SIGNED = new Uint32(1);
        public static final Uint32 STATUS_IDLE = new Uint32(0);
        /**
         * Every field starts as zero or empty. Fields the packet never touches therefore read as
         * zero instead of null.
         */
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Uint32 pageIndex = new Uint32(0);
        public Uint32 pageSize = new Uint32(0);
        public Uint32 startTime = new Uint32(0);
        public Uint32 endTime = new Uint32(0);
        public Uint32 signDays = new Uint32(0);
        public Uint32 contSignDays = new Uint32(0);
        public Uint32 userExperience = new Uint32(0);
        public Uint32 rankValue = new Uint32(0);
        public Uint32 bonusCount = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 levelValue = new Uint32(0);
        public Uint32 anchorValue = new Uint32(0);
        public Uint32 extraValue = new Uint32(0);
        /**
         * Keyed by string. Each value is a UserAnchorSignRecord built by its own unmarshall during
         * decode.
         */
        public Map<String, UserAnchorSignRecord> recordMap = new HashMap<>();
        public String nextToken = "";
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * The reads follow the wire layout: sixteen uint32 values in declaration order, then the
         * record map, nextToken, and extraInfo. Each read continues from where the previous one
         * stopped. Inserting, dropping or swapping a read shifts every later value without any
         * error here.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            this.totalCount = reader.readUint32();
            this.pageIndex = reader.readUint32();
            this.pageSize = reader.readUint32();
            this.startTime = reader.readUint32();
            this.endTime = reader.readUint32();
            this.signDays = reader.readUint32();
            this.contSignDays = reader.readUint32();
            this.userExperience = reader.readUint32();
            this.rankValue = reader.readUint32();
            this.bonusCount = reader.readUint32();
            this.status = reader.readUint32();
            this.levelValue = reader.readUint32();
            this.anchorValue = reader.readUint32();
            this.extraValue = reader.readUint32();
            // For each entry, UserAnchorSignRecord.unmarshall consumes seq, contCount,
            // userExperience and that record's own extraInfo before the next key is read. A change
            // to the record layout therefore moves nextToken too.
            ProtoMapReader.readStringMessageMap(reader, this.recordMap, UserAnchorSignRecord.class);
            this.nextToken = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        /**
         * Returns the class constant, so every instance of a message class reports the same route
         * whatever its field values. The other message classes follow the same pattern.
         */
        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Request for sign detail records, selected by a set of ids and two paging tokens.
     */
    public static class ArtistSignDetailReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGN_DETAIL_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Set<Uint32> idSet = new HashSet<>();
        public String pageToken = "";
        public String lastToken = "";
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Writes seq, the id collection, pageToken, lastToken and extraInfo, in that order. This
         * order is the layout the receiving side reads. The packet only receives bytes at the
         * final setData call, so fields changed after encode returns are not sent.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            // idSet is a HashSet, so ids go out in no defined order, and a repeated id is stored,
            // and sent, only once. For example, adding 5, 3 and 5 sends two ids.
            ProtoMapWriter.writeUint32Collection(writer, this.idSet);
            writer.writeString(this.pageToken);
            writer.writeString(this.lastToken);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Response carrying sign detail records keyed by Uint32. It also echoes the id set and page
     * token ahead of the records.
     */
    public static class ArtistSignDetailRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGN_DETAIL_RSP_COMMAND_ID;
        public static final Uint32 FLAG_TRUE = new Uint32(1);
        public static final Uint32 FLAG_FALSE = new Uint32(0);
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Set<Uint32> idSet = new HashSet<>();
        public String pageToken = "";
        public Map<Uint32, SignRecordItem> recordMap = new HashMap<>();
        public String nextToken = "";
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * The scalar fields are reassigned here. The set and map fields are never reassigned, so
         * each reader receives this object's existing instance to fill.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            this.totalCount = reader.readUint32();
            ProtoMapReader.readUint32Set(reader, this.idSet);
            this.pageToken = reader.readString();
            // Each value is a SignRecordItem, whose unmarshall reads only seq and its extraInfo.
            ProtoMapReader.readMessageMap(reader, this.recordMap, SignRecordItem.class);
            this.nextToken = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Asks the intimacy service for a range of fans for one anchor. The range is selected by
     * rangeType.
     */
    public static class FanIntimacyRangeReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.INTIMACY_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FAN_INTIMACY_RANGE_REQ_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public Uint32 rangeType = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Layout: seq, anchorId, rangeType, then the string map. The receiving side must read the
         * same three integers in this order before the map.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            writer.writeUint32(this.anchorId);
            writer.writeUint32(this.rangeType);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Also implements IFanIntimacyRangeRsp, so code that knows only that interface can hold the
     * decoded result.
     */
    public static class FanIntimacyRangeRsp implements IFanIntimacyRangeRsp, IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.INTIMACY_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FAN_INTIMACY_RANGE_RSP_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 rangeCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        /**
         * One string-to-string map per range entry. rangeCount is read as its own field before the
         * list, and decode does not compare it with the list, so rangeList.size() is what a loop
         * over the entries actually gets.
         */
        public List<Map<String, String>> rangeList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: four uint32 values (seq, resultCode, rangeCount, totalCount), then the list of
         * maps, then extraInfo.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            this.rangeCount = reader.readUint32();
            this.totalCount = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, this.rangeList);
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Asks for the caller's own fan intimacy rank. rankLimit is the only parameter besides
     * extraInfo.
     */
    public static class MyFanIntimacyRankReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.INTIMACY_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.MY_FAN_INTIMACY_RANK_REQ_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 rankLimit = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Writes seq, rankLimit and extraInfo, in that order.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            writer.writeUint32(this.rankLimit);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * The caller's rank, the total fan count, and a string map of rank data. Unlike most responses
     * here, this one has no resultCode on the wire.
     */
    public static class MyFanIntimacyRankRsp implements IMyFanIntimacyRankRsp, IEntProtocol {

        public static final String FANS_RANK_LIST_LIMIT_KEY = "fansRankListLimit";
        public static final Uint32 SERVICE_ID = ArtistServiceIds.INTIMACY_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.MY_FAN_INTIMACY_RANK_RSP_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 myRank = new Uint32(0);
        public Uint32 totalFans = new Uint32(0);
        /**
         * Despite its name this is a map, not a list. It is decoded with the same string-map
         * reader as extraInfo, so any ordering between entries is lost in the HashMap.
         */
        public Map<String, String> rankList = new HashMap<>();
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: seq, myRank, totalFans, then two string maps. The first map goes to rankList and
         * the second to extraInfo, so swapping the two calls would swap their contents.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.myRank = reader.readUint32();
            this.totalFans = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.rankList);
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Carries only seq and extraInfo, so any request parameters have to travel as string entries
     * in extraInfo.
     */
    public static class FanMapReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FAN_MAP_REQ_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Writes seq, then the string map.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Response to FanMapReq: a result code, a total count, and string entries in extraInfo.
     */
    public static class FanMapRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FAN_MAP_RSP_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: seq, resultCode, totalCount, then extraInfo.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            this.totalCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Unlike the idSet fields of the sign requests, idList is a List. Its order and any duplicates
     * are passed unchanged to writeUint32Collection.
     */
    public static class FansRankReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FANS_RANK_REQ_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public List<Uint32> idList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Writes seq, idList and extraInfo, in that order. For example, ids [4, 4, 9] are handed
         * over as three values in that order.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            ProtoMapWriter.writeUint32Collection(writer, this.idList);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Maps one Uint32 to another, read with readUint32Map.
     */
    public static class FanRankRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FAN_RANK_RSP_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Map<Uint32, Uint32> rankMap = new HashMap<>();
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: seq, resultCode, the Uint32 map, then extraInfo. There is no count field apart
         * from whatever the map reader consumes.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            ProtoMapReader.readUint32Map(reader, this.rankMap);
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Nested value inside ArtistSignDetailRsp.recordMap. It is built only by unmarshall, reading
     * from the parent's reader.
     */
    public static class SignRecordItem implements Marshallable {

        public Uint32 seq = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {
        }

        /**
         * Reads seq, then its own extraInfo. The parent's next key or field begins immediately
         * after this map.
         */
        @Override
        public void unmarshall(ProtoReader reader) {
            this.seq = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }
    }

    /**
     * Paged request for sign records, selected by an id set, a time window, a page index and size,
     * and two tokens.
     */
    public static class SignRecordReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGN_RECORD_COMMAND_ID;
        public static final Uint32 FLAG_TRUE = new Uint32(1);
        public static final Uint32 FLAG_FALSE = new Uint32(0);
        public Uint32 seq = new Uint32(0);
        public Set<Uint32> idSet = new HashSet<>();
        public String pageToken = "";
        public Uint32 pageIndex = new Uint32(0);
        public Uint32 pageSize = new Uint32(0);
        public Uint32 startTime = new Uint32(0);
        public Uint32 endTime = new Uint32(0);
        public String nextToken = "";
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Layout: seq, ids, pageToken, pageIndex, pageSize, startTime, endTime, nextToken,
         * extraInfo. For example, with ids {7}, pageIndex 0 and pageSize 20, the writer emits seq,
         * a one-id collection, pageToken, 0, 20, the two times, nextToken, then the map.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            // Because idSet is a HashSet, a duplicate id is sent once and the order of ids is not
            // defined.
            ProtoMapWriter.writeUint32Collection(writer, this.idSet);
            writer.writeString(this.pageToken);
            writer.writeUint32(this.pageIndex);
            writer.writeUint32(this.pageSize);
            writer.writeUint32(this.startTime);
            writer.writeUint32(this.endTime);
            writer.writeString(this.nextToken);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Result of a sign-in. It carries the user's sign totals and a status per Uint32 key.
     */
    public static class SigninRsp implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGNIN_COMMAND_ID;
        /**
         * As in AnchorSignRecordRsp, STATUS_ACTIVE and STATUS_SIGNED share 1, and STATUS_NONE and
         * STATUS_IDLE share 0.
         */
        public static final Uint32 STATUS_NONE = new Uint32(0);
        public static final Uint32 STATUS_ACTIVE = new Uint32(1);
        public static final Uint32 STATUS_DONE = new Uint32(2);
        public static final Uint32 STATUS_SIGNED = new Uint32(1);
        public static final Uint32 STATUS_IDLE = new Uint32(0);
        public Uint32 seq = new Uint32(0);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Set<Uint32> idSet = new HashSet<>();
        public String pageToken = "";
        public Uint32 signDays = new Uint32(0);
        public Uint32 contSignDays = new Uint32(0);
        public Uint32 userExperience = new Uint32(0);
        public Uint32 rankValue = new Uint32(0);
        public Uint32 bonusCount = new Uint32(0);
        /**
         * Each value is a SigninStatus filled by its unmarshall. Its fields are consumed in full
         * before the next key is read.
         */
        public Map<Uint32, SigninStatus> statusMap = new HashMap<>();
        public String nextToken = "";
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: three uint32 values, the id set, pageToken, five uint32 sign totals, the status
         * map, nextToken, then extraInfo. Every value after idSet depends on the set being read
         * with the same reader the sender used.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.resultCode = reader.readUint32();
            this.totalCount = reader.readUint32();
            ProtoMapReader.readUint32Set(reader, this.idSet);
            this.pageToken = reader.readString();
            this.signDays = reader.readUint32();
            this.contSignDays = reader.readUint32();
            this.userExperience = reader.readUint32();
            this.rankValue = reader.readUint32();
            this.bonusCount = reader.readUint32();
            ProtoMapReader.readMessageMap(reader, this.statusMap, SigninStatus.class);
            this.nextToken = reader.readString();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Typed through IPCliSignin2Req rather than IEntProtocol. It still overrides encode, decode,
     * getServiceId and getCommandId like the other messages, and is registered with them.
     */
    public static class SigninReq implements IPCliSignin2Req {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.SIGN_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.SIGNIN2_COMMAND_ID;
        public static final Uint32 FLAG_TRUE = new Uint32(1);
        public static final Uint32 FLAG_FALSE = new Uint32(0);
        public Uint32 seq = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public Uint32 signType = new Uint32(0);
        public Uint32 dayIndex = new Uint32(0);
        public Uint32 clientType = new Uint32(0);
        public Uint32 channelId = new Uint32(0);
        public Uint32 flags = new Uint32(0);
        public String deviceId = "";
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Layout: seven uint32 values (seq, anchorId, signType, dayIndex, clientType, channelId,
         * flags), then deviceId and extraInfo. A new field must go at the position the receiving
         * side expects.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            writer.writeUint32(this.anchorId);
            writer.writeUint32(this.signType);
            writer.writeUint32(this.dayIndex);
            writer.writeUint32(this.clientType);
            writer.writeUint32(this.channelId);
            writer.writeUint32(this.flags);
            writer.writeString(this.deviceId);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Per-key sign-in state inside SigninRsp.statusMap. It is filled only by unmarshall.
     */
    public static class SigninStatus implements Marshallable {

        public Uint32 seq = new Uint32(0);
        public Uint32 contCount = new Uint32(0);
        public Uint32 userExperience = new Uint32(0);
        public Uint32 anchorDaySignCount = new Uint32(0);
        public Uint32 userForAnchorTotalCount = new Uint32(0);
        public Uint32 maxContSignCount = new Uint32(0);
        public Uint32 rank = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {
        }

        /**
         * Reads seven uint32 values, then the map. The parent's next map key starts right after
         * extraInfo, so the count of reads here must match the sender exactly.
         */
        @Override
        public void unmarshall(ProtoReader reader) {
            this.seq = reader.readUint32();
            this.contCount = reader.readUint32();
            this.userExperience = reader.readUint32();
            this.anchorDaySignCount = reader.readUint32();
            this.userForAnchorTotalCount = reader.readUint32();
            this.maxContSignCount = reader.readUint32();
            this.rank = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        /**
         * Log text begins with "IsSignin2:", not the class name, and leaves out extraInfo.
         */
        @Override
        public String toString() {
            return "IsSignin2: seq=" + this.seq + ";contCount=" + this.contCount + ";userExperience=" + this.userExperience + ";anchorDaySignCount=" + this.anchorDaySignCount + ";userForAnchorTotalCount=" + this.userForAnchorTotalCount + ";maxContSignCount=" + this.maxContSignCount + ";rank=" + this.rank;
        }
    }

    /**
     * Per-key record inside AnchorSignRecordRsp.recordMap, with three uint32 values and a string
     * map.
     */
    public static class UserAnchorSignRecord implements Marshallable {

        public Uint32 seq = new Uint32(0);
        public Uint32 contCount = new Uint32(0);
        public Uint32 userExperience = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            this.seq = reader.readUint32();
            this.contCount = reader.readUint32();
            this.userExperience = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        /**
         * Leaves out extraInfo, so two records that differ only there print the same.
         */
        @Override
        public String toString() {
            return "UserAnchorSignRecord: seq=" + this.seq + ";contCount=" + this.contCount + ";userExperience=" + this.userExperience;
        }
    }

    /**
     * Paged fan list. It also implements IPQueryUserFansListRsp, so code that knows only that
     * interface can hold it. It has no resultCode field.
     */
    public static class UserFansListRsp implements IPQueryUserFansListRsp, IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.FANS_LIST_RSP_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 pageNo = new Uint32(0);
        public Uint32 pageSize = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        /**
         * One map per fan, keyed by Uint32 with String values. It is filled by readMapList.
         */
        public List<Map<Uint32, String>> fansList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        @Override
        public void encode(ProtoPacket packet) {
        }

        /**
         * Layout: seq, pageNo, pageSize, totalCount, the list of maps, then extraInfo.
         */
        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            this.seq = reader.readUint32();
            this.pageNo = reader.readUint32();
            this.pageSize = reader.readUint32();
            this.totalCount = reader.readUint32();
            ProtoMapReader.readMapList(reader, this.fansList);
            ProtoMapReader.readStringMap(reader, this.extraInfo);
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }

    /**
     * Routed to the fan service (3110) with command 703, beside the other fan messages rather than
     * under the sign service.
     */
    public static class UserSignRecordReq implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ArtistServiceIds.FANS_SERVICE_ID;
        public static final Uint32 COMMAND_ID = ArtistCommandIds.USER_SIGN_RECORD_REQ_COMMAND_ID;
        public Uint32 seq = new Uint32(0);
        public Uint32 userId = new Uint32(0);
        public Uint32 anchorId = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        /**
         * Writes seq, userId, anchorId, then extraInfo. Zero ids go out as zero if the caller
         * never sets them.
         */
        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(this.seq);
            writer.writeUint32(this.userId);
            writer.writeUint32(this.anchorId);
            ProtoMapWriter.writeStringMap(writer, this.extraInfo);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }
    }
}

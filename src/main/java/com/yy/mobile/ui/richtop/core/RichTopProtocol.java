/*
 * Defines the rich-top messages: gift-ranking requests, responses and one notify, with their
 * service and command identifiers. Each message class is one-way. Requests build their body in
 * encode and leave decode empty. Responses do the reverse, parsing bytes from ProtoPacket in a
 * fixed field order. Requests write their fixed uint32 fields first, then a string extension map,
 * and store the bytes with setBytes. Responses that extend RichTopBaseRsp fill extendInfo first,
 * then call the base decode, which copies uid, cid and sub_cid out of that map. registerProtocols
 * hands every concrete message class to ProtosMapper.
 */
package com.yy.mobile.ui.richtop.core;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.Uint64;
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

/**
 * 富豪榜协议定义
 */
public class RichTopProtocol {
    // 排行榜条目中的键
    public static final String RANK_KEY_YYID = "yyid";
    public static final String RANK_KEY_UID = "uid";
    public static final String RANK_KEY_NICK = "nick";
    public static final String RANK_KEY_ICON = "icon";
    /**
     * The key text is "diamons" exactly as written. Map lookups are exact string matches, so
     * entries must be read through this constant rather than a retyped spelling.
     */
    public static final String RANK_KEY_DIAMONDS = "diamons";
    public static final String RANK_KEY_IDENTITY = "identity";
    public static final String RANK_KEY_LEVEL = "level";
    // 贡献榜条目及扩展字段中的键
    public static final String CONTRIBUTION_KEY_UID = "uid";
    /**
     * These keys mix upper-case names (PROPTYPE, PROPNUM, CTB) with the camel-case giftName.
     * HashMap lookups are case-sensitive, so each key must match the server's spelling character
     * for character.
     */
    public static final String CONTRIBUTION_KEY_PROP_TYPE = "PROPTYPE";
    public static final String CONTRIBUTION_KEY_GIFT_NAME = "giftName";
    public static final String CONTRIBUTION_KEY_PROP_NUM = "PROPNUM";
    public static final String CONTRIBUTION_KEY_CTB = "CTB";
    /**
     * These strings, along with "uid", are the keys RichTopBaseRsp.decode looks up in extendInfo
     * to fill channelId, subChannelId and uid.
     */
    public static final String KEY_CID = "cid";
    public static final String KEY_SUB_CID = "sub_cid";
    public static final Uint32 CODE_43 = new Uint32(43);
    public static final Uint32 PROTO_ID_7003 = new Uint32(7003);
    public static final Uint32 PROTO_ID_7004 = new Uint32(7004);
    public static final Uint32 PROTO_ID_11003 = new Uint32(11003);
    public static final Uint32 PROTO_ID_8001 = new Uint32(8001);
    public static final Uint32 PROTO_ID_8002 = new Uint32(8002);
    public static final Uint32 PROTO_ID_8003 = new Uint32(8003);
    public static final Uint32 PROTO_ID_8006 = new Uint32(8006);
    public static final Uint32 PROTO_ID_8007 = new Uint32(8007);

    //注册到ProtosMapper,若有新添加的协议在这里添加.
    public static void registerProtocols() {
        // The array lists fifteen classes, every concrete request, response and notify class
        // declared below. The abstract RichTopBaseRsp is left out. A message class missing from
        // this array is not handed to ProtosMapper.
        ProtosMapper.registerProtos(new Class[]{
                QueryLiveGiftReq.class,
                QueryLiveGiftRsp.class,
                QueryLiveTotalReq.class,
                QueryLiveTotalRsp.class,
                QueryMyGiftReq.class,
                QueryMyGiftRsp.class,
                QueryWeekRankReq.class,
                QueryWeekRankRsp.class,
                QueryWeekTotalReq.class,
                QueryWeekTotalRsp.class,
                QueryWeekTotalNotify.class,
                QueryLiveRankReq.class,
                QueryLiveRankRsp.class,
                QueryLiveCountReq.class,
                QueryLiveCountRsp.class
        });
    }

    /**
     * Two service IDs are used. The week-rank, week-total, live-gift, live-total and my-gift
     * messages use 8812. The live-rank and live-count messages use 4006.
     */
    public final static class RichTopServiceId {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 RICH_TOP_SERVICE_ID = new Uint32(8812);

        /**
         * 主服务ID Channel = 4006
         */
        public final static Uint32 ENT_SERVICE_ID = new Uint32(4006);

    }

    /**
     * Requests mostly use odd values and their replies the next even value. WEEK_TOTAL_NOTIFY_CMD
     * and LIVE_RANK_RSP_CMD both hold 12, but the notify is sent under service 8812 and the
     * live-rank reply under 4006, so their service and command pairs differ.
     */
    public static class RichTopCommand {

        /**
         * 请求周排行榜
         */
        public final static Uint32 WEEK_RANK_REQ_CMD = new Uint32(1);
        /**
         * 返回周排行榜
         */
        public final static Uint32 WEEK_RANK_RSP_CMD = new Uint32(2);
        /**
         * 请求周榜送礼总额
         */
        public final static Uint32 WEEK_TOTAL_REQ_CMD = new Uint32(3);
        /**
         * 返回周榜送礼总量
         */
        public final static Uint32 WEEK_TOTAL_RSP_CMD = new Uint32(4);
        /**
         * 请求本场送礼记录
         */
        public final static Uint32 LIVE_GIFT_REQ_CMD = new Uint32(5);
        /**
         * 返回本场送礼记录
         */
        public final static Uint32 LIVE_GIFT_RSP_CMD = new Uint32(6);
        /**
         * 请求本场送礼总值
         */
        public final static Uint32 LIVE_TOTAL_REQ_CMD = new Uint32(7);
        /**
         * 返回本场送礼总值
         */
        public final static Uint32 LIVE_TOTAL_RSP_CMD = new Uint32(8);
        /**
         * 请求历史送礼记录
         */
        public final static Uint32 MY_GIFT_REQ_CMD = new Uint32(9);
        /**
         * 返回历史送礼记录
         */
        public final static Uint32 MY_GIFT_RSP_CMD = new Uint32(10);
        /**
         * 周榜送礼总量变更通知
         */
        public final static Uint32 WEEK_TOTAL_NOTIFY_CMD = new Uint32(12);
        /**
         * 请求本场贡献榜
         */
        public final static Uint32 LIVE_RANK_REQ_CMD = new Uint32(11);
        /**
         * 返回本场贡献榜
         */
        public final static Uint32 LIVE_RANK_RSP_CMD = new Uint32(12);
        /**
         * 请求数值
         */
        public final static Uint32 LIVE_COUNT_REQ_CMD = new Uint32(13);
        /**
         * 返回数值
         */
        public final static Uint32 LIVE_COUNT_RSP_CMD = new Uint32(14);

    }

    /**
     * Shared base for the 8812 responses. It gives them uid, channelId and subChannelId, which
     * come only from the extension map and not from fixed wire fields.
     */
    abstract static class RichTopBaseRsp implements IEntProtocol {
        public long uid;
        public long channelId;
        public long subChannelId;
        /**
         * Subclasses read the packet's trailing string map into this map. The base decode then
         * reads it, so both sides share this one instance.
         */
        public Map<String, String> extendInfo = new HashMap<>();

        public RichTopBaseRsp() {
        }

        /**
         * Left empty because these messages are only received, never built and sent by the client.
         */
        @Override
        public void encode(ProtoPacket out) {

        }

        /**
         * Ignores the packet and works only on extendInfo. A subclass must therefore fill the map
         * before calling super.decode. Called earlier, it would see an empty map on a fresh
         * object, and the three IDs would stay at 0.
         */
        @Override
        public void decode(ProtoPacket in) {
            // A missing key leaves the field unchanged, so a response without "uid" in its map
            // keeps uid at its initial 0.
            if (extendInfo.get("uid") != null) {
                uid = StringUtil.parseLong(extendInfo.get("uid"));
            }
            if (extendInfo.get("cid") != null) {
                channelId = StringUtil.parseLong(extendInfo.get("cid"));
            }
            if (extendInfo.get("sub_cid") != null) {
                subChannelId = StringUtil.parseLong(extendInfo.get("sub_cid"));
            }
        }
    }

    /**
     * 返回周榜送礼总量
     */
    public static class QueryWeekTotalRsp extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 4 under service 8812, the reply to QueryWeekTotalReq (command 3).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.WEEK_TOTAL_RSP_CMD;

        /**
         * 周榜送礼总额
         */
        public Uint64 total = new Uint64(0);


        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Wire layout is one uint64 total followed by a string map. It is read in that order, and
         * the base decode comes last.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            //总额为uint64

            this.total = reader.readUint64();
            // The extension map comes right after the 8-byte total, so the total must be read
            // first to position the reader at the map.
            ProtoMapReader.readStringMap(reader, extendInfo);
            // Runs after the map is filled, so uid, cid and sub_cid from the map reach the base
            // fields.
            super.decode(in);
        }

        /**
         * Prints only the total; extendInfo and the base IDs are not included.
         */
        @Override
        public String toString() {
            return "QueryWeekTotalRsp{" +
                    "total=" + total +
                    '}';
        }
    }

    /**
     * 周榜送礼总量变更通知
     */
    public static class QueryWeekTotalNotify extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Pushed under service 8812 with command 12. It has no matching request class in this
         * file.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.WEEK_TOTAL_NOTIFY_CMD;

        /**
         * 周榜送礼总额
         */
        public Uint64 total = new Uint64(0);

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Same byte layout and read order as QueryWeekTotalRsp: uint64 total, string map, then
         * base decode. Only the command ID tells the two apart.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            //总额为uint64
            this.total = reader.readUint64();
            ProtoMapReader.readStringMap(reader, extendInfo);
            super.decode(in);
        }

        @Override
        public String toString() {
            return "QueryWeekTotalNotify{" +
                    "total=" + total +
                    '}';
        }
    }

    /**
     * 返回数值
     */
    public static class QueryLiveCountRsp implements IEntProtocol {

        /**
         * 主服务ID Channel = 4006
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.ENT_SERVICE_ID;

        /**
         * Command 14 under service 4006, the reply to QueryLiveCountReq (command 13).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_COUNT_RSP_CMD;

        /**
         * 顶级频道id
         */
        public long topCid = 0;

        /**
         * 子频道id
         */
        public long subCid = 0;

        /**
         * 用户id
         */
        public long uid= 0;

        /**
         * 数量
         */
        public Uint32 count = new Uint32(0);

        /**
         * 本场贡献榜 0-没有本场贡献榜，1-有本场贡献榜
         */
        public Uint32 hasLiveRichTop = new Uint32(0);

        /**
         *扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveCountRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        @Override
        public void encode(ProtoPacket out) {

        }

        /**
         * Fixed layout of five uint32 fields (topCid, subCid, uid, count, hasLiveRichTop), then a
         * string map. The reads must follow this order, because each one moves the reader forward.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            // The three ID fields are read as Uint32 and stored as long through longValue. The
            // request side, by contrast, keeps them as Uint32.
            this.topCid = reader.readUint32().longValue();
            this.subCid = reader.readUint32().longValue();
            this.uid = reader.readUint32().longValue();
            this.count = reader.readUint32();
            this.hasLiveRichTop=reader.readUint32();
            // This class does not extend RichTopBaseRsp and has no base decode step. Its uid and
            // channel IDs come from the fixed fields above, not from this map.
            ProtoMapReader.readStringMap(reader,extendInfo);
        }

        @Override
        public String toString() {
            // Labels hasLiveRichTop with its 0/1 meaning inline so log output can be read without
            // the field docs.
            return "QueryLiveCountRsp{" +
                    "topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", uid=" + uid +
                    ", count=" + count +
                    ", hasLiveRichTop(0-没有本场贡献榜，1-有本场贡献榜)=" + hasLiveRichTop +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 请求数值
     */
    public static class QueryLiveCountReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 4006
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.ENT_SERVICE_ID;

        /**
         * Command 13 under service 4006. Its reply is QueryLiveCountRsp, which echoes the same
         * topCid, subCid and uid at the start of its body.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_COUNT_REQ_CMD;

        /**
         * 顶级频道id
         */
        public Uint32 topCid = new Uint32(0);

        /**
         * 子频道id
         */
        public Uint32 subCid = new Uint32(0);

        /**
         * 用户id
         */
        public Uint32 uid= new Uint32(0);

        /**
         *扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveCountReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Writes three uint32 values and then the string map. For example, topCid 100, subCid 200
         * and uid 300 with an empty map give the three values in that order, followed by the map's
         * empty encoding.
         */
        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(topCid);
            writer.writeUint32(subCid);
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            // Stores the finished bytes in the packet. Nothing is sent unless encode reaches this
            // line.
            pkt.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }

    /**
     * 返回本场贡献榜
     */
    public static class QueryLiveRankRsp implements IEntProtocol {

        /**
         * 主服务ID Channel = 4006
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.ENT_SERVICE_ID;

        /**
         * Command 12 under service 4006, the reply to QueryLiveRankReq (command 11).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_RANK_RSP_CMD;

        /**
         * 顶级频道id
         */
        public long topCid = 0;

        /**
         * 子频道id
         */
        public long subCid = 0;


        /**
         * 用户id
         */
        public long uid= 0;

        /**
         * 0-成功，1-失败
         */
        public Uint32 result = new Uint32(0);

        /**
         * 本场贡献榜 0-没有本场贡献榜，1-有本场贡献榜
         */
        public Uint32 hasLiveRichTop = new Uint32(0);
        /**
         * 本场贡献榜列表
         */
        public List<Map<String, String>> contribution = new ArrayList<>();

        /**
         *扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveRankRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        @Override
        public void encode(ProtoPacket out) {

        }

        /**
         * Layout: five uint32 fields, then a list of string maps, then one more string map. The
         * contribution list must be read before extendInfo, because the two maps follow each other
         * with no marker between them.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            this.topCid = reader.readUint32().longValue();
            this.subCid = reader.readUint32().longValue();
            this.uid = reader.readUint32().longValue();
            this.result = reader.readUint32();
            this.hasLiveRichTop=reader.readUint32();
            // Each element of the list is one contributor entry, keyed by strings such as the
            // CONTRIBUTION_KEY_ constants above.
            ProtoMapReader.readStringMapList(reader, contribution);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            // Includes the whole contribution list and extendInfo, so one log line holds every
            // decoded field.
            return "QueryLiveRankRsp{" +
                    "topCid=" + topCid +
                    ", subCid=" + subCid +
                    ", uid=" + uid +
                    ", result(0-成功，1-失败)=" + result +
                    ", hasLiveRichTop(0-没有本场贡献榜，1-有本场贡献榜)=" + hasLiveRichTop +
                    ", contribution=" + contribution +
                    ", extendInfo=" + extendInfo +
                    '}';
        }
    }

    /**
     * 请求本场贡献榜
     */
    public static class QueryLiveRankReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 4006
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.ENT_SERVICE_ID;

        /**
         * Command 11 under service 4006.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_RANK_REQ_CMD;

        /**
         * 顶级频道id
         */
        public Uint32 topCid = new Uint32(0);

        /**
         * 子频道id
         */
        public Uint32 subCid = new Uint32(0);

        /**
         * 用户id
         */
        public Uint32 uid= new Uint32(0);

        /**
         *扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveRankReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Same body shape as QueryLiveCountReq: topCid, subCid, uid as uint32, then the string
         * map. Only the command ID differs.
         */
        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(topCid);
            writer.writeUint32(subCid);
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            pkt.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }

    /**
     * 返回历史送礼记录
     */
    public static class QueryMyGiftRsp extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 10 under service 8812, the reply to QueryMyGiftReq (command 9).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.MY_GIFT_RSP_CMD;

        /**
         * 返回结果
         */
        public Uint32 result = new Uint32(0);

        /**
         * offset
         */
        public Uint32 offset = new Uint32(0);

        /**
         * limit
         */
        public Uint32 limit = new Uint32(0);

        /**
         * 历史送礼记录
         */
        public List<Map<String, String>> history = new ArrayList<>();


        public QueryMyGiftRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Layout: result, offset and limit as uint32, then a list of string maps for the history,
         * then the extension map. The base decode runs last.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            this.result = reader.readUint32();
            this.offset = reader.readUint32();
            this.limit = reader.readUint32();
            // History entries are string-keyed maps, one per record. They are read before
            // extendInfo because the list comes first on the wire.
            ProtoMapReader.readStringMapList(reader, history);
            ProtoMapReader.readStringMap(reader, extendInfo);
            // Must stay after readStringMap so the base can take uid and channel IDs from the map
            // just read.
            super.decode(in);
        }

        @Override
        public String toString() {
            return "QueryMyGiftRsp{" +
                    "result=" + result +
                    ", offset=" + offset +
                    ", limit=" + limit +
                    ", history=" + history +
                    '}';
        }
    }

    /**
     * 请求历史送礼记录
     */
    public static class QueryMyGiftReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 9 under service 8812. offset and limit both default to 0 here, unlike
         * QueryWeekRankReq, whose limit defaults to 20.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.MY_GIFT_REQ_CMD;



        /**
         * offset
         */
        public Uint32 offset = new Uint32(0);

        /**
         * limit
         */
        public Uint32 limit = new Uint32(0);

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryMyGiftReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Body is offset then limit as uint32, followed by the extension map.
         * QueryLiveGiftReq.encode writes the same layout.
         */
        @Override
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();

            writer.writeUint32(offset);
            writer.writeUint32(limit);

            ProtoMapWriter.writeStringMap(writer, extendInfo);
            out.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }

    /**
     * 返回本场送礼总值
     */
    public static class QueryLiveTotalRsp extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 8 under service 8812, the reply to QueryLiveTotalReq (command 7).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_TOTAL_RSP_CMD;



        /**
         * 总值
         */
        public Uint64 total = new Uint64(0);



        public QueryLiveTotalRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Same layout as the week-total reply: a uint64 total, then the string map, then the base
         * decode for the IDs carried in the map.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            this.total = reader.readUint64();
            ProtoMapReader.readStringMap(reader, extendInfo);
            super.decode(in);
        }

        @Override
        public String toString() {
            return "QueryLiveTotalRsp{" +
                    "total=" + total +
                    '}';
        }
    }

    /**
     * 请求本场送礼总值
     */
    public static class QueryLiveTotalReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 7 under service 8812.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_TOTAL_REQ_CMD;



        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveTotalReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * The body holds nothing but the extension map. Any query parameters must therefore go
         * into extendInfo before encode is called.
         */
        @Override
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();


            ProtoMapWriter.writeStringMap(writer, extendInfo);
            out.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }


    /**
     * 返回本场送礼记录
     */
    public static class QueryLiveGiftRsp extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 6 under service 8812, the reply to QueryLiveGiftReq (command 5).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_GIFT_RSP_CMD;

        /**
         * 返回结果
         */
        public Uint32 result = new Uint32(0);

        /**
         * offset
         */
        public Uint32 offset = new Uint32(0);

        /**
         * limit
         */
        public Uint32 limit = new Uint32(0);

        /**
         * 本场送礼记录
         */
        public List<Map<String, String>> history = new ArrayList<>();


        public QueryLiveGiftRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Byte for byte the same read sequence as QueryMyGiftRsp.decode: result, offset, limit,
         * history list, extension map, then the base decode.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            this.result = reader.readUint32();
            this.offset = reader.readUint32();
            this.limit = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, history);
            ProtoMapReader.readStringMap(reader, extendInfo);
            super.decode(in);
        }

        @Override
        public String toString() {
            return "QueryLiveGiftRsp{" +
                    "result=" + result +
                    ", offset=" + offset +
                    ", limit=" + limit +
                    ", history=" + history +
                    '}';
        }
    }

    /**
     * 请求本场送礼记录
     */
    public static class QueryLiveGiftReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 5 under service 8812.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.LIVE_GIFT_REQ_CMD;



        /**
         * offset
         */
        public Uint32 offset = new Uint32(0);

        /**
         * limit
         */
        public Uint32 limit = new Uint32(0);

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryLiveGiftReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Writes offset and limit, then the map, then stores the bytes. For example, offset 40 and
         * limit 20 encode as 40, 20 and the map.
         */
        @Override
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();

            writer.writeUint32(offset);
            writer.writeUint32(limit);

            ProtoMapWriter.writeStringMap(writer, extendInfo);
            out.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }

    /**
     * 返回周排行榜
     */
    public static class QueryWeekRankRsp extends RichTopBaseRsp {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 2 under service 8812, the reply to QueryWeekRankReq (command 1).
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.WEEK_RANK_RSP_CMD;
        /**
         * 返回结果
         */
        public Uint32 result = new Uint32(0);
        /**
         * 请求offset
         */
        public Uint32 offset = new Uint32(0);
        /**
         * 请求limit
         */
        public Uint32 limit = new Uint32(0);

        /**
         * 总个数
         */
        public Uint32 total = new Uint32(0);

        /**
         * 排行榜，每项以数字为键
         */
        public List<Map<Uint32, String>> rank = new ArrayList<>();


        public QueryWeekRankRsp() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }

        /**
         * Layout: four uint32 fields (result, offset, limit, total), then a list of Uint32-keyed
         * maps, then the string extension map, then the base decode.
         */
        @Override
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getBytes());
            this.result = reader.readUint32();
            this.offset = reader.readUint32();
            this.limit = reader.readUint32();
            this.total = reader.readUint32();
            // Unlike the other lists in this file, the rank entries are keyed by Uint32 numbers,
            // so they use readUint32KeyMapList and cannot be looked up with the string RANK_KEY_
            // constants.
            ProtoMapReader.readUint32KeyMapList(reader, rank);
            ProtoMapReader.readStringMap(reader, extendInfo);
            super.decode(in);
        }

        @Override
        public String toString() {
            // Unlike the other 8812 replies' toString, this one also prints extendInfo.
            return "QueryWeekRankRsp{" +
                    "result=" + result +
                    ", offset=" + offset +
                    ", limit=" + limit +
                    ", total="+total+
                    ", rank=" + rank +
                    ", extend=" + extendInfo +
                    '}';
        }
    }

    /**
     * 请求周榜送礼总额
     */
    public static class QueryWeekTotalReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 3 under service 8812. Its reply is QueryWeekTotalRsp, and QueryWeekTotalNotify
         * carries the same body layout.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.WEEK_TOTAL_REQ_CMD;

        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryWeekTotalReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Only the extension map is written. This is the same body shape as QueryLiveTotalReq.
         */
        @Override
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            out.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }


    /**
     * 请求周排行榜
     */
    public static class QueryWeekRankReq implements IEntProtocol {

        /**
         * 主服务ID Channel = 8812
         */
        public final static Uint32 SERVICE_ID = RichTopServiceId.RICH_TOP_SERVICE_ID;

        /**
         * Command 1 under service 8812.
         */
        public final static Uint32 COMMAND_ID = RichTopCommand.WEEK_RANK_REQ_CMD;

        /**
         * fetch offset
         */
        public Uint32 offset = new Uint32(0);
        /**
         * fetch limit
         */
        public Uint32 limit = new Uint32(20);
        /**
         * 扩展字段
         */
        public Map<String, String> extendInfo = new HashMap<>();


        public QueryWeekRankReq() {

        }

        @Override
        public Uint32 getServiceId() {
            return SERVICE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return COMMAND_ID;
        }


        /**
         * Writes offset then limit, then the map. With the defaults, offset 0 and limit 20, a new
         * request asks for the first twenty ranks, which the reply echoes back in its offset and
         * limit fields.
         */
        @Override
        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(offset);
            writer.writeUint32(limit);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            out.setBytes(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket in) {

        }
    }


}

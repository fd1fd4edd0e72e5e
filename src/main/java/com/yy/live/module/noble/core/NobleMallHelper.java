/*
 * Builds the web page links for the noble mall and defines the mall warning notice carried over
 * the entertainment protocol. buildWebUrl adds the anchor, channel and user ids as query
 * parameters to one of the two page constants. NobleMallWarnNotify holds a user id, a type, a list
 * of string maps and an extra map, and its encode writes the same fields in the order decode reads
 * them. registerProtos registers the notice with ProtosMapper and is called from the
 * NobleMallWarnCore constructor.
 */
package com.yy.live.module.noble.core;

import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NobleMallHelper {
    public static String NOBLE_MALL_URL = "https://m.stream.example/earn/mNoble/v3/noble_mall.html";
    public static String MY_NOBLE_GOODS_URL = "https://m.stream.example/earn/mNoble/v3/my_noble_goods.html";

    /**
     * Always adds a query separator and four parameters in a fixed order; e.g. (url, 10, 20, 30,
     * 40) yields url followed by ?piUid=10&topSid=20&subSid=30&userUid=40. The result is also
     * logged at info level.
     */
    public static String buildWebUrl(String url, long piUid, long topSid, long subSid, long selfUid) {
        StringBuffer sb = new StringBuffer(url);
        sb.append("?");
        sb.append("piUid=" + piUid);
        sb.append("&topSid=" + topSid);
        sb.append("&subSid=" + subSid);
        sb.append("&userUid=" + selfUid);
        Logger2.info("NobleExtendProtocol", "noble web url=" + sb.toString(), new Object[0]);
        return sb.toString();
    }

    /**
     * Has to run before warning notices arrive so the mapper knows this type; NobleMallWarnCore's
     * constructor calls it.
     */
    public static void registerProtos() {
        ProtosMapper.register(NobleMallWarnNotify.class);
    }

    public static final class NobleMallModuleId {
        public static final Uint32 MODULE_ID_VALUE = new Uint32(3116);
    }

    public static class NobleMallSubId {
        public static final Uint32 SUB_ID_VALUE = new Uint32(514);
    }


    /**
     * Its service and command ids are the module and sub ids above; NobleMallWarnCore checks
     * incoming protocols against them before casting.
     */
    public static class NobleMallWarnNotify implements IEntProtocol {

        public static final Uint32 MODULE_ID = NobleMallModuleId.MODULE_ID_VALUE;
        public static final Uint32 SUB_ID  = NobleMallSubId.SUB_ID_VALUE;
        /**
         * 商品到期
         */
        public final static int TYPE_GOODS_EXPIRE_DATE = 5;
        /**
         * 商品即将到期
         */
        public final static int TYPE_GOODS_EXPIRING = 6;
        /**
         * 积分足够兑换至上贵宾席
         */
        public final static int TYPE_POINTS_ENOUGH = 7;
        /**
         * 贵族商城积分即将过期
         */
        public final static int TYPE_POINTS_EXPIRING = 8;

        public Uint32  uid;
        public Uint32 type;
        // 每项包含 type（提醒类型）和 data（数据）
        public ArrayList<Map<String, String>> warnInfo;
        public Map<String, String>  extend;

        /**
         * Starts with zero ids and an empty list and map, so encode and toString work on a fresh
         * instance without null checks.
         */
        public NobleMallWarnNotify() {
            uid = new Uint32(0);
            type = new Uint32(0);
            warnInfo = new ArrayList<>();
            extend = new HashMap<>();
        }

        @Override
        public Uint32 getServiceId() {
            return MODULE_ID;
        }

        @Override
        public Uint32 getCommandId() {
            return SUB_ID;
        }

        /**
         * Reads uid, type, the warning list and the extra map in that order, passing the list and
         * map the constructor created to the reader helpers.
         */
        public void decode(ProtoPacket in) {
            ProtoReader reader = new ProtoReader(in.getData());
            uid = reader.popUint32();
            type = reader.popUint32();
            ProtoMapReader.readStringMapList(reader, warnInfo);
            ProtoMapReader.readStringMap(reader, extend);
        }

        public void encode(ProtoPacket out) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(type);
            // The list is written as a Uint32 count followed by each map, and the extra map comes
            // after it.
            writer.writeUint32(new Uint32(warnInfo.size()));
            for (Map<String, String> info : warnInfo) {
                ProtoMapWriter.writeStringMap(writer, info);
            }
            ProtoMapWriter.writeStringMap(writer, extend);
            out.setData(writer.toBytes());
        }

        @Override
        public String toString() {
            return "PMobNobleMallWarnNotify{" +
                    "uid=" + uid +
                    ", type=" + type +
                    ", warnInfo=" + warnInfo +
                    ", extend=" + extend +
                    '}';
        }
    }
}

/*
 * Defines the wire messages for a heart and fans feature. Each nested class implementing
 * IEntProtocol pairs a fixed service id and command id with an encode that fills packet data, for
 * requests, or a decode that reads it back, for replies. Requests write Uint32 values and
 * sometimes a string map in a fixed order through ProtoWriter. Replies read them in sequence
 * through ProtoReader, either as flat Uint32 fields or as a result code followed by a JSON string
 * that is parsed into a small Serializable holder. registerProtocols passes fourteen of these
 * classes to ProtosMapper in one call.
 */
package com.garvato.core.channel.heart;

import android.text.TextUtils;

import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ChannelHeartProtocol {

    /**
     * Command id constants; each message class returns one of them from getCommandId. Requests and
     * their replies sit on adjacent values, for example 2004 for InfoReq and 2005 for infoRes, or
     * 0x0070 and 0x0071 for the fans info pair. CMD_HEART_INCREASE is only used by HeartIncrease,
     * which is decode-only.
     */
    public static class CommandIds {
        public static final Uint32 CMD_SEND_HEART = new Uint32(2002);
        public static final Uint32 CMD_SEND_HEART_RSP = new Uint32(2003);

        public static final Uint32 CMD_HEART_INFO_REQ = new Uint32(2004);
        public static final Uint32 CMD_HEART_INFO_RSP = new Uint32(2005);

        public static final Uint32 CMD_HEART_INCREASE = new Uint32(2001);

        public static final Uint32 CMD_FANS_INFO_REQ = new Uint32(0x0070);
        public static final Uint32 CMD_FANS_INFO_RSP = new Uint32(0x0071);
        public static final Uint32 CMD_ANCHOR_PRICE_REQ = new Uint32(0x0066);
        public static final Uint32 CMD_ANCHOR_PRICE_RSP = new Uint32(0x0067);
        public static final Uint32 CMD_ANCHOR_INFO_REQ = new Uint32(0x006C);
        public static final Uint32 CMD_ANCHOR_INFO_RSP = new Uint32(0x006D);

        public static final Uint32 CMD_USER_INFO_REQ = new Uint32(0x00CF);
        public static final Uint32 CMD_USER_INFO_RSP = new Uint32(0x00D0);
        public static final Uint32 CMD_INTIMACY_REQ = new Uint32(0x00D1);
        public static final Uint32 CMD_INTIMACY_RSP = new Uint32(0x00D2);
    }

    /**
     * SERVICE_FANS is returned by SendHeart, cliFansVoteRes, InfoReq, infoRes and HeartIncrease.
     * SERVICE_HEART is returned by every class from FansInfoReq onwards.
     */
    public static final class ServiceIds {
        public static final Uint32 SERVICE_HEART = new Uint32(1102);
        public static final Uint32 SERVICE_FANS = new Uint32(5001);
    }

    /**
     * Request only, so decode does nothing. The payload is micUid followed by num. num starts at 1
     * and micUid at 0 until the caller assigns them.
     */
    public static class SendHeart implements IEntProtocol {

        public static final String
                ONE_KEY_TAG = "OneKeyTag";
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_FANS;
        public static final Uint32 COMMAND_ID = CommandIds.CMD_SEND_HEART;

        public Uint32 micUid = new Uint32(0);
        public Uint32 num = new Uint32(1);

        @Override
        public void encode(ProtoPacket pkt) {
            // There are no field tags in the payload, so the order of the writeUint32 calls is the
            // layout. Swapping them would send num in micUid's slot.
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(micUid);
            writer.writeUint32(num);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {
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
        public String toString() {
            return "sendHeart{" +
                    "micUid=" + micUid +
                    ", num=" + num +
                    '}';
        }
    }

    /**
     * Reply to SendHeart on the same service, command 2003. decode reads a result code, and the
     * JSON string only when that code is 0. sendHeartReq is assigned on every branch; it keeps
     * all-zero fields unless a successful reply brings non-empty text.
     */
    public static class cliFansVoteRes implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_FANS;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_SEND_HEART_RSP;

        public Uint32 result = new Uint32(0);
        public String data;
        public SendHeartReq sendHeartReq;

        @Override
        public void encode(ProtoPacket pkt) {
        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            // Any nonzero code stops here without reading the string. For example, result 220001
            // leaves data null and sendHeartReq as a default holder.
            if (this.result.intValue() != 0) {
                this.sendHeartReq = new SendHeartReq();
            } else {
                this.data = reader.readString();
                Logger2.info("heartdev", "on  send heart=" + this.result + " " + this.data);
                // TextUtils.isEmpty is true for both null and "". An empty string therefore falls
                // back to a default holder instead of being handed to JsonParser.
                if (!TextUtils.isEmpty(this.data)) {
                    this.sendHeartReq = JsonParser.fromJson(this.data, SendHeartReq.class);
                } else {
                    this.sendHeartReq = new SendHeartReq();
                }
            }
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
        public String toString() {
            return "SendHeardRsp{" +
                    "result=" + this.result +
                    ", data=" + this.data;
        }

        /**
         * Target type for the reply's JSON text. Its six fields line up, in the same order, with
         * the parameters of IChannelHeartClient.onSendHeartSucceed.
         */
        public static class SendHeartReq implements Serializable {

            public long fansUid;
            public long idolUid;
            public int fansHeartNum;
            public int fansHeartConsumeNum;
            public int idolFansNum;
            public int idolHeartNum;

        }
    }

    /**
     * Result Codes
     */
    public static class ResultCodes {

        /**
         * CODE_0 equals the value that every JSON-carrying decode in this class tests with
         * intValue() != 0 to pick its success branch.
         */
        public static final Uint32 CODE_0 = new Uint32(0);
        public static final Uint32 CODE_220000 = new Uint32(220000);
        public static final Uint32 CODE_220001 = new Uint32(220001);
        public static final Uint32 CODE_220002 = new Uint32(220002);
        public static final Uint32 CODE_220003 = new Uint32(220003);
    }

    /**
     * Request carrying a single Uint32 user id; its reply type is infoRes. toString labels the
     * field stUid.
     */
    public static class InfoReq implements IEntProtocol {

        public static final String
                ONE_KEY_TAG = "OneKeyTag";
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_FANS;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_HEART_INFO_REQ;

        public Uint32 userId = new Uint32(0);

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(userId);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {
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
        public String toString() {
            return "infoReq{" +
                    "stUid=" + this.userId +
                    '}';
        }
    }

    /**
     * Follows the same decode pattern as cliFansVoteRes: result code first, then the JSON string
     * only on 0. The parsed InfoM is the object type taken by IChannelHeartClient.onQueryInfo.
     */
    public static class infoRes implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_FANS;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_HEART_INFO_RSP;

        public Uint32 result = new Uint32(0);
        public String data;
        public InfoM info;

        @Override
        public void encode(ProtoPacket pkt) {
        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            if (this.result.intValue() != 0) {
                this.info = new InfoM();
            } else {
                this.data = reader.readString();
                Logger2.info("heartdev", "on  heart fragment query info=" + this.result + " " + this.data);
                if (!TextUtils.isEmpty(this.data)) {
                    this.info = JsonParser.fromJson(this.data, InfoM.class);
                } else {
                    this.info = new InfoM();
                }
            }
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
        public String toString() {
            return "infoRsp{" +
                    "result=" + this.result +
                    ", data=" + this.data;
        }

        /**
         * The three strings start as "", so a failed or empty reply yields empty head, nick and
         * tip values rather than null.
         */
        public static class InfoM implements Serializable {

            public long fansUid;
            public long idolUid;
            public int fansHeartNum;
            public int fansHeartConsumeNum;
            public int idolFansNum;
            public int idolHeartNum;
            public String idolHead = "";
            public String idolNick = "";
            public String tip = "";
        }
    }

    /**
     * Incoming-only message, so encode does nothing. result has no initial value and stays null
     * until decode runs, unlike the other reply classes, which start at Uint32(0).
     */
    public static class HeartIncrease implements IEntProtocol {

        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_FANS;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_HEART_INCREASE;

        public Uint32 result;
        public String data;
        public Num num;

        @Override
        public void encode(ProtoPacket pkt) {
        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            // The string is read before the result is checked. The payload must therefore hold a
            // string after the code even on failure, whereas cliFansVoteRes and infoRes stop after
            // the code. data is kept on failure too, but only parsed and logged on success.
            this.data = reader.readString();
            if (this.result.intValue() != 0) {
                this.num = new Num();
            } else {
                if (!TextUtils.isEmpty(this.data)) {
                    this.num = JsonParser.fromJson(this.data, Num.class);
                } else {
                    this.num = new Num();
                }
                Logger2.info("heartdev", "on  get Heart" + this.data);
            }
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
        public String toString() {
            return "infoRsp{" +
                    "data=" + this.data;
        }

        /**
         * Holder filled from HeartIncrease's JSON; on failure or empty text both numbers stay 0.
         */
        public static class Num implements Serializable {

            public int fansHeartNum;
            public long fansUid;
        }
    }

    /**
     * Seven numbered constants with values 1 to 7. Unlike the id constants these fields are not
     * final.
     */
    public static class HeartTypes {

        public static Uint32 TYPE_1 = new Uint32(1);
        public static Uint32 TYPE_2 = new Uint32(2);
        public static Uint32 TYPE_3 = new Uint32(3);
        public static Uint32 TYPE_4 = new Uint32(4);
        public static Uint32 TYPE_5 = new Uint32(5);
        public static Uint32 TYPE_6 = new Uint32(6);
        public static Uint32 TYPE_7 = new Uint32(7);
    }

    /**
     * String key constants, also declared non-final.
     */
    public static class InfoKeys {

        public static String KEY_LEVEL = "level";
        public static String KEY_TOTAL_EXP = "totalExp";
        public static String KEY_DISTANCE = "distance";
        public static String KEY_LEVEL_EXP = "levelExp";
        public static String KEY_LEADER_PCT = "leaderPct";
    }

    /**
     * Registration is explicit: a message class defined in this file reaches ProtosMapper only if
     * it appears in this argument list.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(
                SendHeart.class,
                cliFansVoteRes.class,
                infoRes.class,
                HeartIncrease.class,
                FansInfoReq.class,
                FansInfoRes.class,
                AnchorPriceReq.class,
                AnchorPriceRes.class,
                AnchorInfoReq.class,
                AnchorInfoRsp.class,
                UserInfoReq.class,
                UserInfoRsp.class,
                IntimacyReq.class,
                IntimacyRsp.class
        );
    }

    /**
     * The payload is a FansAnchorUid pair followed by the appData string map. AnchorInfoReq and
     * IntimacyReq write the same layout under other command ids.
     */
    public static class FansInfoReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_FANS_INFO_REQ;
        /**
         * A two-uid pair rather than a single id. Both anchorUid and fansUid default to 0, so the
         * caller must set each one.
         */
        public FansAnchorUid userId = new FansAnchorUid();
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            userId.marshall(writer);
            ProtoMapWriter.writeStringMap(writer, appData);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {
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
        public String toString() {
            return "cliQueryFansInfoReq{" +
                    "stUid=" + userId +
                    ", appData=" + appData +
                    '}';
        }
    }

    /**
     * Flat reply with eight Uint32 values read unconditionally: there is no branch on result, and
     * every field is reassigned by decode. The first eight parameters of
     * onQueryIntimacyInfoSucceed match these fields in this order; its last, leaderPct, is not
     * among them.
     */
    public static class FansInfoRes implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_FANS_INFO_RSP;

        public Uint32 result = new Uint32(0);
        public Uint32 heartNum = new Uint32(0);
        public Uint32 fansLevel = new Uint32(0);
        public Uint32 intimacyLevel = new Uint32(0);
        public Uint32 totalTask = new Uint32(0);
        public Uint32 finishTask = new Uint32(0);
        public Uint32 fansExp = new Uint32(0);
        public Uint32 distance = new Uint32(0);

        @Override
        public void encode(ProtoPacket pkt) {

        }

        @Override
        public void decode(ProtoPacket pkt) {
            // Reads are positional. Moving one line would shift every later value into the wrong
            // field rather than raise an error.
            ProtoReader reader = new ProtoReader(pkt.getData());
            result = reader.readUint32();
            this.heartNum = reader.readUint32();
            this.fansLevel = reader.readUint32();
            this.intimacyLevel = reader.readUint32();
            this.totalTask = reader.readUint32();
            this.finishTask = reader.readUint32();
            this.fansExp = reader.readUint32();
            this.distance = reader.readUint32();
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
        public String toString() {
            return "cliQueryFansInfoRes{" +
                    "result=" + result +
                    ", heartNum=" + heartNum +
                    ", fansLevel=" + fansLevel +
                    ", intimacyLevel=" + intimacyLevel +
                    ", totalTask=" + totalTask +
                    ", finishTask=" + finishTask +
                    ", fansExp=" + fansExp +
                    ", distance=" + distance +
                    '}';
        }
    }

    /**
     * Unlike FansInfoReq, this payload opens with a single anchorUid instead of a FansAnchorUid
     * pair, then appends appData.
     */
    public static class AnchorPriceReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_ANCHOR_PRICE_REQ;
        public Uint32 anchorUid = new Uint32(0);
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorUid);
            ProtoMapWriter.writeStringMap(writer, appData);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {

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
        public String toString() {
            return "cliQueryAnchorPriceReq{" +
                    "anchorUid=" + anchorUid +
                    ", appData=" + appData +
                    '}';
        }
    }

    /**
     * Three Uint32 values are followed by a string-to-string map, which readStringMap loads into
     * the price instance created with this object.
     */
    public static class AnchorPriceRes implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_ANCHOR_PRICE_RSP;
        public Uint32 result = new Uint32(0);
        public Uint32 medals = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Map<String, String> price = new HashMap<>();
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {

        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            this.medals = reader.readUint32();
            this.anchorUid = reader.readUint32();
            // The map is read last, after anchorUid, matching its position in the payload.
            ProtoMapReader.readStringMap(reader, this.price);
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
        public String toString() {
            return "cliQueryAnchorPriceRes{" +
                    "result=" + result +
                    ", medals=" + medals +
                    ", anchorUid=" + anchorUid +
                    ", price=" + price +
                    ", appData=" + appData +
                    '}';
        }
    }


    /**
     * Same payload layout as FansInfoReq, a fans and anchor uid pair then appData, sent under
     * command 0x006C.
     */
    public static class AnchorInfoReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_ANCHOR_INFO_REQ;
        public FansAnchorUid userId = new FansAnchorUid();
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            userId.marshall(writer);
            ProtoMapWriter.writeStringMap(writer, appData);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {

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
        public String toString() {
            return "cliQueryAnchorInfoReq{" +
                    "stUid=" + userId +
                    ", appData=" + appData +
                    '}';
        }
    }

    /**
     * Reads four Uint32 values, then a string map into appData. These five values match the
     * parameters of onQueryAnchorInfo in order. price is a single Uint32 here, while
     * AnchorPriceRes carries price as a map.
     */
    public static class AnchorInfoRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_ANCHOR_INFO_RSP;
        public static final String KEY_LIVING_ROOM_OW_ID = "livingRoomOwId";
        public Uint32 result = new Uint32(0);
        public Uint32 medals = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 price = new Uint32(0);
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {

        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            this.medals = reader.readUint32();
            this.anchorUid = reader.readUint32();
            this.price = reader.readUint32();
            ProtoMapReader.readStringMap(reader, this.appData);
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
        public String toString() {
            return "cliQueryAnchorInfoRsp";
        }
    }

    /**
     * Request carrying one Uint32 uid, answered by UserInfoRsp.
     */
    public static class UserInfoReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_USER_INFO_REQ;
        public Uint32 uid = new Uint32(0);

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {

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
        public String toString() {
            return "PQueryUserInfo{" +
                    "uid=" + uid +
                    '}';
        }
    }

    /**
     * Eight Uint32 values, read in declaration order with no branch on result.
     */
    public static class UserInfoRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_USER_INFO_RSP;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 ballot = new Uint32(0);
        public Uint32 quota = new Uint32(0);
        public Uint32 grade = new Uint32(0);
        public Uint32 experience = new Uint32(0);
        public Uint32 expToUpgrade = new Uint32(0);
        public Uint32 totalExp = new Uint32(0);

        @Override
        public void encode(ProtoPacket pkt) {

        }

        @Override
        public void decode(ProtoPacket pkt) {
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            this.uid = reader.readUint32();
            this.ballot = reader.readUint32();
            this.quota = reader.readUint32();
            this.grade = reader.readUint32();
            this.experience = reader.readUint32();
            this.expToUpgrade = reader.readUint32();
            this.totalExp = reader.readUint32();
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
        public String toString() {
            return "PQueryUserInfoRsp{" +
                    "result=" + result +
                    ", uid=" + uid +
                    ", ballot=" + ballot +
                    ", quota=" + quota +
                    ", grade=" + grade +
                    ", experience=" + experience +
                    ", expToUpgrade=" + expToUpgrade +
                    ", totalExp=" + totalExp +
                    '}';
        }
    }

    /**
     * Same payload layout as FansInfoReq and AnchorInfoReq, under command 0x00D1.
     */
    public static class IntimacyReq implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_INTIMACY_REQ;
        public FansAnchorUid userId = new FansAnchorUid();
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {
            ProtoWriter writer = new ProtoWriter();
            userId.marshall(writer);
            ProtoMapWriter.writeStringMap(writer, appData);
            pkt.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket pkt) {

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
        public String toString() {
            return "PQueryIntimacy{" +
                    "stUid=" + userId +
                    ", appData=" + appData +
                    '}';
        }
    }

    /**
     * The first eight reads follow UserInfoRsp's exact order, and fansLevel and heartNum are
     * appended after totalExp. The first seven of those values line up with
     * onQueryIntimacySucceed's seven parameters.
     */
    public static class IntimacyRsp implements IEntProtocol {
        public static final Uint32 SERVICE_ID = ChannelHeartProtocol.ServiceIds.SERVICE_HEART;
        public static final Uint32 COMMAND_ID = ChannelHeartProtocol.CommandIds.CMD_INTIMACY_RSP;
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 ballot = new Uint32(0);
        public Uint32 quota = new Uint32(0);
        public Uint32 grade = new Uint32(0);
        public Uint32 experience = new Uint32(0);
        public Uint32 expToUpgrade = new Uint32(0);
        public Uint32 totalExp = new Uint32(0);
        public Uint32 fansLevel = new Uint32(0);
        public Uint32 heartNum = new Uint32(0);
        public Map<String, String> appData = new HashMap<>();

        @Override
        public void encode(ProtoPacket pkt) {

        }

        @Override
        public void decode(ProtoPacket pkt) {
            // fansLevel and heartNum are read only after totalExp, so they depend on the eight
            // earlier values being present.
            ProtoReader reader = new ProtoReader(pkt.getData());
            this.result = reader.readUint32();
            this.uid = reader.readUint32();
            this.ballot = reader.readUint32();
            this.quota = reader.readUint32();
            this.grade = reader.readUint32();
            this.experience = reader.readUint32();
            this.expToUpgrade = reader.readUint32();
            this.totalExp = reader.readUint32();
            this.fansLevel = reader.readUint32();
            this.heartNum = reader.readUint32();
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
        public String toString() {
            return "PQueryIntimacyRsp";
        }
    }

    /**
     * Marshallable pair that is only ever written here, because unmarshall is empty. Field
     * declaration order, anchor then fans, differs from the order marshall writes them in.
     */
    public static class FansAnchorUid implements Marshallable {
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 fansUid = new Uint32(0);

        // Wire order is fans uid first, then anchor uid.
        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(fansUid);
            writer.writeUint32(anchorUid);
        }

        @Override
        public void unmarshall(ProtoReader reader) {

        }

        @Override
        public String toString() {
            // Prints anchorUid first, and it appears inside the toString of each request that
            // embeds this pair, under the label stUid.
            return "stFansAnchorUid{" +
                    "anchorUid=" + anchorUid +
                    ", fansUid=" + fansUid +
                    '}';
        }
    }
}

package com.garvato.core.noble;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The noble service's messages (NobleCore): noble info, noble chat, noble-bought broadcasts, and the growth card,
 * flash light, honour, super seats and sale commission of the noble growth service. Requests are only written and
 * answers and broadcasts only read; a map or list goes as a Uint32 count followed by its entries.
 */
public class NobleProtocol {

    /** The services (max types). */
    public static class MsgMaxType {
        public static final Uint32 NOBLE_INFO_TYPE = new Uint32(8805);
        public static final Uint32 NOBLE_CHAT_TYPE = new Uint32(8806);
        public static final Uint32 BUY_NOBLE_TYPE = new Uint32(8807);
        public static final Uint32 NOBLE_GROWUP_TYPE = new Uint32(8809);
    }

    public static void init() {
        ProtosMapper.registerProtos(NobleInfoRsp.class, PMobUserAddChannelNotifyRsp.class, NobleChatRsp.class,
                NobleChatRemainRsp.class, NobleChatMsgBc.class, BuyNobleBc.class, NobleOverDueNoticeRsp.class,
                PMobNobelGrowupCardRsp.class, PMobNobelActFlastLightRsp.class, PMobSetNobelActFlastLightRsp.class,
                PMobNobelCardHonour.class, PNobleMobQueryInfoByUidsRsp.class, PMobNobelMallVipStandRsp.class,
                PMobNobelMallVipStandRemove.class, PMobNobelMallBroadcast.class, PMobileSaleNobelCommissionWarn.class,
                PMobileNobelSaleCommisionDetailResp.class);
    }

    /** A message of one (service, command) pair. */
    abstract static class Message implements IEntProtocol {
        private final Uint32 service;
        private final Uint32 command;

        Message(Uint32 service, Uint32 command) {
            this.service = service;
            this.command = command;
        }

        @Override
        public Uint32 getServiceId() {
            return service;
        }

        @Override
        public Uint32 getCommandId() {
            return command;
        }
    }

    /** A message the client sends: nothing to read. */
    abstract static class Request extends Message {
        Request(Uint32 service, Uint32 command) {
            super(service, command);
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }

    /** A message the server sends: nothing to write. */
    abstract static class Response extends Message {
        Response(Uint32 service, Uint32 command) {
            super(service, command);
        }

        @Override
        public void encode(ProtoPacket packet) {
        }
    }

    // noble info

    /** The mall's noble info request. */
    public static class NobleInfoReq extends Request {
        public static final Uint32 NOBLE_INFO_REQ_TYPE = new Uint32(1);

        public NobleInfoReq() {
            super(MsgMaxType.NOBLE_INFO_TYPE, NOBLE_INFO_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            packet.setData(new ProtoWriter().toBytes());
        }
    }

    /** Users' noble levels: code, then the infos, each keyed by the KEY_ constants. */
    public static class NobleInfoRsp extends Response {
        public static final Uint32 NOBLE_INFO_MSG_TYPE = new Uint32(2);
        public static final Uint32 KEY_UID = new Uint32(1);
        public static final Uint32 KEY_NICK = new Uint32(2);
        public static final Uint32 KEY_LEVEL = new Uint32(3);
        public static final Uint32 KEY_HAS_SEAT = new Uint32(4);
        public static final Uint32 KEY_ACT_NOBLE_TYPE = new Uint32(5);
        public Uint32 code = new Uint32(0);
        public List<Map<Uint32, String>> infos = new ArrayList<>();

        public NobleInfoRsp() {
            super(MsgMaxType.NOBLE_INFO_TYPE, NOBLE_INFO_MSG_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            code = reader.readUint32();
            ProtoMapReader.readUint32StringMapList(reader, infos);
        }
    }

    /** Asks to be told of nobles entering the channel: uid, channel type, notify type. */
    public static class PMobUserAddChannelNotifyReq extends Request {
        public static final Uint32 ADD_CHANNEL_NOTIFY_REQ_TYPE = new Uint32(3);
        public Uint32 uid = new Uint32(0);
        public Uint32 channelType = new Uint32(0);
        public Uint32 notifyType = new Uint32(0);

        public PMobUserAddChannelNotifyReq() {
            super(MsgMaxType.NOBLE_INFO_TYPE, ADD_CHANNEL_NOTIFY_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(channelType);
            writer.writeUint32(notifyType);
            packet.setData(writer.toBytes());
        }
    }

    public static class PMobUserAddChannelNotifyRsp extends Response {
        public static final Uint32 ADD_CHANNEL_NOTIFY_TYPE = new Uint32(4);
        public Uint32 code = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        public PMobUserAddChannelNotifyRsp() {
            super(MsgMaxType.NOBLE_INFO_TYPE, ADD_CHANNEL_NOTIFY_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            code = reader.readUint32();
            uid = reader.readUint32();
        }
    }

    // noble chat

    /** A noble's chat line: uid, sid, subSid, nickName, content, extras. */
    public static class NobleChatReq extends Request {
        public static final Uint32 NOBLE_CHAT_REQ_TYPE = new Uint32(1);
        public Uint32 uid = new Uint32(0);
        public Uint32 sid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);
        public String nickName = "";
        public String content = "";
        public Map<String, String> extras = new HashMap<>();

        public NobleChatReq() {
            super(MsgMaxType.NOBLE_CHAT_TYPE, NOBLE_CHAT_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(sid);
            writer.writeUint32(subSid);
            writer.writeString(nickName);
            writer.writeString(content);
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setData(writer.toBytes());
        }
    }

    public static class NobleChatRsp extends Response {
        public static final Uint32 NOBLE_CHAT_RSP_TYPE = new Uint32(2);
        public Uint32 resultCode = new Uint32(0);
        public Uint32 subCode = new Uint32(0);
        public String reason = "";

        public NobleChatRsp() {
            super(MsgMaxType.NOBLE_CHAT_TYPE, NOBLE_CHAT_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            subCode = reader.readUint32();
            reason = reader.readString();
        }
    }

    /** Asks how many noble chats and nick colours are left. */
    public static class NobleChatRemainReq extends Request {
        public static final Uint32 NOBLE_CHAT_REMAIN_REQ_TYPE = new Uint32(3);
        public Map<String, String> extras = new HashMap<>();

        public NobleChatRemainReq() {
            super(MsgMaxType.NOBLE_CHAT_TYPE, NOBLE_CHAT_REMAIN_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setData(writer.toBytes());
        }
    }

    /** code, uid, chatFlag, nickFlag, then extras (nick_limit, chat_limit). */
    public static class NobleChatRemainRsp extends Response {
        public static final Uint32 NOBLE_CHAT_REMAIN_RSP_TYPE = new Uint32(4);
        public Uint32 code = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 chatFlag = new Uint32(0);
        public Uint32 nickFlag = new Uint32(0);
        public Map<String, String> extras = new HashMap<>();

        public NobleChatRemainRsp() {
            super(MsgMaxType.NOBLE_CHAT_TYPE, NOBLE_CHAT_REMAIN_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            code = reader.readUint32();
            uid = reader.readUint32();
            chatFlag = reader.readUint32();
            nickFlag = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extras);
        }
    }

    /** Noble chat lines of the channel, each keyed by Uint32 (KEY_VIDEO_FLAG "1": a common chat line). */
    public static class NobleChatMsgBc extends Response {
        public static final Uint32 NOBLE_CHAT_MSG_BC_TYPE = new Uint32(5);
        public static final Uint32 KEY_VIDEO_FLAG = new Uint32(10);
        public List<Map<Uint32, String>> messages = new ArrayList<>();

        public NobleChatMsgBc() {
            super(MsgMaxType.NOBLE_CHAT_TYPE, NOBLE_CHAT_MSG_BC_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readUint32StringMapList(new ProtoReader(packet.getData()), messages);
        }
    }

    /** A noble was bought: the info map, keyed by the KEY_ constants. */
    public static class BuyNobleBc extends Response {
        public static final Uint32 BUY_NOBLE_BC_TYPE = new Uint32(1);
        public static final Uint32 KEY_UID = new Uint32(1);
        public static final Uint32 KEY_NICK = new Uint32(2);
        public static final Uint32 KEY_TYPE = new Uint32(3);
        public static final Uint32 KEY_LEVEL = new Uint32(4);
        public static final Uint32 KEY_NOBLE_LEVEL = new Uint32(5);
        public Map<Uint32, String> nobleInfo = new HashMap<>();

        public BuyNobleBc() {
            super(MsgMaxType.BUY_NOBLE_TYPE, BUY_NOBLE_BC_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readUint32StringMap(new ProtoReader(packet.getData()), nobleInfo);
        }
    }

    // noble growth

    /** The noble is about to expire: code, uid, state, notifyType, expireTime, saveTime (seconds). */
    public static class NobleOverDueNoticeRsp extends Response {
        public static final Uint32 OVERDUE_NOTICE_TYPE = new Uint32(20);
        public Uint32 code = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 state = new Uint32(0);
        public Uint32 notifyType = new Uint32(0);
        public String expireTime = "";
        public String saveTime = "";

        public NobleOverDueNoticeRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, OVERDUE_NOTICE_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            code = reader.readUint32();
            uid = reader.readUint32();
            state = reader.readUint32();
            notifyType = reader.readUint32();
            expireTime = reader.readString();
            saveTime = reader.readString();
        }
    }

    /** Asks for a user's growth card: uid, extras. */
    public static class PMobNobelGrowupCardReq extends Request {
        public static final Uint32 GROWUP_CARD_REQ_TYPE = new Uint32(1);
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extras = new HashMap<>();

        public PMobNobelGrowupCardReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, GROWUP_CARD_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extras);
            packet.setData(writer.toBytes());
        }
    }

    /**
     * A user's growth card: result (not 0: the user moved up), uid, type (the noble level, 0: none), countdown (seconds
     * of the noble left), growth (seconds of growth left), then extras.
     */
    public static class PMobNobelGrowupCardRsp extends Response {
        public static final Uint32 GROWUP_CARD_RSP_TYPE = new Uint32(2);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 countdown = new Uint32(0);
        public Uint32 growth = new Uint32(0);
        public Map<String, String> extras = new HashMap<>();

        public PMobNobelGrowupCardRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, GROWUP_CARD_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            uid = reader.readUint32();
            type = reader.readUint32();
            countdown = reader.readUint32();
            growth = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extras);
        }

        @Override
        public String toString() {
            return "PMobNobelGrowupCardRsp{result=" + result + ", uid=" + uid + ", type=" + type + ", countdown="
                    + countdown + ", growth=" + growth + ", extras=" + extras + '}';
        }
    }

    public static class PMobNobelActFlastLightReq extends Request {
        public static final Uint32 ACT_FLASTLIGHT_REQ_TYPE = new Uint32(3);
        public Uint32 uid = new Uint32(0);

        public PMobNobelActFlastLightReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, ACT_FLASTLIGHT_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            packet.setData(writer.toBytes());
        }
    }

    /** The flash lights: result, uid, flashState (1: off), then the lights (state "2": lit; type, uri, endTime). */
    public static class PMobNobelActFlastLightRsp extends Response {
        public static final Uint32 ACT_FLASTLIGHT_RSP_TYPE = new Uint32(4);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 flashState = new Uint32(0);
        public List<Map<String, String>> vecInfo = new ArrayList<>();

        public PMobNobelActFlastLightRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, ACT_FLASTLIGHT_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            uid = reader.readUint32();
            flashState = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, vecInfo);
        }
    }

    /** Turns the flash light on (flag 0) or off (1). */
    public static class PMobSetNobelActFlastLightReq extends Request {
        public static final Uint32 SET_ACT_FLASTLIGHT_REQ_TYPE = new Uint32(5);
        public Uint32 uid = new Uint32(0);
        public Uint32 flag = new Uint32(0);

        public PMobSetNobelActFlastLightReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, SET_ACT_FLASTLIGHT_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(flag);
            packet.setData(writer.toBytes());
        }
    }

    public static class PMobSetNobelActFlastLightRsp extends Response {
        public static final Uint32 SET_ACT_FLASTLIGHT_RSP_TYPE = new Uint32(6);
        public Uint32 result = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        public PMobSetNobelActFlastLightRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, SET_ACT_FLASTLIGHT_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            uid = reader.readUint32();
        }
    }

    /**
     * A user's honour changed: uid, type (5: login days, 6: big pay), points and rank of the honour, honorValue (the
     * change, in tenths), currentValue and nextValue (the level's progress), then extInfo (jifen, source, nobleLevel ...).
     */
    public static class PMobNobelCardHonour extends Response {
        public static final Uint32 CARD_HONOUR_TYPE = new Uint32(7);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public Uint32 points = new Uint32(0);
        public Uint32 rank = new Uint32(0);
        public Uint32 honorValue = new Uint32(0);
        public Uint32 currentValue = new Uint32(0);
        public Uint32 nextValue = new Uint32(0);
        public Map<String, String> extInfo = new HashMap<>();

        public PMobNobelCardHonour() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, CARD_HONOUR_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            uid = reader.readUint32();
            type = reader.readUint32();
            points = reader.readUint32();
            rank = reader.readUint32();
            honorValue = reader.readUint32();
            currentValue = reader.readUint32();
            nextValue = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extInfo);
        }

        @Override
        public String toString() {
            return "PMobNobelCardHonour{uid=" + uid + ", type=" + type + ", points=" + points + ", rank=" + rank
                    + ", honorValue=" + honorValue + ", extInfo=" + extInfo + '}';
        }
    }

    /** Sets a user's system honour text: uid, honourType, honourText. */
    public static class PNobelMobSysHonourUpdateReq extends Request {
        public static final Uint32 SYS_HONOUR_UPDATE_REQ_TYPE = new Uint32(8);
        public Uint32 uid = new Uint32(0);
        public Uint32 honourType = new Uint32(0);
        public String honourText = "";

        public PNobelMobSysHonourUpdateReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, SYS_HONOUR_UPDATE_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(honourType);
            writer.writeString(honourText);
            packet.setData(writer.toBytes());
        }
    }

    /** Asks for the nobles of some users: the asking uid, the query type, the uids. */
    public static class PNobleMobQueryInfoByUidsReq extends Request {
        public static final Uint32 QUERY_BY_UIDS_REQ_TYPE = new Uint32(9);
        public Uint32 uid = new Uint32(0);
        public Uint32 type = new Uint32(0);
        public List<Uint32> uids = new ArrayList<>();

        public PNobleMobQueryInfoByUidsReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, QUERY_BY_UIDS_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(type);
            ProtoMapWriter.writeUint32List(writer, uids);
            packet.setData(writer.toBytes());
        }
    }

    /** uid (the asker), state (the query type), then the items (uid, nick, nobelLevel, hasSeat, actNobleType). */
    public static class PNobleMobQueryInfoByUidsRsp extends Response {
        public static final Uint32 QUERY_BY_UIDS_RSP_TYPE = new Uint32(10);
        public Uint32 uid = new Uint32(0);
        public Uint32 state = new Uint32(0);
        public List<Map<String, String>> items = new ArrayList<>();

        public PNobleMobQueryInfoByUidsRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, QUERY_BY_UIDS_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            uid = reader.readUint32();
            state = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, items);
        }
    }

    /** Asks for the super seats of the mall (params: flag "1" in a channel). */
    public static class PMobNobelMallVipStandReq extends Request {
        public static final Uint32 MALL_VIP_STAND_REQ_TYPE = new Uint32(11);
        public Map<String, String> params = new HashMap<>();

        public PMobNobelMallVipStandReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, MALL_VIP_STAND_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, params);
            packet.setData(writer.toBytes());
        }
    }

    /** The seats (uid, grade, nick, jifen, showInChn, showTime, honour), then extras ("first" "0": added seats). */
    public static class PMobNobelMallVipStandRsp extends Response {
        public static final Uint32 MALL_VIP_STAND_RSP_TYPE = new Uint32(12);
        public List<Map<String, String>> seats = new ArrayList<>();
        public Map<String, String> extras = new HashMap<>();

        public PMobNobelMallVipStandRsp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, MALL_VIP_STAND_RSP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readStringMapList(reader, seats);
            ProtoMapReader.readStringMap(reader, extras);
        }
    }

    /** The uids whose super seats are gone. */
    public static class PMobNobelMallVipStandRemove extends Response {
        public static final Uint32 MALL_VIP_REMOVE_TYPE = new Uint32(13);
        public List<Uint32> uids = new ArrayList<>();

        public PMobNobelMallVipStandRemove() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, MALL_VIP_REMOVE_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readUint32List(new ProtoReader(packet.getData()), uids);
        }
    }

    /** Nobles entering the channel (uid, grade, nick, jifen, showInChn). */
    public static class PMobNobelMallBroadcast extends Response {
        public static final Uint32 MALL_BROADCAST_TYPE = new Uint32(14);
        public List<Map<String, String>> channels = new ArrayList<>();

        public PMobNobelMallBroadcast() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, MALL_BROADCAST_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoMapReader.readStringMapList(new ProtoReader(packet.getData()), channels);
        }
    }

    /** A noble sold through the seller: saleUid, uid, then info (nick, nobelLevel, commision, time). */
    public static class PMobileSaleNobelCommissionWarn extends Response {
        public static final Uint32 COMMISSION_WARN_TYPE = new Uint32(15);
        public Uint32 saleUid = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Map<String, String> info = new HashMap<>();

        public PMobileSaleNobelCommissionWarn() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, COMMISSION_WARN_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            saleUid = reader.readUint32();
            uid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, info);
        }

        @Override
        public String toString() {
            return "PMobileSaleNobelCommissionWarn{saleUid=" + saleUid + ", uid=" + uid + ", info=" + info + '}';
        }
    }

    public static class PMobileNobelSaleCommisionDetailReq extends Request {
        public static final Uint32 COMMISSION_DETAIL_REQ_TYPE = new Uint32(16);
        public Uint32 uid = new Uint32(0);

        public PMobileNobelSaleCommisionDetailReq() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, COMMISSION_DETAIL_REQ_TYPE);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            packet.setData(writer.toBytes());
        }
    }

    /** saleUid, then the sales (uid, nobelLevel, nick, commision, time). */
    public static class PMobileNobelSaleCommisionDetailResp extends Response {
        public static final Uint32 COMMISSION_DETAIL_RESP_TYPE = new Uint32(17);
        public Uint32 saleUid = new Uint32(0);
        public List<Map<String, String>> details = new ArrayList<>();

        public PMobileNobelSaleCommisionDetailResp() {
            super(MsgMaxType.NOBLE_GROWUP_TYPE, COMMISSION_DETAIL_RESP_TYPE);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            saleUid = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, details);
        }
    }
}

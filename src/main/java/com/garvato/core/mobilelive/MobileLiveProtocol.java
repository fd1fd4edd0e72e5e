package com.garvato.core.mobilelive;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages of mobile live: anchor auth and live state, hearts, tapes and replays, predictions,
 * virtual users, warnings and shares. The service (max type) is a MsgMaxType group, the command
 * (min type) a MsgMinType; a request writes its fields in declaration order and a reply or
 * broadcast reads them in the same order.
 */
public class MobileLiveProtocol {

    public static final class MsgMaxType {
        public static final Uint32 ANCHOR_AUTH_GROUP = new Uint32(9401);
        public static final Uint32 MOBILE_LIVE = ANCHOR_AUTH_GROUP;
        public static final Uint32 P_QUERY_GROUP = new Uint32(9402);
        public static final Uint32 VIRTUAL_USER_GROUP = new Uint32(9403);
        public static final Uint32 RECORD_GROUP = new Uint32(9404);
        public static final Uint32 MOBILE_LIVE_REPLAY = RECORD_GROUP;
        public static final Uint32 VIDEO_WARN_GROUP = new Uint32(1012);
        public static final Uint32 MOBILE_LIVE_DESCANT = VIDEO_WARN_GROUP;
        public static final Uint32 SHARE_GROUP = new Uint32(9406);
        public static final Uint32 MOBILE_LIVE_SHARE = SHARE_GROUP;
    }

    public static final class MsgMinType {
        public static final Uint32 ANCHOR_SIMPLE_AUTH_REQ = new Uint32(1);
        public static final Uint32 ANCHOR_SIMPLE_AUTH_RSP = new Uint32(2);
        public static final Uint32 ANCHOR_AUTH_REQ = new Uint32(3);
        public static final Uint32 ANCHOR_AUTH_RSP = new Uint32(4);
        public static final Uint32 ANCHOR_AUTH_CH_RSP = new Uint32(5);
        public static final Uint32 FANS_SEND_BALLOT_REQ = new Uint32(6);
        public static final Uint32 FANS_SEND_BALLOT_RSP = new Uint32(7);
        public static final Uint32 ANCHOR_BALLOT_BROAD = new Uint32(8);
        public static final Uint32 LIVE_SHOW_STATUS_REQ = new Uint32(9);
        public static final Uint32 LIVE_SHOW_STATUS_RES = new Uint32(10);
        public static final Uint32 ANCHOR_STOP_LIVE_REQ = new Uint32(11);
        public static final Uint32 ANCHOR_STOP_LIVE_RSP = new Uint32(12);
        public static final Uint32 ANCHOR_HEART_BEAT_REQ = new Uint32(13);
        public static final Uint32 ANCHOR_SEND_HEART_BEAT_RSP = new Uint32(14);
        public static final Uint32 ANCHOR_STOP_LIVE_BC = new Uint32(15);
        public static final Uint32 LIVE_STATUS_NOTIFY = new Uint32(16);
        public static final Uint32 GET_TAPE_FANS_REQ = new Uint32(17);
        public static final Uint32 GET_TAPE_FANS_RSP = new Uint32(18);
        public static final Uint32 GET_TAPE_REQ = new Uint32(19);
        public static final Uint32 GET_TAPE_RSP = new Uint32(20);
        public static final Uint32 QUERY_VIDEO_URL_REQ = new Uint32(21);
        public static final Uint32 QUERY_VIDEO_URL_RSP = new Uint32(22);
        public static final Uint32 QUERY_RECORD_HISTORY_REQ = new Uint32(23);
        public static final Uint32 QUERY_RECORD_HISTORY_RSP = new Uint32(24);
        public static final Uint32 ANCHOR_ALTER_TITLE_REQ = new Uint32(25);
        public static final Uint32 ANCHOR_ALTER_TITLE_RSP = new Uint32(26);
        public static final Uint32 DELETE_RECORD_HISTORY_REQ = new Uint32(27);
        public static final Uint32 DELETE_RECORD_HISTORY_RSP = new Uint32(28);
        public static final Uint32 QUERY_REPLAY_NUM_REQ = new Uint32(29);
        public static final Uint32 QUERY_REPLAY_NUM_RSP = new Uint32(30);
        public static final Uint32 LIVING_ANCHOR_ATTENTION_BROAD = new Uint32(31);
        public static final Uint32 ANCHOR_QUERY_PREDICT_REQ = new Uint32(32);
        public static final Uint32 ANCHOR_QUERY_PREDICT_RSP = new Uint32(33);
        public static final Uint32 ANCHOR_START_PREDICT_REQ = new Uint32(34);
        public static final Uint32 ANCHOR_START_PREDICT_RSP = new Uint32(35);
        public static final Uint32 ANCHOR_ABANDON_PREDICT_REQ = new Uint32(36);
        public static final Uint32 ANCHOR_ABANDON_PREDICT_RSP = new Uint32(37);
        public static final Uint32 GET_BS2TOKEN_REQ = new Uint32(38);
        public static final Uint32 GET_BS2_TOKEN_RSP = new Uint32(39);
        public static final Uint32 QUERY_RECENT_LIVE_REQ = new Uint32(40);
        public static final Uint32 QUERY_RECENT_LIVE_RSP = new Uint32(41);
        public static final Uint32 QUERY_LIVE_SET_RECORD_REQ = new Uint32(42);
        public static final Uint32 QUERY_LIVE_SET_RECORD_RSP = new Uint32(43);
        public static final Uint32 P_GET_CHANNEL_ID_BY_UID_REQ = new Uint32(44);
        public static final Uint32 P_GET_CHANNEL_ID_BY_UID_RSP = new Uint32(45);
        public static final Uint32 QUERY_ANCHOR_COVER_CHECK_RESULT_RSP = new Uint32(46);
        public static final Uint32 GET_USER_LIVE_CONTEXT_REQ = new Uint32(47);
        public static final Uint32 GET_USER_LIVE_CONTEXT_RSP = new Uint32(48);
        public static final Uint32 FANS_CHAT_MSG_REQ = new Uint32(49);
        public static final Uint32 FANS_ENTER_LIVING_REQ = new Uint32(50);
        public static final Uint32 FANS_LEAVE_LIVING_REQ = new Uint32(51);
        public static final Uint32 P_QUERY_SINGER_IS_GOLD_SINGER_REQ = new Uint32(1);
        public static final Uint32 P_QUERY_SINGER_IS_GOLD_SINGER_RSP = new Uint32(2);
        public static final Uint32 QUERY_VIRTUAL_USER_REQ = new Uint32(1);
        public static final Uint32 QUERY_VIRTUAL_USER_RSP = new Uint32(2);
        public static final Uint32 VIRTUAL_USER_ENTER_BROAD_NEW = new Uint32(3);
        public static final Uint32 FIND_LIVE_RECORD_WHITE_REQ = new Uint32(1);
        public static final Uint32 FIND_LIVE_RECORD_WHITE_RESP = new Uint32(2);
        public static final Uint32 QUERY_RECORD_LEAVE_REPLAY_REQ = new Uint32(3);
        public static final Uint32 QUERY_RECORD_LEAVE_REPLAY_RSP = new Uint32(4);
        public static final Uint32 QUERY_USER_REPLAY_LIST_REQ = new Uint32(5);
        public static final Uint32 QUERY_USER_REPLAY_RES = new Uint32(6);
        public static final Uint32 P_VIDEO_WARN_MESSAGE_INFO = new Uint32(0x90);
        public static final Uint32 DESCANT_REQ = new Uint32(0x91);
        public static final Uint32 P_CLI_QUERY_COMMON_DATA_RES = new Uint32(0x92);
        public static final Uint32 SHARE_RECORD_REQ = new Uint32(1);
        public static final Uint32 SHARE_RECORD_RSP = new Uint32(2);
        public static final Uint32 IS_NEED_RECORD_REQ = new Uint32(3);
        public static final Uint32 IS_NEED_RECORD_RSP = new Uint32(4);
    }

    /**
     * Registers every message of this file with ProtosMapper, so replies and broadcasts decode.
     */
    public static void registerProtocols() {
        ProtosMapper.registerProtos(
                AnchorSimpleAuthReq.class,
                AnchorSimpleAuthRsp.class,
                AnchorAuthReq.class,
                AnchorAuthRsp.class,
                AnchorAuthChRsp.class,
                FansSendBallotReq.class,
                FansSendBallotRsp.class,
                AnchorBallotBroad.class,
                LiveShowStatusReq.class,
                LiveShowStatusRsp.class,
                AnchorStopLiveReq.class,
                AnchorStopLiveRsp.class,
                AnchorSendHeartBeatReq.class,
                AnchorSendHeartBeatRsp.class,
                AnchorStopLiveBC.class,
                GetTapeFansReq.class,
                GetTapeFansRsp.class,
                GetTapeReq.class,
                GetTapeRsp.class,
                QueryVideoUrlReq.class,
                QueryVideoUrlRsp.class,
                QueryRecordHistoryReq.class,
                QueryRecordHistoryRes.class,
                AnchorAlterTitleReq.class,
                AnchorAlterTitleRsp.class,
                DeleteRecordHistoryReq.class,
                DeleteRecordHistoryRsp.class,
                QueryReplayNumReq.class,
                QueryReplayNumRsp.class,
                LivingAnchorAttentionBroad.class,
                AnchorQueryPredictReq.class,
                AnchorQueryPredictRsp.class,
                AnchorStartPredictReq.class,
                AnchorStartPredictRsp.class,
                AnchorAbandonPredictReq.class,
                AnchorAbandonPredictRsp.class,
                GetBs2TokenReq.class,
                GetBs2TokenRsp.class,
                QueryRecentLiveReq.class,
                QueryRecentLiveRsp.class,
                QueryLiveSetRecordReq.class,
                QueryLiveSetRecordRsp.class,
                PGetChannelIdByUidReq.class,
                PGetChannelIdByUidRsp.class,
                QueryAnchorCoverCheckResultRsp.class,
                GetUserLiveContextReq.class,
                GetUserLiveContextRsp.class,
                FansChatMsgReq.class,
                FansEnterLivingReq.class,
                FansLeaveLiveingReq.class,
                PQuerySingerIsGoldSingerReq.class,
                PQuerySingerIsGoldSingerRsp.class,
                QueryVirtualUserReq.class,
                QueryVirtualUserRsp.class,
                VirtualUserEnterBroadNew.class,
                FindLiveRecordWhiteReq4MobileReq.class,
                FindLiveRecordWhiteResp4MobileRsp.class,
                QueryLeaveReplayInfoReq.class,
                QueryLeaveReplayInfoRsp.class,
                QueryUserReplayReq.class,
                QueryUserReplayRes.class,
                PVideoWarnMessageInfo.class,
                PCliQueryCommonDataReq.class,
                PCliQueryCommonDataRes.class,
                ShareRecordReq.class,
                ShareRecordRsp.class,
                IsNeedRecordReq.class,
                IsNeedRecordRsp.class);
    }

    /** One tape's bullet comments: the comments and the nicks of their senders under "nicks". */
    public static class MobileLiveTanmuList implements Marshallable {
        public List<MobileLiveTanmuInfoMarshall> content = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<>();

        @Override
        public void marshall(ProtoWriter writer) {
            ProtoMapWriter.writeMarshallableList(writer, content);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            ProtoMapReader.readMarshallableList(reader, content, MobileLiveTanmuInfoMarshall.class);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }

        @Override
        public String toString() {
            return "MobileLiveTanmuList{content=" + content + ", extendInfo=" + extendInfo + '}';
        }
    }

    public static class MobileLiveTanmuInfoMarshall implements Marshallable {
        public Uint32 uid = new Uint32(0);
        public String content = "";

        @Override
        public void marshall(ProtoWriter writer) {
            writer.writeUint32(uid);
            writer.writeString(content);
        }

        @Override
        public void unmarshall(ProtoReader reader) {
            uid = reader.readUint32();
            content = reader.readString();
        }

        @Override
        public String toString() {
            return "MobileLiveTanmuInfoMarshall{uid=" + uid + ", content=" + content + '}';
        }
    }

    /** A message's service and command; a request writes its fields, a reply or broadcast reads them. */
    abstract static class Message implements IEntProtocol {
        private final Uint32 serviceId;
        private final Uint32 commandId;

        Message(Uint32 serviceId, Uint32 commandId) {
            this.serviceId = serviceId;
            this.commandId = commandId;
        }

        @Override
        public Uint32 getServiceId() {
            return serviceId;
        }

        @Override
        public Uint32 getCommandId() {
            return commandId;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
        }

        /** The class name and its public fields, for the logs. */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('{');
            for (Field field : getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    try {
                        sb.append(field.getName()).append('=').append(field.get(this)).append(' ');
                    } catch (IllegalAccessException e) {
                        sb.append(field.getName()).append("=? ");
                    }
                }
            }
            return sb.append('}').toString();
        }
    }

    public static class AnchorSimpleAuthReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_SIMPLE_AUTH_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorSimpleAuthReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorSimpleAuthRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_SIMPLE_AUTH_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorSimpleAuthRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorAuthReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_AUTH_REQ;
        public static final Uint32 MIN_TYPE = COMMAND_ID;
        public String title = "";
        public String location = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAuthReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(title);
            writer.writeString(location);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorAuthRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_AUTH_RSP;
        public static final Uint32 MAX_TYPE = SERVICE_ID;
        public static final Uint32 MIN_TYPE = COMMAND_ID;
        public static final Uint32 ANCHOR_AUTH_RSP = COMMAND_ID;
        public Uint32 result = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAuthRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            cid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorAuthChRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_AUTH_CH_RSP;
        public static final Uint32 ANCHOR_AUTH_CH_RSP = COMMAND_ID;
        public Map<Uint32, String> chResult = new HashMap<>();
        public Map<String, String> chInfo = new HashMap<>();

        public AnchorAuthChRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readUint32StringMap(reader, chResult);
            ProtoMapReader.readStringMap(reader, chInfo);
        }
    }

    public static class FansSendBallotReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FANS_SEND_BALLOT_REQ;
        public Uint32 topSid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public FansSendBallotReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(topSid);
            writer.writeUint32(subSid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class FansSendBallotRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FANS_SEND_BALLOT_RSP;
        public Uint32 result = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 increaseCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public FansSendBallotRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            cid = reader.readUint32();
            increaseCount = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorBallotBroad extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_BALLOT_BROAD;
        public Uint32 cid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 increaseCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorBallotBroad() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            cid = reader.readUint32();
            anchorUid = reader.readUint32();
            increaseCount = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class LiveShowStatusReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.LIVE_SHOW_STATUS_REQ;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public LiveShowStatusReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class LiveShowStatusRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.LIVE_SHOW_STATUS_RES;
        public static final Uint32 STATUS_FAILED = new Uint32(0);
        public static final Uint32 STATUS_LIVE = new Uint32(1);
        public static final Uint32 STATUS_LIVE_END = new Uint32(2);
        public static final Uint32 RET_SUCC = STATUS_LIVE;
        public static final Uint32 RESULT_FAILED = new Uint32(-1);
        public static final int TIMEOUT = -2;
        public static final int CHECK_CHANNEL_RESULT = -3;
        public Uint32 status = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 timeLength = new Uint32(0);
        public Uint32 heartCount = new Uint32(0);
        public Uint32 guestCount = new Uint32(0);
        public String title = "";
        public String location = "";
        public Map<String, String> extraInfo = new HashMap<>();

        public LiveShowStatusRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            status = reader.readUint32();
            cid = reader.readUint32();
            timeLength = reader.readUint32();
            heartCount = reader.readUint32();
            guestCount = reader.readUint32();
            title = reader.readString();
            location = reader.readString();
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class AnchorStopLiveReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_STOP_LIVE_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorStopLiveReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorStopLiveRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_STOP_LIVE_RSP;
        public static final Uint32 ANCHOR_STOP_LIVE_RSP = COMMAND_ID;
        public static final Uint32 RESULT_FAILED = new Uint32(-1);
        public static final Uint32 TIMEOUT = new Uint32(-2);
        public Uint32 result = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 increaseCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorStopLiveRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            cid = reader.readUint32();
            increaseCount = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorSendHeartBeatReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_HEART_BEAT_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorSendHeartBeatReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorSendHeartBeatRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_SEND_HEART_BEAT_RSP;
        public static final Uint32 ANCHOR_SEND_HEART_BEAT_RSP = COMMAND_ID;
        public Uint32 result = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorSendHeartBeatRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorStopLiveBC extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_STOP_LIVE_BC;
        public static final Uint32 REMOTE_CLOSE = new Uint32(1);
        public static final Uint32 MANAGER_CLOSE = new Uint32(2);
        public static final Uint32 OFFICIAL_CLOSE = new Uint32(3);
        public static final Uint32 SYSTEM_CLOSE = new Uint32(4);
        public static final Uint32 INAPPROPRIATE_CLOSE = new Uint32(5);
        public Uint32 result = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 increaseCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public Uint32 liveDuration = new Uint32(0);
        public Map<String, String> messages = new HashMap<>();

        public AnchorStopLiveBC() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            cid = reader.readUint32();
            anchorUid = reader.readUint32();
            increaseCount = reader.readUint32();
            totalCount = reader.readUint32();
            liveDuration = reader.readUint32();
            ProtoMapReader.readStringMap(reader, messages);
        }
    }

    public static class GetTapeFansReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_TAPE_FANS_REQ;
        public String tapeId = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public GetTapeFansReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(tapeId);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class GetTapeFansRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_TAPE_FANS_RSP;
        public Uint32 resultCode = new Uint32(0);
        public String tapeId = "";
        public Uint32 fansCount = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public GetTapeFansRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            tapeId = reader.readString();
            fansCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class GetTapeReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_TAPE_REQ;
        public String tapeId = "";
        public Uint32 currentTime = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public GetTapeReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(tapeId);
            writer.writeUint32(currentTime);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class GetTapeRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_TAPE_RSP;
        public String name = "";
        public Uint32 watchCount = new Uint32(0);
        public Uint32 fansCount = new Uint32(0);
        public Uint32 giftCount = new Uint32(0);
        public Uint32 shareCount = new Uint32(0);
        public Uint32 commentCount = new Uint32(0);
        public Map<Uint32, MobileLiveTanmuList> tanmuList = new HashMap<>();
        public Map<String, String> extendInfo = new HashMap<>();

        public GetTapeRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            name = reader.readString();
            watchCount = reader.readUint32();
            fansCount = reader.readUint32();
            giftCount = reader.readUint32();
            shareCount = reader.readUint32();
            commentCount = reader.readUint32();
            ProtoMapReader.readMessageMap(reader, tanmuList, MobileLiveTanmuList.class);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class QueryVideoUrlReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_VIDEO_URL_REQ;
        public static final Uint32 MIN_TYPE = COMMAND_ID;
        public String liveId = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryVideoUrlReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(liveId);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryVideoUrlRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_VIDEO_URL_RSP;
        public Uint32 resultCode = new Uint32(0);
        public String videoUrl = "";
        public String videoId = "";
        public Map<String, String> replayExtra = new HashMap<>();

        public QueryVideoUrlRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            videoUrl = reader.readString();
            videoId = reader.readString();
            ProtoMapReader.readStringMap(reader, replayExtra);
        }
    }

    public static class QueryRecordHistoryReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECORD_HISTORY_REQ;
        public Uint32 uid = new Uint32(0);
        public Uint32 pageNum = new Uint32(0);
        public Uint32 pageSize = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryRecordHistoryReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(pageNum);
            writer.writeUint32(pageSize);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryRecordHistoryRes extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECORD_HISTORY_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public List<Map<String, String>> recordList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public QueryRecordHistoryRes() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, recordList);
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class AnchorAlterTitleReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_ALTER_TITLE_REQ;
        public String title = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAlterTitleReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(title);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorAlterTitleRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_ALTER_TITLE_RSP;
        public static final Uint32 RESULT_FAILED = new Uint32(-1);
        public Uint32 resultCode = new Uint32(0);
        public String title = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAlterTitleRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            title = reader.readString();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class DeleteRecordHistoryReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.DELETE_RECORD_HISTORY_REQ;
        public List<String> pidList = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<>();

        public DeleteRecordHistoryReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(new Uint32(pidList.size()));
            for (String s : pidList) {
                writer.writeString(s);
            }
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class DeleteRecordHistoryRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.DELETE_RECORD_HISTORY_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public DeleteRecordHistoryRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class QueryReplayNumReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_REPLAY_NUM_REQ;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryReplayNumReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryReplayNumRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_REPLAY_NUM_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 replayNum = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryReplayNumRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            anchorUid = reader.readUint32();
            replayNum = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class LivingAnchorAttentionBroad extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.LIVING_ANCHOR_ATTENTION_BROAD;
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 attentionNum = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public LivingAnchorAttentionBroad() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            anchorUid = reader.readUint32();
            attentionNum = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorQueryPredictReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_QUERY_PREDICT_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorQueryPredictReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorQueryPredictRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_QUERY_PREDICT_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 predictId = new Uint32(0);
        public String predictInfo = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorQueryPredictRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            predictId = reader.readUint32();
            predictInfo = reader.readString();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorStartPredictReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_START_PREDICT_REQ;
        public String title = "";
        public Uint32 count = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorStartPredictReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(title);
            writer.writeUint32(count);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorStartPredictRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_START_PREDICT_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorStartPredictRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class AnchorAbandonPredictReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_ABANDON_PREDICT_REQ;
        public Uint32 pid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAbandonPredictReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(pid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class AnchorAbandonPredictRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.ANCHOR_ABANDON_PREDICT_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public AnchorAbandonPredictRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class GetBs2TokenReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_BS2TOKEN_REQ;
        public String name = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public GetBs2TokenReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(name);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class GetBs2TokenRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_BS2_TOKEN_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 expireTime = new Uint32(0);
        public String token = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public GetBs2TokenRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            expireTime = reader.readUint32();
            token = reader.readString();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class QueryRecentLiveReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECENT_LIVE_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryRecentLiveReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryRecentLiveRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECENT_LIVE_RSP;
        public Uint32 resultCode = new Uint32(0);
        public String liveTitle = "";
        public String liveCover = "";
        public Map<String, String> extraInfo = new HashMap<>();

        public QueryRecentLiveRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            liveTitle = reader.readString();
            liveCover = reader.readString();
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class QueryLiveSetRecordReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_LIVE_SET_RECORD_REQ;
        public String pid = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryLiveSetRecordReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(pid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryLiveSetRecordRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_LIVE_SET_RECORD_RSP;
        public Uint32 resultCode = new Uint32(0);
        public List<Map<String, String>> recordSet = new ArrayList<>();
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryLiveSetRecordRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, recordSet);
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class PGetChannelIdByUidReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_GET_CHANNEL_ID_BY_UID_REQ;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public PGetChannelIdByUidReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class PGetChannelIdByUidRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_GET_CHANNEL_ID_BY_UID_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extraInfo = new HashMap<>();

        public PGetChannelIdByUidRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            uid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class QueryAnchorCoverCheckResultRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_ANCHOR_COVER_CHECK_RESULT_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> checkResult = new HashMap<>();

        public QueryAnchorCoverCheckResultRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, checkResult);
        }
    }

    public static class GetUserLiveContextReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_USER_LIVE_CONTEXT_REQ;
        public Map<String, String> extendInfo = new HashMap<>();

        public GetUserLiveContextReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class GetUserLiveContextRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.GET_USER_LIVE_CONTEXT_RSP;
        public static final Uint32 GET_USER_LIVE_CONTEXT_RSP = COMMAND_ID;
        public Uint32 result = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 timeLength = new Uint32(0);
        public Uint32 heartCount = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public GetUserLiveContextRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            result = reader.readUint32();
            cid = reader.readUint32();
            timeLength = reader.readUint32();
            heartCount = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class FansChatMsgReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FANS_CHAT_MSG_REQ;
        public Uint32 anchorUid = new Uint32(0);
        public String message = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public FansChatMsgReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorUid);
            writer.writeString(message);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class FansEnterLivingReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FANS_ENTER_LIVING_REQ;
        public Uint32 sid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public FansEnterLivingReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(sid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class FansLeaveLiveingReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.ANCHOR_AUTH_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FANS_LEAVE_LIVING_REQ;
        public Uint32 anchorUid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public FansLeaveLiveingReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorUid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class PQuerySingerIsGoldSingerReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.P_QUERY_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_QUERY_SINGER_IS_GOLD_SINGER_REQ;
        public Uint32 uid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public PQuerySingerIsGoldSingerReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class PQuerySingerIsGoldSingerRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.P_QUERY_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_QUERY_SINGER_IS_GOLD_SINGER_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 uid = new Uint32(0);
        public Uint32 isGoldSinger = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public PQuerySingerIsGoldSingerRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            uid = reader.readUint32();
            isGoldSinger = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class QueryVirtualUserReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIRTUAL_USER_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_VIRTUAL_USER_REQ;
        public Uint32 anchorUid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryVirtualUserReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(anchorUid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryVirtualUserRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIRTUAL_USER_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_VIRTUAL_USER_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public List<Uint32> userList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public QueryVirtualUserRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            anchorUid = reader.readUint32();
            ProtoMapReader.readUint32List(reader, userList);
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class VirtualUserEnterBroadNew extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIRTUAL_USER_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.VIRTUAL_USER_ENTER_BROAD_NEW;
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 increaseCount = new Uint32(0);
        public Uint32 totalCount = new Uint32(0);
        public List<Uint32> userList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public VirtualUserEnterBroadNew() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            anchorUid = reader.readUint32();
            increaseCount = reader.readUint32();
            totalCount = reader.readUint32();
            ProtoMapReader.readUint32List(reader, userList);
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class FindLiveRecordWhiteReq4MobileReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FIND_LIVE_RECORD_WHITE_REQ;
        public Uint32 uid = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public FindLiveRecordWhiteReq4MobileReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(cid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class FindLiveRecordWhiteResp4MobileRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.FIND_LIVE_RECORD_WHITE_RESP;
        public static final Uint32 FIND_LIVE_RECORD_WHITE_RESP = COMMAND_ID;
        public Uint32 cid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Map<String, String> whiteInfo = new HashMap<>();

        public FindLiveRecordWhiteResp4MobileRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            cid = reader.readUint32();
            anchorUid = reader.readUint32();
            ProtoMapReader.readStringMap(reader, whiteInfo);
        }
    }

    public static class QueryLeaveReplayInfoReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECORD_LEAVE_REPLAY_REQ;
        public String channelId = "";
        public Uint32 topSid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryLeaveReplayInfoReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(channelId);
            writer.writeUint32(topSid);
            writer.writeUint32(subSid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryLeaveReplayInfoRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_RECORD_LEAVE_REPLAY_RSP;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public List<Map<String, String>> recordList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public QueryLeaveReplayInfoRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            anchorUid = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, recordList);
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class QueryUserReplayReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_USER_REPLAY_LIST_REQ;
        public Uint32 uid = new Uint32(0);
        public Uint32 offset = new Uint32(0);
        public Uint32 count = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public QueryUserReplayReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(offset);
            writer.writeUint32(count);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class QueryUserReplayRes extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.RECORD_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.QUERY_USER_REPLAY_RES;
        public Uint32 resultCode = new Uint32(0);
        public List<Map<String, String>> recordList = new ArrayList<>();
        public Map<String, String> extraInfo = new HashMap<>();

        public QueryUserReplayRes() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMapList(reader, recordList);
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class PVideoWarnMessageInfo extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIDEO_WARN_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_VIDEO_WARN_MESSAGE_INFO;
        public static final Uint32 P_VIDEO_WARN_MESSAGE_INFO = COMMAND_ID;
        public static final String WARN_TEXT_KEY = "warnText";
        public static final String PUBLISH_FLAG_KEY = "publish";
        public Map<String, String> extraInfo = new HashMap<>();

        public PVideoWarnMessageInfo() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            ProtoMapReader.readStringMap(reader, extraInfo);
        }
    }

    public static class PCliQueryCommonDataReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIDEO_WARN_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.DESCANT_REQ;
        public Uint32 uid = new Uint32(0);
        public Uint32 topSid = new Uint32(0);
        public Uint32 subSid = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public PCliQueryCommonDataReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeUint32(uid);
            writer.writeUint32(topSid);
            writer.writeUint32(subSid);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class PCliQueryCommonDataRes extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.VIDEO_WARN_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.P_CLI_QUERY_COMMON_DATA_RES;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 cid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 fansCount = new Uint32(0);
        public String flag = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public PCliQueryCommonDataRes() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            cid = reader.readUint32();
            anchorUid = reader.readUint32();
            fansCount = reader.readUint32();
            flag = reader.readString();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class ShareRecordReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.SHARE_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.SHARE_RECORD_REQ;
        public String pid = "";
        public Uint32 topCid = new Uint32(0);
        public Uint32 subCid = new Uint32(0);
        public Uint32 anchorUid = new Uint32(0);
        public Uint32 userUid = new Uint32(0);
        public String channel = "";
        public Map<String, String> extendInfo = new HashMap<>();

        public ShareRecordReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(pid);
            writer.writeUint32(topCid);
            writer.writeUint32(subCid);
            writer.writeUint32(anchorUid);
            writer.writeUint32(userUid);
            writer.writeString(channel);
            ProtoMapWriter.writeStringMap(writer, extendInfo);
            packet.setData(writer.toBytes());
        }
    }

    public static class ShareRecordRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.SHARE_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.SHARE_RECORD_RSP;
        public static final Uint32 SHARE_RECORD_RSP = COMMAND_ID;
        public Uint32 resultCode = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public ShareRecordRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

    public static class IsNeedRecordReq extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.SHARE_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.IS_NEED_RECORD_REQ;
        public String pid = "";
        public Map<String, String> extend = new HashMap<>();

        public IsNeedRecordReq() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(pid);
            ProtoMapWriter.writeStringMap(writer, extend);
            packet.setData(writer.toBytes());
        }
    }

    public static class IsNeedRecordRsp extends Message {
        public static final Uint32 SERVICE_ID = MsgMaxType.SHARE_GROUP;
        public static final Uint32 COMMAND_ID = MsgMinType.IS_NEED_RECORD_RSP;
        public static final Uint32 IS_NEED_RECORD_RSP = COMMAND_ID;
        public Uint32 resultCode = new Uint32(0);
        public Uint32 needRecord = new Uint32(0);
        public Map<String, String> extendInfo = new HashMap<>();

        public IsNeedRecordRsp() {
            super(SERVICE_ID, COMMAND_ID);
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            resultCode = reader.readUint32();
            needRecord = reader.readUint32();
            ProtoMapReader.readStringMap(reader, extendInfo);
        }
    }

}

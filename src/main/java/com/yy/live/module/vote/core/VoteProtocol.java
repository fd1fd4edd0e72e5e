package com.yy.live.module.vote.core;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.HashMap;
import java.util.Map;

/**
 * The messages of channel votes: the vote broadcast and its close, a user's vote and the query of
 * the tickets the user already gave.
 */
public class VoteProtocol {

    public static class Module {
        public static final Uint32 VOTE = new Uint32(3140);
    }

    public static class Command {
        public static final Uint32 BROADCAST_VOTE = new Uint32(1);
        public static final Uint32 VOTE_REQUEST = new Uint32(2);
        public static final Uint32 VOTE_RESPONSE = new Uint32(3);
        public static final Uint32 QUERY_REQUEST = new Uint32(4);
        public static final Uint32 QUERY_RESULT = new Uint32(5);
        public static final Uint32 CLOSE_VOTE = new Uint32(6);
    }

    public static void registerProtocols() {
        ProtosMapper.registerProtos(VoteBroadcastPush.class, VoteRequest.class, VoteResponse.class,
                VoteInfoRequest.class, VoteStatusResponse.class, CloseVote.class);
    }

    static void writeUint32Map(ProtoWriter w, Map<Uint32, Uint32> map) {
        w.writeUint32(new Uint32(map.size()));
        for (Map.Entry<Uint32, Uint32> e : map.entrySet()) {
            w.writeUint32(e.getKey());
            w.writeUint32(e.getValue());
        }
    }

    static Map<Uint32, Uint32> readUint32Map(ProtoReader r) {
        Map<Uint32, Uint32> map = new HashMap<Uint32, Uint32>();
        for (int n = r.readUint32().intValue(); n > 0; n--) {
            map.put(r.readUint32(), r.readUint32());
        }
        return map;
    }

    static void writeStringMap(ProtoWriter w, Map<Uint32, String> map) {
        w.writeUint32(new Uint32(map.size()));
        for (Map.Entry<Uint32, String> e : map.entrySet()) {
            w.writeUint32(e.getKey());
            w.writeString(e.getValue());
        }
    }

    static Map<Uint32, String> readStringMap(ProtoReader r) {
        Map<Uint32, String> map = new HashMap<Uint32, String>();
        for (int n = r.readUint32().intValue(); n > 0; n--) {
            map.put(r.readUint32(), r.readString());
        }
        return map;
    }

    /** The vote as the server keeps it; maps are keyed by option id (ticketLimits: 0 total, 1 per option). */
    public static class VoteData implements Marshallable {
        public Uint32 subChannelId = new Uint32(0);
        public Uint32 topChannelId = new Uint32(0);
        public Uint32 voteId = new Uint32(0);
        public Uint32 voteType = new Uint32(0);
        public String title = "";
        public Map<Uint32, Uint32> ticketLimits = new HashMap<Uint32, Uint32>();
        public Map<Uint32, String> groupNames = new HashMap<Uint32, String>();
        public Map<Uint32, String> optionInfos = new HashMap<Uint32, String>();
        public Map<Uint32, Uint32> optionTickets = new HashMap<Uint32, Uint32>();
        public Map<Uint32, Uint32> optionGroups = new HashMap<Uint32, Uint32>();

        @Override
        public void marshall(ProtoWriter w) {
            w.writeUint32(subChannelId);
            w.writeUint32(topChannelId);
            w.writeUint32(voteId);
            w.writeUint32(voteType);
            w.writeString(title);
            writeUint32Map(w, ticketLimits);
            writeStringMap(w, groupNames);
            writeStringMap(w, optionInfos);
            writeUint32Map(w, optionTickets);
            writeUint32Map(w, optionGroups);
        }

        @Override
        public void unmarshall(ProtoReader r) {
            subChannelId = r.readUint32();
            topChannelId = r.readUint32();
            voteId = r.readUint32();
            voteType = r.readUint32();
            title = r.readString();
            ticketLimits = readUint32Map(r);
            groupNames = readStringMap(r);
            optionInfos = readStringMap(r);
            optionTickets = readUint32Map(r);
            optionGroups = readUint32Map(r);
        }
    }

    public static class VoteBroadcastPush implements IEntProtocol {
        public VoteData voteData = new VoteData();
        public Uint32 groupId = new Uint32(0);
        public Uint32 firstBroadcast = new Uint32(0);
        public Uint32 status = new Uint32(0);
        public Uint32 timeLeft = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.VOTE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.BROADCAST_VOTE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            voteData.marshall(w);
            w.writeUint32(groupId);
            w.writeUint32(firstBroadcast);
            w.writeUint32(status);
            w.writeUint32(timeLeft);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            voteData.unmarshall(r);
            groupId = r.readUint32();
            firstBroadcast = r.readUint32();
            status = r.readUint32();
            timeLeft = r.readUint32();
        }
    }

    /** The ids a user's vote request and ticket query name. */
    public abstract static class VoteKey implements IEntProtocol {
        public Uint32 subChannelId = new Uint32(0);
        public Uint32 topChannelId = new Uint32(0);
        public Uint32 voteId = new Uint32(0);
        public Uint32 voteType = new Uint32(0);
        public Uint32 groupId = new Uint32(0);
        public Uint32 uid = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.VOTE;
        }

        void writeKey(ProtoWriter w) {
            w.writeUint32(subChannelId);
            w.writeUint32(topChannelId);
            w.writeUint32(voteId);
            w.writeUint32(voteType);
            w.writeUint32(groupId);
            w.writeUint32(uid);
        }

        void readKey(ProtoReader r) {
            subChannelId = r.readUint32();
            topChannelId = r.readUint32();
            voteId = r.readUint32();
            voteType = r.readUint32();
            groupId = r.readUint32();
            uid = r.readUint32();
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            writeKey(w);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            readKey(new ProtoReader(packet.getData()));
        }
    }

    public static class VoteRequest extends VoteKey {
        public Uint32 optionId = new Uint32(0);
        public Uint32 tickets = new Uint32(0);

        @Override
        public Uint32 getCommandId() {
            return Command.VOTE_REQUEST;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            writeKey(w);
            w.writeUint32(optionId);
            w.writeUint32(tickets);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            readKey(r);
            optionId = r.readUint32();
            tickets = r.readUint32();
        }
    }

    public static class VoteInfoRequest extends VoteKey {
        @Override
        public Uint32 getCommandId() {
            return Command.QUERY_REQUEST;
        }
    }

    /** result 0 is success. */
    public static class VoteResponse implements IEntProtocol {
        public Uint32 result = new Uint32(0);
        public Uint32 optionId = new Uint32(0);
        public Uint32 tickets = new Uint32(0);

        @Override
        public Uint32 getServiceId() {
            return Module.VOTE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.VOTE_RESPONSE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(result);
            w.writeUint32(optionId);
            w.writeUint32(tickets);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            result = r.readUint32();
            optionId = r.readUint32();
            tickets = r.readUint32();
        }

        @Override
        public String toString() {
            return "VoteResponse{result=" + result + ", optionId=" + optionId + ", tickets=" + tickets + "}";
        }
    }

    /** The tickets the user already gave, in all and per option id. */
    public static class VoteStatusResponse implements IEntProtocol {
        public Uint32 usedTickets = new Uint32(0);
        public Map<Uint32, Uint32> optionUsedTickets = new HashMap<Uint32, Uint32>();

        @Override
        public Uint32 getServiceId() {
            return Module.VOTE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.QUERY_RESULT;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter w = new ProtoWriter();
            w.writeUint32(usedTickets);
            writeUint32Map(w, optionUsedTickets);
            packet.setData(w.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader r = new ProtoReader(packet.getData());
            usedTickets = r.readUint32();
            optionUsedTickets = readUint32Map(r);
        }

        @Override
        public String toString() {
            return "VoteStatusResponse{usedTickets=" + usedTickets + ", optionUsedTickets=" + optionUsedTickets + "}";
        }
    }

    public static class CloseVote implements IEntProtocol {
        @Override
        public Uint32 getServiceId() {
            return Module.VOTE;
        }

        @Override
        public Uint32 getCommandId() {
            return Command.CLOSE_VOTE;
        }

        @Override
        public void encode(ProtoPacket packet) {
            packet.setData(new byte[0]);
        }

        @Override
        public void decode(ProtoPacket packet) {
        }
    }
}

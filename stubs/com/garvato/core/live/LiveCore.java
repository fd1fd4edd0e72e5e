// Stand-in for the host's live core types: ILiveCore (LiveCoreImpl), its client marker and the
// program-reservation messages.
package com.garvato.core.live;

import com.garvato.core.IBaseCore;
import com.garvato.core.ICoreClient;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.live.livedata.LocationInfo;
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

public final class LiveCore {

    private LiveCore() {
    }


    public interface ILiveCore extends IBaseCore {
        /** 1 while a live is on. */
        int getLiveState();

        void sendShakeUids(List<Long> uids, String shakeKey, int moduleId, String type);

        void sendShakeUid(String shakeParam, int moduleId, long uid);

        LocationInfo getLocationInfo();

        void setCurrentReplay(long uid, String replayId);

        /** Forgets the live state when the channel is left. */
        void reset();
    }

    public interface ILiveCoreClient extends ICoreClient {
    }

    /**
     * Reservation of official programs: which programs the user reserved, and reserving one.
     */
    public static class ILiveCoreProtocol {
        public static final class MsgMaxType {
            public static final Uint32 MAX_TYPE = new Uint32(9407);
        }

        public static final class MsgMinType {
            public static final Uint32 IS_RESERVATION_PROGRAM_REQ = new Uint32(1);
            public static final Uint32 IS_RESERVATION_PROGRAM_RSP = new Uint32(2);
            public static final Uint32 RESERVATION_PROGRAM_REQ = new Uint32(3);
            public static final Uint32 RESERVATION_PROGRAM_RSP = new Uint32(4);
        }

        public static void register() {
            ProtosMapper.registerProtos(PIsReservationProgramReq.class, PIsReservationProgramRsp.class,
                    PReservationProgramReq.class, PReservationProgramRsp.class);
        }

        public static class PIsReservationProgramReq implements IEntProtocol {
            public List<Uint32> programIds = new ArrayList<>();
            public Map<String, String> extendInfo = new HashMap<>();

            @Override
            public Uint32 getServiceId() {
                return MsgMaxType.MAX_TYPE;
            }

            @Override
            public Uint32 getCommandId() {
                return MsgMinType.IS_RESERVATION_PROGRAM_REQ;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                ProtoMapWriter.writeUint32List(writer, programIds);
                ProtoMapWriter.writeStringMap(writer, extendInfo);
                packet.setData(writer.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }

            @Override
            public String toString() {
                return "PIsReservationProgramReq{programIds=" + programIds + '}';
            }
        }

        /** reserveStates: program id to 1 when reserved. */
        public static class PIsReservationProgramRsp implements IEntProtocol {
            public static final Uint32 MIN_TYPE = MsgMinType.IS_RESERVATION_PROGRAM_RSP;
            public Uint32 result = new Uint32(0);
            public Map<Uint32, Uint32> reserveStates = new HashMap<>();
            public Map<String, String> extendInfo = new HashMap<>();

            @Override
            public Uint32 getServiceId() {
                return MsgMaxType.MAX_TYPE;
            }

            @Override
            public Uint32 getCommandId() {
                return MIN_TYPE;
            }

            @Override
            public void encode(ProtoPacket packet) {
            }

            @Override
            public void decode(ProtoPacket packet) {
                ProtoReader reader = new ProtoReader(packet.getData());
                result = reader.readUint32();
                ProtoMapReader.readUint32Map(reader, reserveStates);
                ProtoMapReader.readStringMap(reader, extendInfo);
            }

            @Override
            public String toString() {
                return "PIsReservationProgramRsp{result=" + result + ", reserveStates=" + reserveStates + '}';
            }
        }

        public static class PReservationProgramReq implements IEntProtocol {
            public Uint32 programId = new Uint32(0);
            public Uint32 value = new Uint32(0);
            public Map<String, String> extendInfo = new HashMap<>();

            @Override
            public Uint32 getServiceId() {
                return MsgMaxType.MAX_TYPE;
            }

            @Override
            public Uint32 getCommandId() {
                return MsgMinType.RESERVATION_PROGRAM_REQ;
            }

            @Override
            public void encode(ProtoPacket packet) {
                ProtoWriter writer = new ProtoWriter();
                writer.writeUint32(programId);
                writer.writeUint32(value);
                ProtoMapWriter.writeStringMap(writer, extendInfo);
                packet.setData(writer.toBytes());
            }

            @Override
            public void decode(ProtoPacket packet) {
            }

            @Override
            public String toString() {
                return "PReservationProgramReq{programId=" + programId + ", value=" + value + '}';
            }
        }

        public static class PReservationProgramRsp implements IEntProtocol {
            public static final Uint32 MIN_TYPE = MsgMinType.RESERVATION_PROGRAM_RSP;
            public Uint32 result = new Uint32(0);
            public Map<String, String> extendInfo = new HashMap<>();

            @Override
            public Uint32 getServiceId() {
                return MsgMaxType.MAX_TYPE;
            }

            @Override
            public Uint32 getCommandId() {
                return MIN_TYPE;
            }

            @Override
            public void encode(ProtoPacket packet) {
            }

            @Override
            public void decode(ProtoPacket packet) {
                ProtoReader reader = new ProtoReader(packet.getData());
                result = reader.readUint32();
                ProtoMapReader.readStringMap(reader, extendInfo);
            }

            @Override
            public String toString() {
                return "PReservationProgramRsp{result=" + result + '}';
            }
        }
    }
}

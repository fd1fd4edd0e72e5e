package com.garvato.core.jsonp;

import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.mobilelive.MobileLiveTranscodingReq;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * The YYP messages that carry JSONP messages: the header JSON, then the data JSON, as two strings.
 */
public class EntJSONPProtocol {

    public static class MsgMaxType {
        public static final Uint32 JSONP = new Uint32(3114);
    }

    public static class MsgMinType {
        public static final Uint32 MOB_TRANSCODE_REQ = new Uint32(1);
        public static final Uint32 MOB_TRANSCODE_RSP = new Uint32(2);
    }

    /** Registers the carriers with ProtosMapper and the JSONP messages each one carries. */
    public static void registerJSONPProtocols() {
        ProtosMapper.registerProtos(MobTranscodeJSONPReq.class, MobTranscodeJSONPRsp.class);
        EntJSONPManager.getInstance().register(MobileLiveTranscodingReq.class, MobTranscodeJSONPReq.class);
    }

    abstract static class JSONPCarrier implements ISupportJSONPProtocol {
        private String extHeader = "";
        private String extData = "";

        @Override
        public Uint32 getServiceId() {
            return MsgMaxType.JSONP;
        }

        @Override
        public String getExtHeader() {
            return extHeader;
        }

        @Override
        public String getExtData() {
            return extData;
        }

        @Override
        public void setExtHeader(String extHeader) {
            this.extHeader = extHeader;
        }

        @Override
        public void setExtData(String extData) {
            this.extData = extData;
        }

        @Override
        public void encode(ProtoPacket packet) {
            ProtoWriter writer = new ProtoWriter();
            writer.writeString(extHeader);
            writer.writeString(extData);
            packet.setData(writer.toBytes());
        }

        @Override
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getData());
            extHeader = reader.readString();
            extData = reader.readString();
        }
    }

    public static class MobTranscodeJSONPReq extends JSONPCarrier {
        @Override
        public Uint32 getCommandId() {
            return MsgMinType.MOB_TRANSCODE_REQ;
        }

        /** The header JSON, which names the request's uri. */
        public String getJsonMsg() {
            return getExtHeader();
        }
    }

    public static class MobTranscodeJSONPRsp extends JSONPCarrier {
        @Override
        public Uint32 getCommandId() {
            return MsgMinType.MOB_TRANSCODE_RSP;
        }
    }
}

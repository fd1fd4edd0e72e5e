/*
 * Registers one noble emotion message type with ProtosMapper and defines it. NobleEmotionInfo
 * reports 8801 as its service id and 32 as its command id. Its decode fills uid, level, nick and
 * the extend map from a packet body.
 */
package com.garvato.core.noble.emotion;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;

/**
 * 贵族高级表情自定义的协议的注册类。
 */
public class NobleEmotionProtocols {

    public static void register() {
        ProtosMapper.register(new Class[]{NobleEmotionInfo.class});
    }

    public static final class RequestUri {
        /**
         * getServiceId returns this value through sendUri.
         */
        public static final Uint32 uri = new Uint32(8801);
    }

    public static final class ResponseUri {
        /**
         * getCommandId returns this value through receiveUri.
         */
        public static final Uint32 uri = new Uint32(32);
    }

    public static class NobleEmotionInfo implements IEntProtocol{

        public static final Uint32 sendUri = RequestUri.uri;
        public static final Uint32 receiveUri = ResponseUri.uri;

        public Uint32 uid = new Uint32(0);
        public Uint32 level = new Uint32(0);
        public String nick = "";
        /**
         * Package-private and filled in place by decode rather than replaced.
         */
        HashMap<String, String> extend = new HashMap<String, String>();

        @Override
        public Uint32 getServiceId() {
            return sendUri;
        }

        @Override
        public Uint32 getCommandId() {
            return receiveUri;
        }

        public void encode(ProtoPacket p) {

        }

        /**
         * Reads the fields in a fixed order: uid, level, nick, then the string map. The order must
         * match the packet layout; swapping two reads would shift every later value.
         */
        public void decode(ProtoPacket packet) {
            ProtoReader reader = new ProtoReader(packet.getBody());
            uid = reader.popUint32();
            level = reader.popUint32();
            nick = reader.popString();
            ProtoMapReader.readStringMap(reader, extend);
        }

        @Override
        public String toString() {
            return "{" +
                    "noble_uid=" + uid +
                    ", noble_level=" + level +
                    ", noble_nick=" + nick +
                    ", extend=" + extend +
                    '}';
        }
    }
}

/*
 * Declares the response packet for command 9830 under service type 1 and registers its class with
 * ProtosMapper, so incoming packets of that command can be decoded into PlugInfoProtocol. decode
 * reads the body fields in a fixed order into public fields.
 */
package com.garvato.core.plugincenter;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>流程插件协议</p>
 *
 */
public class PlugProtocol {

    /**
     * Registration is by class, and each call passes the same PlugInfoProtocol class.
     */
    public static void register() {
        ProtosMapper.registerProtos(PlugInfoProtocol.class);
    }

    /**
    <pre>
    service:9830

    出参　名字　类型　意义

    ret	uint32_t	错误码
    total	Uint32	总数
    psize	Uint32	页码
    info	string	错误信息
    note	Map	扩展信息
    </pre>
     */
    public static class PlugInfoProtocol implements IEntProtocol {
        /**
         * The command and service ids are shared statics returned by getCommandId and
         * getServiceId, so every instance reports 9830 and 1.
         */
        public static final Uint32 uri = UriConst.plugUri;
        public static final Uint32 serviceType = ServiceTypeConst.serviceType;
        public Uint32 resultCode;
        public Uint32 totalCount;
        public Uint32 pageIndex;
        public String message;
        public Map<String, String> extras = new HashMap<String, String>();

        @Override
        public Uint32 getCommandId() {
            return uri;
        }

        @Override
        public Uint32 getServiceId() {
            return serviceType;
        }

        @Override
        public void encode(ProtoPacket packet) {
        }

        @Override
        public void decode(ProtoPacket packet) {
            // Fields are popped in wire order: three Uint32 values, a string, then a string map.
            // Reordering these lines would misread every later field.
            ProtoReader reader = new ProtoReader(packet.getBody());
            resultCode = reader.popUint32();
            totalCount = reader.popUint32();
            pageIndex = reader.popUint32();
            message = reader.popString();
            // The entries are read into extras, which starts as an empty map for each new
            // instance.
            ProtoMapReader.readStringMap(reader, extras);
        }
    }

    public static final class UriConst {
        public static final Uint32 plugUri = new Uint32(9830);
    }

    public static class ServiceTypeConst {
        public static final Uint32 serviceType = new Uint32(1);
    }
}

/*
 * Defines the message types of service 5003 and hands all 23 of them to ProtosMapper in one
 * registerAll call. Each type maps to one command code between 1000 and 1024 and carries a single
 * String field, payload. Each type works in only one direction: ten build a packet body by writing
 * payload through a ProtoWriter, and thirteen fill payload by reading one string from a received
 * body through a ProtoReader. The method for the other direction is left empty in every class.
 * Codes live in two nested holders, and each message copies its pair into static CODE and HEADER
 * fields that getServiceId and getCommandId return.
 */
package com.garvato.core.business;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

/**
 * Every member is static, and the shown code never creates an instance, so the class only groups
 * the registration call, the code holders and the message types.
 */
public class ProtocolRegistry {
    /**
     * Any new message class must also be added to this array, or this method will not hand it to
     * ProtosMapper.
     */
    public static void registerAll() {
        // The array is not in numeric order: 1002 comes first, and 1000 and 1001 sit eleventh and
        // twelfth. Each of the 23 classes appears exactly once.
        ProtosMapper.registerProtocols(new Class[]{Message1002.class, Message1003.class, Message1004.class, Message1005.class, 
            Message1006.class, Message1007.class, Message1008.class, Message1009.class, 
            Message1010.class, Message1011.class, Message1000.class, Message1001.class, 
            Message1012.class, Message1013.class, Message1016.class, Message1018.class, 
            Message1014.class, Message1015.class, Message1022.class, Message1023.class, 
            Message1020.class, Message1021.class, Message1024.class});
    }

    // Group code shared by every message in this registry
    public static final class HeaderCodes {
        /**
         * This is one shared Uint32 object. Every message's HEADER refers to it, so getServiceId
         * returns the same reference from all 23 classes.
         */
        public static final Uint32 CODE_5003 = new Uint32(5003);
    }

    // Per-message codes within the group
    public static class ProtocolCodes {
        /**
         * There is one constant per message class. Declarations are not strictly numeric (1016 and
         * 1018 precede 1014 and 1015), so look constants up by name rather than by position.
         */
        public static final Uint32 CODE_1000 = new Uint32(1000);
        public static final Uint32 CODE_1001 = new Uint32(1001);
        public static final Uint32 CODE_1002 = new Uint32(1002);
        public static final Uint32 CODE_1003 = new Uint32(1003);
        public static final Uint32 CODE_1004 = new Uint32(1004);
        public static final Uint32 CODE_1005 = new Uint32(1005);
        public static final Uint32 CODE_1006 = new Uint32(1006);
        public static final Uint32 CODE_1007 = new Uint32(1007);
        public static final Uint32 CODE_1008 = new Uint32(1008);
        public static final Uint32 CODE_1009 = new Uint32(1009);
        public static final Uint32 CODE_1010 = new Uint32(1010);
        public static final Uint32 CODE_1011 = new Uint32(1011);
        public static final Uint32 CODE_1012 = new Uint32(1012);
        public static final Uint32 CODE_1013 = new Uint32(1013);
        public static final Uint32 CODE_1016 = new Uint32(1016);
        public static final Uint32 CODE_1018 = new Uint32(1018);
        public static final Uint32 CODE_1014 = new Uint32(1014);
        public static final Uint32 CODE_1015 = new Uint32(1015);
        public static final Uint32 CODE_1020 = new Uint32(1020);
        public static final Uint32 CODE_1021 = new Uint32(1021);
        public static final Uint32 CODE_1022 = new Uint32(1022);
        public static final Uint32 CODE_1023 = new Uint32(1023);
        public static final Uint32 CODE_1024 = new Uint32(1024);
    }

    /**
     * This is an encoding type. encode serializes payload and decode does nothing, so service 5003
     * with command 1002 is the only pair these getters report.
     */
    public static class Message1002 implements IEntProtocol {
        /**
         * This aliases the holder constant, so CODE and ProtocolCodes.CODE_1002 are the same
         * object, not two equal ones.
         */
        public static final Uint32 CODE = ProtocolCodes.CODE_1002;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        /**
         * It starts as an empty string, so encode called before payload is set writes an empty
         * string instead of handing null to writeString.
         */
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        /**
         * Writes payload as the body's only field and then replaces the packet's body with the
         * bytes. The service and command ids are not put on the packet here.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            // setBody runs only after toByteArray has captured everything written, so the packet
            // receives the complete serialized payload.
            protoPacket.setBody(body);
        }

        /**
         * Empty, so passing a packet here leaves payload at its current value and does not read
         * the body.
         */
        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * This is a decoding type with command 1003. decode fills payload from the body, and encode
     * never touches the packet.
     */
    public static class Message1003 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1003;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        /**
         * No initializer, so payload stays null until decode runs at least once.
         */
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        /**
         * Empty, so calling encode leaves whatever body the packet already has.
         */
        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads exactly one string from the start of the body. Any bytes that follow that string
         * are not read.
         */
        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            // Each call overwrites payload, so decoding a second packet into the same object
            // replaces the first result.
            this.payload = protoReader.readString();
        }
    }

    /**
     * Same shape as Message1002 but with command 1004: getServiceId gives 5003 and getCommandId
     * gives 1004.
     */
    public static class Message1004 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1004;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        /**
         * A new ProtoWriter is made on each call, so repeated encodes don't accumulate. Each
         * produces a body holding only the current payload.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1005. payload is null before decode, as in Message1003.
     */
    public static class Message1005 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1005;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * The packet's body array goes straight to a fresh ProtoReader, so each decode starts
         * reading at the body's beginning and keeps no reader state between calls.
         */
        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1006. It continues the pattern in which even codes up to 1014 are
     * written and odd codes are read.
     */
    public static class Message1006 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1006;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        /**
         * A packet encoded here carries only the string body. Whatever sends it must rely on
         * getServiceId 5003 and getCommandId 1006 for routing.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1007, with payload null until a packet has been read.
     */
    public static class Message1007 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1007;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Only the body is consulted here; the packet's own ids are not checked against 5003 and
         * 1007 before reading.
         */
        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1008, with payload defaulting to an empty string.
     */
    public static class Message1008 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1008;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1009. encode below is empty, so this object cannot produce an outgoing
     * body.
     */
    public static class Message1009 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1009;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1010, following the same write-then-setBody order as the other encoders.
     */
    public static class Message1010 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1010;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1011, with payload null until decode assigns it.
     */
    public static class Message1011 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1011;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1000, the lowest code in the group, even though registerAll lists it
     * eleventh.
     */
    public static class Message1000 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1000;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1001. Unlike Message1003, payload starts as an empty string, so reading
     * it before decode yields empty text rather than null.
     */
    public static class Message1001 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1001;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1012, the same pattern as Message1002 with a different CODE.
     */
    public static class Message1012 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1012;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1013, with payload starting as an empty string rather than null.
     */
    public static class Message1013 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1013;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1014, the last even code in the run where even codes encode and odd
     * codes decode.
     */
    public static class Message1014 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1014;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        /**
         * The order of steps matters: payload must be written before toByteArray is taken, or the
         * body would not contain it.
         */
        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1015, with payload starting as an empty string.
     */
    public static class Message1015 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1015;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Command 1016 is even, yet this class decodes, which breaks the pairing seen from 1000 to
     * 1015.
     */
    public static class Message1016 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1016;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Command 1018 is also even and also decodes, like Message1016. Its encode leaves any outgoing
     * packet body unchanged.
     */
    public static class Message1018 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1018;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1020. Here the even-encodes pairing resumes for 1020 to 1023.
     */
    public static class Message1020 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1020;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1021. Like 1003 and 1023, payload has no initializer and is null until
     * decode runs.
     */
    public static class Message1021 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1021;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Encodes for command 1022, writing payload as the body's single string.
     */
    public static class Message1022 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1022;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
            ProtoWriter protoWriter = new ProtoWriter();
            protoWriter.writeString(this.payload);
            byte[] body = protoWriter.toByteArray();
            protoPacket.setBody(body);
        }

        public void decode(ProtoPacket protoPacket) {
        }
    }

    /**
     * Decodes for command 1023, with payload null until the first decode.
     */
    public static class Message1023 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1023;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload;

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }

    /**
     * Command 1024 is the highest code in the group. It is even, yet it decodes like 1016 and
     * 1018, and its payload starts as an empty string.
     */
    public static class Message1024 implements IEntProtocol {
        public static final Uint32 CODE = ProtocolCodes.CODE_1024;
        public static final Uint32 HEADER = HeaderCodes.CODE_5003;
        public String payload = "";

        @Override
        public Uint32 getServiceId() {
            return HEADER;
        }

        @Override
        public Uint32 getCommandId() {
            return CODE;
        }

        public void encode(ProtoPacket protoPacket) {
        }

        /**
         * Reads one string and assigns it to payload, so after decoding, payload holds exactly the
         * text carried by the body's first string.
         */
        public void decode(ProtoPacket protoPacket) {
            byte[] body = protoPacket.getBody();
            ProtoReader protoReader = new ProtoReader(body);
            this.payload = protoReader.readString();
        }
    }
}

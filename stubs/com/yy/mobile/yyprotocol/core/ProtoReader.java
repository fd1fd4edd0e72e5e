// Stand-in for the host's protocol library: reads a message body.
package com.yy.mobile.yyprotocol.core;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads what ProtoWriter wrote, in the same encoding (little-endian, see ProtoWriter). Reading
 * past the end throws BufferUnderflowException.
 */
public class ProtoReader {
    private final ByteBuffer buffer;

    public ProtoReader(byte[] data) {
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public Uint8 readUint8() {
        return new Uint8(buffer.get());
    }

    public Uint16 readUint16() {
        return new Uint16(buffer.getShort());
    }

    public Uint32 readUint32() {
        return new Uint32(buffer.getInt());
    }

    public Uint64 readUint64() {
        return new Uint64(buffer.getLong());
    }

    public int readInt() {
        return buffer.getInt();
    }

    public boolean readBool() {
        return buffer.get() != 0;
    }

    public byte[] readBytes() {
        long length = readUint32().longValue();
        if (length > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[(int) length];
        buffer.get(bytes);
        return bytes;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public int available() {
        return buffer.remaining();
    }

    public Uint8 popUint8() {
        return readUint8();
    }

    public Uint32 popUint32() {
        return readUint32();
    }

    public Uint64 popUint64() {
        return readUint64();
    }

    public int popInt() {
        return readInt();
    }

    public boolean popBool() {
        return readBool();
    }

    public byte[] popBytes() {
        return readBytes();
    }

    public String popString() {
        return readString();
    }
}

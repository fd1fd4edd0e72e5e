// Stand-in for the host's protocol library: writes a message body.
package com.yy.mobile.yyprotocol.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes values in the protocol's byte encoding, which ProtoReader reads back:
 * every number is little-endian and unsigned values keep their width (Uint8 one byte, Uint16 two,
 * Uint32 and int four, Uint64 eight); a boolean is one byte (0 or 1); a String is its UTF-8 bytes
 * and a byte[] its bytes, each after a Uint32 length; lists, sets and maps (ProtoMapWriter) are a
 * Uint32 count followed by their elements, a map's as key then value.
 */
public class ProtoWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void writeLittleEndian(long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    public void writeUint8(Uint8 value) {
        writeLittleEndian(value.longValue(), 1);
    }

    public void writeUint16(Uint16 value) {
        writeLittleEndian(value.longValue(), 2);
    }

    public void writeUint32(Uint32 value) {
        writeLittleEndian(value.longValue(), 4);
    }

    public void writeUint64(Uint64 value) {
        writeLittleEndian(value.longValue(), 8);
    }

    public void writeInt(int value) {
        writeLittleEndian(value, 4);
    }

    public void writeBool(boolean value) {
        out.write(value ? 1 : 0);
    }

    public void writeBytes(byte[] value) {
        byte[] bytes = value == null ? new byte[0] : value;
        writeLittleEndian(bytes.length, 4);
        out.write(bytes, 0, bytes.length);
    }

    public void writeString(String value) {
        writeBytes(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] toBytes() {
        return out.toByteArray();
    }

    public int size() {
        return out.size();
    }

    public void pushUint8(Uint8 value) {
        writeUint8(value);
    }

    public void pushUint16(Uint16 value) {
        writeUint16(value);
    }

    public void pushUint32(Uint32 value) {
        writeUint32(value);
    }

    public void putUint32(Uint32 value) {
        writeUint32(value);
    }

    public void push(Uint32 value) {
        writeUint32(value);
    }

    public void pushUint64(Uint64 value) {
        writeUint64(value);
    }

    public void pushString(String value) {
        writeString(value);
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public byte[] toBuffer() {
        return toBytes();
    }

    public byte[] getBuffer() {
        return toBytes();
    }

    public byte[] getBytes() {
        return toBytes();
    }

    public byte[] getData() {
        return toBytes();
    }

    public byte[] toPayload() {
        return toBytes();
    }
}

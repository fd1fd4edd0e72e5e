// Stand-in for the host's protocol library: the body of one protocol message.
package com.yy.mobile.yyprotocol.core;

/**
 * Holds the body bytes that a protocol class writes in encode and reads in decode. The transport
 * puts the message's (service, command) pair around it.
 */
public class ProtoPacket {
    private byte[] data = new byte[0];

    public ProtoPacket() {
    }

    public ProtoPacket(byte[] data) {
        setData(data);
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getBytes() {
        return getData();
    }

    public byte[] getBody() {
        return getData();
    }

    public byte[] getBuffer() {
        return getData();
    }

    public byte[] getPayload() {
        return getData();
    }

    public void setBytes(byte[] data) {
        setData(data);
    }

    public void setBody(byte[] data) {
        setData(data);
    }

    public void setBuffer(byte[] data) {
        setData(data);
    }

    public void setPayload(byte[] data) {
        setData(data);
    }

    public void write(byte[] data) {
        setData(data);
    }

    public void pushBuffer(byte[] data) {
        setData(data);
    }
}

// Stand-in for the host's protocol library: an unsigned 32-bit protocol value.
package com.yy.mobile.yyprotocol.core;

/**
 * An unsigned 32-bit value (0 .. 2^32-1); a negative int argument is taken as its unsigned bits. On the
 * wire it takes four bytes, little-endian (see ProtoWriter).
 */
public class Uint32 extends UnsignedValue {
    public Uint32(long value) {
        super(value, 0xFFFFFFFFL);
    }

    public Uint32(String value) {
        this(Long.parseLong(value.trim()));
    }

    public static Uint32 toUInt(long value) {
        return new Uint32(value);
    }
}

// Stand-in for the host's protocol library: an unsigned 16-bit protocol value.
package com.yy.mobile.yyprotocol.core;

/** An unsigned 16-bit value (0 .. 65535). On the wire it takes two bytes, little-endian. */
public class Uint16 extends UnsignedValue {
    public Uint16(long value) {
        super(value, 0xFFFFL);
    }
}

// Stand-in for the host's protocol library: an unsigned 8-bit protocol value.
package com.yy.mobile.yyprotocol.core;

/** An unsigned 8-bit value (0 .. 255). On the wire it takes one byte. */
public class Uint8 extends UnsignedValue {
    public Uint8(long value) {
        super(value, 0xFFL);
    }
}

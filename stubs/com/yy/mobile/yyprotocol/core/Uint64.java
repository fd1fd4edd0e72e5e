// Stand-in for the host's protocol library: an unsigned 64-bit protocol value.
package com.yy.mobile.yyprotocol.core;

import java.math.BigInteger;

/**
 * An unsigned 64-bit value, held in the bits of a long. On the wire it takes eight bytes,
 * little-endian.
 */
public class Uint64 extends Number implements Comparable<Uint64> {
    private final long value;

    public Uint64(long value) {
        this.value = value;
    }

    public Uint64(String value) {
        this.value = Long.parseUnsignedLong(value.trim());
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return bigValue().floatValue();
    }

    @Override
    public double doubleValue() {
        return bigValue().doubleValue();
    }

    private BigInteger bigValue() {
        return new BigInteger(toString());
    }

    @Override
    public int compareTo(Uint64 other) {
        return Long.compareUnsigned(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint64 && ((Uint64) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}

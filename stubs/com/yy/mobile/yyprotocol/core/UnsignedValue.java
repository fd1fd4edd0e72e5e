// Stand-in for the host's protocol library: what Uint8, Uint16 and Uint32 share.
package com.yy.mobile.yyprotocol.core;

/**
 * An unsigned value of at most 32 bits, held in a long; equal to a value of the same class and
 * number.
 */
abstract class UnsignedValue extends Number implements Comparable<UnsignedValue> {
    private final long value;

    UnsignedValue(long value, long mask) {
        this.value = value & mask;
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
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int compareTo(UnsignedValue other) {
        return Long.compare(value, other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedValue) o).value == value;
    }

    @Override
    public int hashCode() {
        return (int) value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for the host app's array helper: unboxing and slicing of long arrays.
package com.yy.mobile.util;

import java.util.Arrays;

public class ArrayUtils {

    /** null items become 0. */
    public static long[] toPrimitive(Long[] values) {
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? 0L : values[i];
        }
        return result;
    }

    /** Items from start (inclusive) to end (exclusive), clamped to the array. */
    public static long[] subArray(long[] values, int start, int end) {
        int from = Math.max(0, start);
        int to = Math.min(values.length, end);
        return from >= to ? new long[0] : Arrays.copyOfRange(values, from, to);
    }
}

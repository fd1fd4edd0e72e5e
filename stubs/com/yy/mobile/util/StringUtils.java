// Stand-in for the host app's StringUtils helper: null-safe empty checks and sizes of strings, collections, maps and arrays.
package com.yy.mobile.util;

import java.util.Collection;
import java.util.Map;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isBlank(CharSequence s) {
        return StringUtil.isBlank(s);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(Map<?, ?> m) {
        return m == null ? 0 : m.size();
    }

    public static int size(Object[] a) {
        return a == null ? 0 : a.length;
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Appends every item of from to to; a null from adds nothing. */
    public static <T> void copyList(Collection<? extends T> from, Collection<T> to) {
        if (from != null) {
            to.addAll(from);
        }
    }

    // The same operations under the other names the callers use.
    public static boolean isNullOrEmpty(CharSequence s) { return isEmpty(s); }
    public static boolean isNullOrEmpty(Collection<?> c) { return isEmpty(c); }
    public static boolean isEmptyString(CharSequence s) { return isEmpty(s); }
    public static boolean isStringEmpty(CharSequence s) { return isEmpty(s); }
    public static boolean isEmptyList(Collection<?> c) { return isEmpty(c); }
    public static boolean isEmptyCollection(Collection<?> c) { return isEmpty(c); }
    public static boolean isMapEmpty(Map<?, ?> m) { return isEmpty(m); }
    public static boolean isEmptyMap(Map<?, ?> m) { return isEmpty(m); }
    public static int sizeOf(Collection<?> c) { return size(c); }
    public static int sizeOf(Map<?, ?> m) { return size(m); }
    public static int parseInt(String s) { return StringUtil.safeParseInt(s); }
    public static long parseLong(String s) { return StringUtil.safeParseLong(s); }
}

// Stand-in for the host app's value checks: null, empty and blank values.
package com.yy.mobile.util.valid;

import java.util.Collection;
import java.util.Map;

public class NameValidator {

    /** Null, or a text, collection or map that holds nothing. */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    // The same operations under the other names the callers use.
    public static boolean isNullOrEmpty(String value) { return isEmpty(value); }
    public static boolean isInvalid(String value) { return isBlank(value); }
    public static boolean isIllegal(String value) { return isBlank(value); }
}

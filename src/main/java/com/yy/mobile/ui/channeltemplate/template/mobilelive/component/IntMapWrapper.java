/*
 * Wraps an integer-to-integer map so that equality compares map contents, against either another
 * wrapper's map or a raw Map. hashCode uses the map's own hash, and 0 for a null map.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import java.util.Map;

/**
 * Map<Integer, Integer> 的包装类，equals 可与另一包装或 Map 比较
 */
public class IntMapWrapper {

    private final Map<Integer, Integer> intMap;

    public IntMapWrapper(Map<Integer, Integer> map) {
        intMap = map;
    }

    public Map<Integer, Integer> getMap() {
        return intMap;
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject instanceof IntMapWrapper) {
            return intMap.equals(((IntMapWrapper) anObject).getMap());
        } else if (anObject instanceof Map) {
            return intMap.equals(anObject);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same hash as the wrapped map, so wrappers that are equal also hash the same.
        return intMap == null ? 0 : intMap.hashCode();
    }
}

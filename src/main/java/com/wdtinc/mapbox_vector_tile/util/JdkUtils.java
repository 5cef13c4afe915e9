/*
 * Static Map and null-check helpers; putIfAbsent stores the value only when get returns null, then
 * returns null, otherwise returns the present value.
 */
package com.wdtinc.mapbox_vector_tile.util;

import java.util.Map;

public final class JdkUtils {

    private JdkUtils() {
    }

    public static <K, V> V putIfAbsent(Map<K, V> map, K key, V value) {
        final V v = map.get(key);
        return v == null ? map.put(key, value) : v;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}

/*
 * Keeps one shared map from keys to String or Double values, reached through a single instance
 * that is created on first use. Each getter returns null when the key is absent or holds the other
 * type.
 */
package com.jalvonor.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CacheUtil {

    private static CacheUtil util;

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    private CacheUtil() {
    }

    public static CacheUtil instance() {
        if (util == null) {
            util = new CacheUtil();
        }
        return util;
    }

    public void cacheValue(String key, String value) {
        values.put(key, value);
    }

    public void cacheValue(String key, Double value) {
        values.put(key, value);
    }

    public String getValueStr(String key) {
        Object value = values.get(key);
        // A key stored through the Double overload reads back here as null, not as its text.
        return value instanceof String ? (String) value : null;
    }

    public Double getValue(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : null;
    }

    public void removeValue(String key) {
        values.remove(key);
    }
}

package com.jalvonor.util;

/**
 * Lazily creates one shared instance on first call and returns that same object afterwards.
 */
public class CacheUtil {

    private static CacheUtil util;

    private CacheUtil() {
    }

    public static CacheUtil instance() {
        if (util == null) {
            util = new CacheUtil();
        }
        return util;
    }

    public void cacheValue(String key, String value) {

    }

    public void cacheValue(String key, Double value) {
    }

    public String getValueStr(String key) {
        return null;
    }

    public Double getValue(String key) {
        return null;
    }

    public void removeValue(String key) {
    }
}

package com.melterio.music.dance.network.utils;

import com.melterio.music.dance.utils.SpUtils;

public class StoreUtils {
    /**
     * Stores a flag or a text under the key.
     */
    public static void put(String key, Object value) {
        if (value instanceof Boolean) {
            SpUtils.putBoolean(key, (Boolean) value);
        } else {
            SpUtils.putString(key, String.valueOf(value));
        }
    }
}

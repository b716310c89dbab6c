package com.melterio.music.dance.network.networkframe.net;

import com.melterio.music.dance.network.ConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class HttpsUtil {
    /**
     * A new map with the fields every request carries: the token when someone is logged in.
     */
    public static Map<String, Object> getCommonPostRequest() {
        Map<String, Object> map = new HashMap<>();
        if (ConfigStorage.getInstance().isLogin()) {
            map.put("token", ConfigStorage.getInstance().getToken());
        }
        return map;
    }
}

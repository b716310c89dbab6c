/*
 * Lazily created singleton that gives callers the server address from Constants and the
 * CommonService instance, so screens reach both through one entry point.
 */
package com.melterio.music.dance.network;

import com.melterio.music.dance.network.service.CommonService;

public class NetworkMaster {
    private static NetworkMaster mInstance;

    public static NetworkMaster getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkMaster();
        }
        return mInstance;
    }

    public String getHostUrl() {
        return Constants.HOST_URL;
    }

    public CommonService getCommonService() {
        return CommonService.getInstance();
    }
}

/*
 * Base for service classes. handlerThrowable passes an ApiException to the callback as it is and
 * wraps any other failure, so the error message is always set.
 */
package com.melterio.music.dance.network.service;

import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;

public class BaseService {
    /**
     * Hands the failure to the callback as an ApiException.
     */
    public void handlerThrowable(Throwable throwable, ServiceCallback callback) {
        callback.onError(throwable instanceof ApiException ? (ApiException) throwable : new ApiException(throwable));
    }
}

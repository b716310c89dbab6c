/*
 * Result of one service call: the payload on success, or an ApiException on failure.
 */
package com.melterio.music.dance.network.callback;

import com.melterio.music.dance.network.networkframe.net.exception.ApiException;

public interface ServiceCallback<T> {
    void onSuccess(T t);

    void onError(ApiException e);
}

/*
 * Compose this transformer into a call's Observable so that subscribers only see ApiException
 * errors. An error that is already an ApiException passes through as it is instead of being
 * wrapped twice.
 */
package com.melterio.music.dance.network.networkframe.net.rx;

import com.melterio.music.dance.network.networkframe.net.exception.ApiException;

import rx.Observable;

public class RxUtil {
    /**
     * Turns any failure of the request into an ApiException.
     */
    public static <T> Observable.Transformer<T, T> handleRestfullResult() {
        return observable -> observable.onErrorResumeNext(throwable -> Observable.error(
                throwable instanceof ApiException ? throwable : new ApiException(throwable)));
    }
}

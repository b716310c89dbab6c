/*
 * Adds upload progress, as bytes sent and the total, to a service callback.
 */
package com.melterio.music.dance.network.callback;

public interface UploadCallback<T> extends ServiceCallback<T> {
    void onProgress(long progress, long total);
}

/*
 * Decorator over another request body. Content type and length pass straight through, and writeTo
 * routes the inner body's bytes through a counting sink that calls the listener after each chunk.
 * The listener runs on whatever thread OkHttp writes on.
 */
package com.melterio.music.dance.network.networkframe.bean;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far and the total while it is sent.
 */
public class FileRequestBody extends RequestBody {

    public interface LoadingListener {
        void onProgress(long progress, long total);
    }

    private final RequestBody mRequestBody;
    private final LoadingListener mListener;

    public FileRequestBody(RequestBody requestBody, LoadingListener listener) {
        this.mRequestBody = requestBody;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once before writing. If the inner body reports -1 for an unknown length, every
        // callback carries -1 as the total.
        long total = contentLength();
        // The buffer on top of the forwarding sink passes bytes down in segments, so progress is
        // reported per emitted chunk rather than per inner write.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                mListener.onProgress(written, total);
            }
        });
        mRequestBody.writeTo(counting);
        // Without this flush the last buffered bytes would stay in the wrapper, and the final
        // progress call, where written equals total, would not happen.
        counting.flush();
    }
}

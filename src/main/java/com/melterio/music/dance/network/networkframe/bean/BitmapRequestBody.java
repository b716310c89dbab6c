/*
 * Request body that encodes the bitmap as PNG at quality 100 straight into the outgoing sink when
 * OkHttp writes it. No content length is declared, so the length is unknown in advance.
 */
package com.melterio.music.dance.network.networkframe.bean;

import android.graphics.Bitmap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Sends a Bitmap as a PNG.
 */
public class BitmapRequestBody extends RequestBody {
    private final Bitmap mBitmap;

    public BitmapRequestBody(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/png");
    }

    @Override
    public void writeTo(BufferedSink sink) {
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, sink.outputStream());
    }
}

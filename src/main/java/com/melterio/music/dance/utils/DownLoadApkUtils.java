/*
 * download streams a URL into a file on OkHttp's background thread and reports progress, success
 * or failure through the listener, so the listener is called off the main thread. installApk then
 * opens the finished file with the package installer, using the FileProvider URI from AvatarUtils.
 */
package com.melterio.music.dance.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK and hands it to the package installer.
 */
public class DownLoadApkUtils {

    public interface OnDownloadListener {
        void onDownloadSuccess();

        /**
         * Percent done, 0 to 100.
         */
        void onDownloading(float progress);

        void onDownloadFailed(String msg);
    }

    /**
     * Files.newOutputStream truncates an existing file, so an earlier download at the same path is
     * overwritten.
     */
    public static void download(String url, File file, OnDownloadListener listener) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return on
                // an HTTP error.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        listener.onDownloadFailed("HTTP " + response.code());
                        return;
                    }
                    // -1 when the server sends no length; in that case no intermediate progress is
                    // reported, only the final 100.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(file.toPath())) {
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            done += len;
                            if (total > 0) {
                                // Multiplying by 100f makes the result floating point, so 4096 of
                                // 16384 bytes gives 25.0 instead of a truncated integer.
                                listener.onDownloading(done * 100f / total);
                            }
                        }
                    }
                    // Sent on every completed download, so listeners see 100 even when the length
                    // was unknown.
                    listener.onDownloading(100);
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    listener.onDownloadFailed(e.getMessage());
                }
            }
        });
    }

    public static void installApk(Context context, String url, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AvatarUtils.getUriFormFile(context, apkFile), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting the
        // activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}

/*
 * Both methods post the toast to the main looper through one shared handler, so callers on any
 * thread can show a message. The toast appears later, not during the call. It uses the application
 * context, so no activity is needed.
 */
package com.melterio.music.dance.network.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.melterio.music.dance.MyApplication;

/**
 * Toasts from any thread: the bridge calls arrive on the WebView's thread.
 */
public class ToastUtils {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showCenterToast(String msg) {
        mHandler.post(() -> {
            Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
            // Centred instead of at the default position near the bottom.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
    }

    public static void showNormalShortToast(String msg) {
        mHandler.post(() -> Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show());
    }
}

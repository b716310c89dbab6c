/*
 * Keeps one shared instance that remembers a single pending permission request. requestPermissions
 * either answers its listener at once or stores the listener with the request code. The activity's
 * forwarded onRequestPermissionsResult then matches the code, gives the listener one combined
 * verdict and forgets it.
 */
package com.melterio.music.dance.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melterio.music.dance.view.widgets.dialog.CommonDialog;

/**
 * Checks and requests runtime permissions; the activity forwards onRequestPermissionsResult here so
 * the listener of the pending request hears the answer.
 */
public class XPermissions {
    /**
     * Created on the first getInstance call and then kept, so the pending request outlives the
     * call that asked and is still there for the result callback.
     */
    private static XPermissions mInstance;
    /**
     * Code and listener of the one pending request; a second request made before the first is
     * answered replaces both, and the first listener then never hears back.
     */
    private int mRequestCode;
    private OnPermissionListener mListener;

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    public static XPermissions getInstance() {
        if (mInstance == null) {
            mInstance = new XPermissions();
        }
        return mInstance;
    }

    public boolean checkPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array passes the loop and
        // counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers at once when everything is granted already; otherwise asks the system.
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        if (checkPermissions(activity, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // Stored before asking the system so that the forwarded result can be matched to this
        // request.
        mRequestCode = requestCode;
        mListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mListener == null) {
            return;
        }
        // The listener is cleared before it is called, so a repeated result is ignored and a
        // request started inside the callback keeps its own listener.
        OnPermissionListener listener = mListener;
        mListener = null;
        // An empty result array counts as denied; otherwise every entry must be
        // PERMISSION_GRANTED, e.g. [GRANTED, DENIED] ends as false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }

    /**
     * Explains the missing permission and offers the app's settings page.
     */
    public void showTipsDialog(Activity activity) {
        new CommonDialog.Builder(activity)
                .setTitle("提示")
                .setDesc("当前应用缺少必要权限，请前往设置页面授予权限")
                .setButton("取消", "去设置")
                .setOnClickListener((dialog, confirm) -> {
                    dialog.dismiss();
                    if (confirm) {
                        // Opens the system details page for this app's own package, where the
                        // permission can be granted by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}

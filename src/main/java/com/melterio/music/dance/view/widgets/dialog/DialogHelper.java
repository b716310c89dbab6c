/*
 * Shows a non-cancellable progress dialog on the top activity, first closing any dialog still
 * open, since only the last one is held in a static field. hideDialog dismisses that dialog and
 * forgets it.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.melterio.music.dance.MyApplication;

/**
 * One loading dialog at a time, over the activity in front.
 */
public class DialogHelper {
    /**
     * Bound to the main looper, so the timed hide runs on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private static ProgressDialog mDialog;

    /**
     * A timeout above 0 closes the dialog after that many milliseconds.
     */
    public static void showLoadingDialog(String text, long timeout) {
        Activity activity = MyApplication.getTopActivity();
        // With no top activity, or one on its way out, nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        hideDialog();
        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(text);
        mDialog.setCancelable(false);
        mDialog.show();
        if (timeout > 0) {
            mHandler.postDelayed(DialogHelper::hideDialog, timeout);
        }
    }

    public static void hideDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}

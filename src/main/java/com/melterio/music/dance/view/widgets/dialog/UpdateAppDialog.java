/*
 * Shows an update prompt and, on request, downloads the new APK into the app's external cache
 * while reporting progress in a notification. A caller creates the Builder, calls setUpdateBean to
 * fill in the text and set up the notification and its click receiver, then calls show. The
 * confirm button only forwards to the OnUpdateCallback, so nothing in the dialog itself starts the
 * download. Download callbacks write progress and state into fields, and a timer copies them into
 * the notification once a second. Notification clicks come back as a package-scoped broadcast that
 * retries, installs or ignores the click depending on that same state.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.utils.DensityUtils;
import com.melterio.music.dance.utils.DownLoadApkUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateAppDialog {

    /**
     * Fired when the user presses the download button; the dialog is dismissed right after, and
     * starting the download is left to the implementer, for example through download().
     */
    public interface OnUpdateCallback {
        void onConfirm();
    }

    /**
     * setUpdateBean must be called before show or download, since it sets the URL, the
     * notification builder and the receiver that those paths use.
     */
    public static final class Builder {
        private static String TAG = "UpdataAppDialog";
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mTvConfirm;
        private TextView mTvCancel;
        public Context mContext;
        private Dialog dialog;

        private UpdateBean mUpdateBean;

        private String downLoadUrl;

        private File apkFile;

        /**
         * Last reported progress in percent, rounded to one decimal, with -1 marking failure.
         * Download callbacks write it and the timer thread reads it.
         */
        private float mfProgress;
        // 1 = downloading, 2 = downloaded, -1 = failed
        private int downloadState;

        private NotificationManager notificationManager;
        private NotificationCompat.Builder builder;
        private NotificationClickReceiver notificationClickReceiver;
        private Timer timer;

        OnUpdateCallback onUpdateCallback;


        public Builder(Context context) {

            this.mContext = context;

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);

            mTvContent = view.findViewById(R.id.tv_content);
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvConfirm = view.findViewById(R.id.tv_confirm);
            mTvCancel = view.findViewById(R.id.tv_cancel);

            // A tap anywhere on the layout's root closes the dialog; with the window stretched to
            // full screen below, this works like tapping outside the card.
            view.findViewById(R.id.ll_root).setOnClickListener(v -> dialog.dismiss());

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            // 设置窗口在中间
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.x = 0;
            lp.y = 0;
            // The window covers the whole screen so the root view's background and click area fill
            // it.
            lp.width = DensityUtils.getScreenWidth(context);
            lp.height = DensityUtils.getScreenHeight(context);
            lp.gravity = Gravity.CENTER;

            dialogWindow.setAttributes(lp);
        }


        public Builder setUpdateBean(UpdateBean updateBean) {

            this.mUpdateBean = updateBean;

            // The server sends a path, so it is joined to the network host to form the full
            // download address.
            this.downLoadUrl = NetworkMaster.getInstance().getHostUrl() + mUpdateBean.getAndroid_download_url();

            // Order matters here: the notification builder must exist before any download, and the
            // receiver is registered now so that notification clicks are still heard after the
            // dialog closes.
            initNotification();

            registerReceiver();

            initData();

            return this;
        }

        private void initData() {

            // A download is offered only when the server's version number is above 200; otherwise
            // the dialog says the app is current and hides the cancel button.
            if (200 < mUpdateBean.getAndroid_version()) {

                mTvCancel.setVisibility(View.VISIBLE);
                mTvConfirm.setText("下载");

                mTvContent.setText("当前最新版本为" + getVersionName(mUpdateBean.getAndroid_version()));

                mTvCancel.setVisibility(View.VISIBLE);
                mTvCancel.setOnClickListener(view -> dialog.dismiss());

                mTvConfirm.setOnClickListener(view -> {
                    if (onUpdateCallback != null){
                        onUpdateCallback.onConfirm();
                    }
                    dialog.dismiss();
                });
            } else {

                mTvContent.setText("当前版本为最新版本~");

                mTvCancel.setVisibility(View.GONE);

                mTvConfirm.setText("确定");
                mTvConfirm.setOnClickListener(view -> dialog.dismiss());

            }

        }

        /**
         * Splits a three-digit version into dotted digits, so 215 becomes "V2.1.5"; any other
         * length just gets the prefix, so 1000 becomes "V1000".
         */
        private String getVersionName(int version) {

            String name = "V";
            String tempVer = String.valueOf(version);
            if (tempVer.length() == 3) {
                name = String.format("V%c.%c.%c", tempVer.charAt(0), tempVer.charAt(1), tempVer.charAt(2));
            } else {
                name = name + version;
            }

            return name;
        }

        public Builder show() {

            dialog.show();

            return this;
        }


        public Builder download() {

            // States 0, 2 and -1 all go ahead: 0 starts a new download, -1 retries, and 2 normally
            // reaches the install branch because apkFile was kept.
            if (downloadState != 1) {

                downLoadApk();

            } else {
                ToastUtils.showCenterToast("下载中，请在通知栏查看进度");
            }

            return this;
        }

        public Builder setUpdateListener(OnUpdateCallback onUpdateCallback){
            this.onUpdateCallback = onUpdateCallback;
            return this;
        }


        private void downLoadApk() {

            try {

                // A file kept from an earlier successful run is installed at once instead of being
                // downloaded again; the failure callback deletes its partial file, so a retry
                // fetches afresh.
                if (apkFile != null && apkFile.exists()) {

                    DownLoadApkUtils.installApk(mContext, downLoadUrl, apkFile);

                } else {

                    // If getExternalCacheDir returns null, the resulting exception lands in the
                    // catch below and marks the download failed.
                    File dir = new File(mContext.getExternalCacheDir().getAbsoluteFile().getPath()
                            + File.separator + "downloads");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The millisecond timestamp gives each attempt a fresh name, so a retry never
                    // writes into an older file.
                    apkFile = new File(dir.getPath() + File.separator + System.currentTimeMillis() + "music_" + mUpdateBean.getAndroid_version() + ".apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                        apkFile.createNewFile();
                    }

                    ToastUtils.showCenterToast("后台下载中~");

                    // State and progress are reset before the timer starts, so its first tick
                    // shows 0% rather than a previous failure.
                    downloadState = 1;
                    mfProgress = 0.0f;

                    // Uses the same id 100 as updateNotification and the success callback, so they
                    // all replace or remove this one notification.
                    notificationManager.notify(100, builder.build());

                    startTimer();

                    DownLoadApkUtils.download(downLoadUrl, apkFile, new DownLoadApkUtils.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            Log.d(TAG, "onDownloadSuccess");
                            // State 2 sends later notification clicks to installApk and makes
                            // download() reinstall the kept file instead of fetching it again.
                            downloadState = 2;
                            notificationManager.cancel(100);
                            DownLoadApkUtils.installApk(mContext, downLoadUrl, apkFile);
                        }

                        @Override
                        public void onDownloading(float progress) {
                            Log.d(TAG, "onDownloading  : " + progress);
                            downloadState = 1;

                            BigDecimal bigDecimal = new BigDecimal(progress);
                            // new BigDecimal(float) keeps the float's exact binary value before
                            // rounding to one place; 42.25f is exact, so HALF_DOWN gives 42.2,
                            // while 42.37f gives 42.4.
                            mfProgress = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_DOWN).floatValue();
                        }

                        @Override
                        public void onDownloadFailed(String msg) {
                            Log.d(TAG, "onDownloadFailed");
                            downloadState = -1;
                            // -1 is the sentinel that updateNotification and the timer both check,
                            // so the next tick shows the retry text and stops the timer.
                            mfProgress = -1;
                            if (apkFile != null && apkFile.exists()) {
                                apkFile.delete();
                            }

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
                downloadState = -1;
                mfProgress = -1;
                ToastUtils.showCenterToast("下载失败");
            }

        }

        private void initNotification() {

            try {

                notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // Channels exist only from Android O on; creating one again with the same id is
                // allowed, so repeated setUpdateBean calls can run this.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    String channelId = "download_channel";

                    // Lights, vibration and sound are off so that the once-a-second progress
                    // updates don't buzz or ring.
                    NotificationChannel mChannel = new NotificationChannel(channelId, "下载", NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);
                    mChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(mChannel);

                }

                // The channel id must match the one created above; older Android versions ignore
                // it.
                builder = new NotificationCompat.Builder(mContext, "download_channel");

                // Auto-cancel starts off so a tap doesn't remove the progress notification;
                // updateNotification turns it on once progress reaches 100.
                builder.setContentTitle("新版本上线")
                        .setSmallIcon(mContext.getApplicationInfo().icon)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mContext.getApplicationInfo().icon))
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(false)
                        .setSound(null)
                        .setContentText("0%")
                        .setProgress(100, 0, false)
                        .setContentIntent(createIntent());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void updateNotification(float progress) {

            if (builder == null) {
                return;
            }

            // Either value means failure, so the text invites a tap, which the receiver turns into
            // downLoadApk.
            if (downloadState == -1 || progress == -1) {

                builder.setContentText("下载失败,点击重新下载");
                builder.setProgress(100, 0, false);

            } else {

                if (progress == 100) {

                    builder.setContentText("下载完成,点击安装");

                    builder.setProgress(100, 100, false);

                    builder.setAutoCancel(true);
                } else {
                    // The text keeps the decimal while the bar takes the truncated integer, so
                    // 42.4 shows "42.4%" with the bar at 42.
                    builder.setContentText(progress + "%");
                    builder.setProgress(100, (int) progress, false);

                }
            }
            notificationManager.notify(100, builder.build());
        }

        private PendingIntent createIntent() {

            // The action is built from the package name in the same way as in registerReceiver and
            // onReceive; if one changes, clicks stop arriving. setPackage keeps the broadcast
            // inside this app.
            Intent intent = new Intent(mContext.getPackageName() + ".upgrade.notification");
            intent.setPackage(mContext.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across calls.
            return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        private void registerReceiver() {

            notificationClickReceiver = new NotificationClickReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(mContext.getPackageName() + ".upgrade.notification");
            // The receiver is registered on the caller's context, so that context must stay alive
            // while the notification can still be clicked.
            mContext.registerReceiver(notificationClickReceiver, intentFilter);
            // Kept after the dialog closes only once a download has begun, for the notification's clicks.
            dialog.setOnDismissListener(d -> {
                if (downloadState == 0) mContext.unregisterReceiver(notificationClickReceiver);
            });
        }


        public void startTimer() {

            // Each download gets a new Timer; its task runs on the timer's own thread and reads
            // the fields the download callbacks write.
            timer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {

                    updateNotification(mfProgress);

                    // Progress of exactly 100 or the -1 failure value ends the ticks once that
                    // final update has been posted.
                    if (mfProgress == -1 || mfProgress == 100) {
                        timer.cancel();

                        timer = null;
                    }

                }
            };

            // With no delay and a one-second period, the notification is refreshed at once and
            // then every second.
            timer.schedule(timerTask, 0, 1000);
        }

        public class NotificationClickReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if ((mContext.getPackageName() + ".upgrade.notification").equals(action)) {

                    Log.d(TAG, "NotificationClickReceiver state = " + downloadState);

                    // Clicks while downloading (1) or before any download (0) are ignored; -1
                    // retries and 2 runs the installer on the kept file.
                    switch (downloadState) {

                        case 1:

                            break;

                        case -1:

                            downLoadApk();

                            break;

                        case 2:

                            DownLoadApkUtils.installApk(mContext, downLoadUrl, apkFile);

                            break;
                        default:
                    }

                }
            }
        }

    }


}

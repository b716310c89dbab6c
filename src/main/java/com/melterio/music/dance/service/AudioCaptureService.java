/*
 * Runs a foreground service that captures other apps' media playback through a MediaProjection and
 * feeds it to a StereoAudioAnalyzer, which publishes levels to AudioDataHub. A start intent
 * carrying resultCode and data extras schedules startCapture 500 ms later on the main thread.
 * startCapture builds the projection from the consent Intent and starts the analyzer. Bound
 * clients get the service through LocalBinder to call resume, stop or isRecording. stop tears down
 * the analyzer and projection and calls stopSelf, and onDestroy repeats the teardown for whatever
 * is still set.
 */
package com.melterio.music.dance.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

public class AudioCaptureService extends Service {
    private static final String CHANNEL_ID = "AudioCaptureChannel";
    private static final int NOTIFICATION_ID = 1001;

    private MediaProjection mediaProjection;
    private StereoAudioAnalyzer analyzer;
    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before a notification on CHANNEL_ID is posted on Android 8 and
        // later.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("正在监听系统声音")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .build();

        // The startForeground overload that takes a service type exists from Android 10; it passes
        // the media-projection type that playback capture runs under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
    }

    public void startCapture(Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // data is the Intent returned by the screen-capture consent screen.
        mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, data);

        analyzer = new StereoAudioAnalyzer();
        try {
            // Any exception from the analyzer is only printed, which leaves isRecording false when
            // recording never began.
            analyzer.start(mediaProjection);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return binder; }

    /**
     * Returned from onBind so a client in the same process can call the service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public AudioCaptureService getService() { return AudioCaptureService.this; }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After stop() the projection is already null here; calling analyzer.stop() again only
        // clears its flag, since its record was already released.
        if (mediaProjection != null) mediaProjection.stop();
        if (analyzer != null) analyzer.stop();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Audio Capture Service", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1. 创建通知
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("系统音频监控中")
                .setContentText("正在同步左右声道分贝数据")
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // 2. 接收 Intent 数据并启动录音线程
        if (intent != null && intent.hasExtra("resultCode")) {
            // Only the data extra is used; startCapture always passes Activity.RESULT_OK as the
            // result code.
            Intent data = intent.getParcelableExtra("data");

            // 延迟 500ms 再获取 Projection
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startCapture(data);
            }, 500);
        }

        return START_NOT_STICKY; // 服务被系统杀死后不自动重启
    }

    public void resume() {
        if(analyzer != null) {
            analyzer.resume();
        }
    }

    public void stop() {
        if(analyzer != null) {
            analyzer.stop();
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        // 关闭 Service
        stopSelf();
    }

    public boolean isRecording() {
        // False until the delayed startCapture has run and the analyzer has begun recording.
        return analyzer != null && analyzer.isRecording();
    }
}

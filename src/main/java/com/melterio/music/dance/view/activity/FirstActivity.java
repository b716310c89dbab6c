/*
 * Shows a live decibel gauge. Once microphone permission is held, it starts an AudioAnalyzer and,
 * on the main thread, copies AudioDataHub.currentDb into DecibelGaugeView every 150 ms. Permission
 * is either already granted in onCreate or arrives through onRequestPermissionsResult, and a
 * refusal closes the screen. onDestroy stops the polling and releases the analyzer.
 */
package com.melterio.music.dance.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melterio.music.dance.R;
import com.melterio.music.dance.service.AudioAnalyzer;
import com.melterio.music.dance.service.AudioDataHub;
import com.melterio.music.dance.view.widgets.DecibelGaugeView;

public class FirstActivity extends AppCompatActivity {
    private static final String TAG = "DecibelMeter";
    private static final int PERMISSION_REQUEST_CODE = 100;

    private DecibelGaugeView gaugeView;
    private AudioAnalyzer analyzer;
    /**
     * Bound to the main looper, so the gauge is updated on the UI thread; it also carries the
     * self-reposting poll that onDestroy clears.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        gaugeView = findViewById(R.id.decibel_view);
        analyzer = new AudioAnalyzer();

        // 检查录音权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // In this branch, listening starts only from the permission callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);
        } else {
            startListening();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a refusal and
            // finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startListening();
            } else {
                Log.e(TAG, "录音权限被拒绝");
                finish();
            }
        }
    }


    /**
     * Starts the mic and moves the needle to the latest level every 150 ms.
     */
    private void startListening() {
        analyzer.start();
        // The runnable re-posts itself, so it keeps reading the shared level until its callbacks
        // are removed; it reads whatever value is current and does not wait for a new one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gaugeView.setDbValue(AudioDataHub.currentDb);
                handler.postDelayed(this, 150);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the repeating poll before the analyzer is released.
        handler.removeCallbacksAndMessages(null);
        analyzer.release();
    }
}

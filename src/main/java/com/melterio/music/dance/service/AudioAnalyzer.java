package com.melterio.music.dance.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * Reads the microphone as 16-bit mono PCM at 44100 Hz on a background thread and writes a loudness
 * figure to AudioDataHub.currentDb.
 */
public class AudioAnalyzer {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;
    private volatile boolean isRecording = false;

    // 暂停标志位
    private volatile boolean isPause;

    public void start() {
        isPause = false;

        // 开始录制，清空历史分贝
        AudioDataHub.clear();

        // A repeat call, also after pause(), only clears the pause flag and the hub; it starts no
        // second recorder or thread.
        if (isRecording) return;

        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        isRecording = true;
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing records, so no thread starts; a later start() tries again.
            isRecording = false;
            audioRecord.release();
            audioRecord = null;
            return;
        }

        // The thread keeps its own reference, since release() clears the field.
        AudioRecord record = audioRecord;
        new Thread(() -> {
            short[] buffer = new short[bufferSize];
            while (isRecording) {

                // 处于暂停状态时跳过采样，休眠后继续循环
                if (isPause) {
                    SystemClock.sleep(200); // 暂停时让出CPU
                    continue;
                }

                int read = record.read(buffer, 0, bufferSize);
                if (read > 0) {
                    long sum = 0;
                    for (int i = 0; i < read; i++) sum += buffer[i] * buffer[i];
                    // RMS of the block, e.g. samples 100 and -100 give sqrt(20000 / 2) = 100.
                    double amplitude = Math.sqrt((double) sum / read);

                    // An RMS of 1 or less would give a zero or negative log, so it is stored as 0.
                    if (amplitude > 1) {
                        // RMS 100 gives 20 * 2 = 40, scaled by 1.1 to 44.
                        int db = (int) (20 * Math.log10(amplitude) * 1.1);
                        // 写入全局 Hub
                        AudioDataHub.currentDb = db;
                    } else {
                        AudioDataHub.currentDb = 0;
                    }
                }
            }
        }).start();
    }

    // 暂停录制：采样循环空转，直到 resume()、start() 或 release()
    public void pause() {
        isPause = true;
    }

    // 恢复录制
    public void resume() {
        isPause = false;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Leaves the recorder alone if start() never created one.
     */
    public void release() {
        isRecording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}

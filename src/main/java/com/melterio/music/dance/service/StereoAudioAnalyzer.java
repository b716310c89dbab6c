/*
 * Records media-usage playback audio from a MediaProjection as 16-bit stereo at 44.1 kHz. It
 * publishes per-channel dB, a waveform string and a spectrum string to AudioDataHub. start()
 * builds and starts the AudioRecord, then launches one thread that reads frames until stop()
 * clears isRecording. While isPause is set, the loop only sleeps. performFFT reuses the FFT buffer
 * and builder fields, so it must run on one thread only.
 */
package com.melterio.music.dance.service;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;

import org.jtransforms.fft.FloatFFT_1D;

public class StereoAudioAnalyzer {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_STEREO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord audioRecord;
    private volatile boolean isRecording = false;
    private volatile boolean isPause;


    // 预分配对象
    private final float[] fftData = new float[256];
    private final byte[] waveformBuffer = new byte[128];
    private final StringBuilder fftSb = new StringBuilder(512);
    private final StringBuilder waveSb = new StringBuilder(512);
    /**
     * Transforms 128 points, so only the first 128 entries of fftData are filled and read.
     */
    private FloatFFT_1D fftCalculator = new FloatFFT_1D(128);

    @SuppressLint("MissingPermission")
    public void start(MediaProjection mediaProjection) {
        AudioDataHub.clear();
        AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AUDIO_FORMAT)
                .setSampleRate(SAMPLE_RATE)
                .setChannelMask(CHANNEL_CONFIG)
                .build();

        AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .build();

        audioRecord = new AudioRecord.Builder()
                .setAudioFormat(format)
                .setAudioPlaybackCaptureConfig(config)
                .setBufferSizeInBytes(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT))
                .build();

        // startRecording runs before the flag is set, so if it throws, no thread starts and
        // isRecording stays false.
        audioRecord.startRecording();
        isRecording = true;

        // The thread keeps its own reference, since stop() clears the field.
        AudioRecord record = audioRecord;
        new Thread(() -> {

            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
            short[] pcmData = new short[bufferSize];

            while (isRecording) {

                // 暂停逻辑
                if (isPause) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue; // 暂停时直接循环，不采集数据
                }

                // read blocks until data arrives; zero or a negative error code skips the frame
                // without touching the hub.
                int read = record.read(pcmData, 0, bufferSize);
                if (read > 0) {
                    float maxL = 0;
                    float maxR = 0;

                    // 1. 交错的立体声数据中分别取左右声道峰值
                    for (int i = 0; i < read; i += 2) {
                        maxL = Math.max(maxL, Math.abs(pcmData[i]));
                        if (i + 1 < read) maxR = Math.max(maxR, Math.abs(pcmData[i + 1]));
                    }

                    // Adding 1 keeps the log finite: silence gives 0, and a full-scale peak of
                    // 32767 gives 20·log10(32768) ≈ 90.
                    AudioDataHub.currentDbL = (int) (20 * Math.log10(maxL + 1));
                    AudioDataHub.currentDbR = (int) (20 * Math.log10(maxR + 1));

                    // 2. 提取并存储波形数据字符串
                    StringBuilder waveSb = new StringBuilder();
                    // At most 128 values are joined by |; for example, -32768 maps to 0, 0 maps to
                    // 128 and 32767 maps to 255.
                    for (int i = 0; i < 128 && i < read; i++) {
                        // 将 16位 PCM 映射到 0-255 (中线 128)
                        int val = (pcmData[i] + 32768) >> 8;
                        waveSb.append(val).append(i == 127 ? "" : "|");
                    }
                    AudioDataHub.currentWave = waveSb.toString();

                    // 3. 执行 FFT 并存储频谱数据字符串
                    AudioDataHub.currentFft = performFFT(pcmData, read);

                    // 每次采样后短暂休眠
                    try {
                        // Runs only after a frame that had data, pacing the loop between processed
                        // frames.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Windows the first 128 input values, transforms them in place and returns 64 magnitudes, each
     * from 0 to 255, joined by |.
     */
    private String performFFT(short[] input, int samplesRead) {
        // 加汉明窗，减少 FFT 频谱的泄漏 (Leakage)
        for (int i = 0; i < 128; i++) {
            if (i < samplesRead) {
                // 汉明窗系数计算
                float window = (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (128 - 1)));
                fftData[i] = input[i] * window;
            } else {
                fftData[i] = 0;
            }
        }

        fftCalculator.realForward(fftData);
        fftSb.setLength(0);

        for (int i = 0; i < 64; i++) {
            float real = fftData[2 * i];
            // realForward packs the Nyquist real part into fftData[1], so bin 0 takes no imaginary
            // part.
            float imaginary = (i == 0) ? 0 : fftData[2 * i + 1];
            float magnitude = (float) Math.sqrt(real * real + imaginary * imaginary);
            // 120.0f 决定频谱灵敏度，结果限制在 0-255
            float normalized = Math.min(255.0f, magnitude / 120.0f);

            fftSb.append((int) normalized);
            if (i < 63) fftSb.append("|");
        }

        return fftSb.toString();
    }

    // 暂停录制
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

    public void stop() {
        // Clearing the flag ends the capture loop at its next check; a second call only clears the
        // flag again, since the field is then null.
        isRecording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}

/*
 * Holds the latest audio levels in static volatile fields that analyzer threads write and readers
 * poll; clear() resets them when capture starts.
 */
package com.melterio.music.dance.service;

public class AudioDataHub {
    public static volatile int currentDb = 0;    // 平均分贝
    public static volatile int currentDbL = 0;   // 左声道分贝
    public static volatile int currentDbR = 0;   // 右声道分贝
    public static volatile String currentFft = "0";    // FFT频谱数据字符串
    public static volatile String currentWave = "0";   // 波形数据字符串

    // 清空所有分贝及频谱、波形数据
    public static void clear() {
        currentDb = 0;
        currentDbL = 0;
        currentDbR = 0;
        currentFft = "0";
        currentWave = "0";
    }
}

/*
 * Payload of CommonApi.getSetting: eight integer settings, a sensitivity and an amplitude for each
 * pairing of display and source. The field names match the server's JSON keys, underscores
 * included, and the getters and setters keep those names so the converter can map them.
 */
package com.melterio.music.dance.dto;

/**
 * Sensitivity and amplitude for each audio source (mic, music) and display (VU meter, audio bars).
 */
public class SettingBean {
    /**
     * The first four fields belong to one display and the audio_ fields to the other, each split
     * by source. The four pairs line up with the mic, music, audio_mic and audio_music posts in
     * CommonApi. All are ints, so a key that is absent from the answer reads as 0.
     */
    private int mic_sensitivity;
    private int mic_amplitude;
    private int music_sensitivity;
    private int music_amplitude;
    private int audio_mic_sensitivity;
    private int audio_mic_amplitude;
    private int audio_music_sensitivity;
    private int audio_music_amplitude;

    public int getMic_sensitivity() {
        return mic_sensitivity;
    }

    public void setMic_sensitivity(int mic_sensitivity) {
        this.mic_sensitivity = mic_sensitivity;
    }

    public int getMic_amplitude() {
        return mic_amplitude;
    }

    public void setMic_amplitude(int mic_amplitude) {
        this.mic_amplitude = mic_amplitude;
    }

    public int getMusic_sensitivity() {
        return music_sensitivity;
    }

    public void setMusic_sensitivity(int music_sensitivity) {
        this.music_sensitivity = music_sensitivity;
    }

    public int getMusic_amplitude() {
        return music_amplitude;
    }

    public void setMusic_amplitude(int music_amplitude) {
        this.music_amplitude = music_amplitude;
    }

    public int getAudio_mic_sensitivity() {
        return audio_mic_sensitivity;
    }

    public void setAudio_mic_sensitivity(int audio_mic_sensitivity) {
        this.audio_mic_sensitivity = audio_mic_sensitivity;
    }

    public int getAudio_mic_amplitude() {
        return audio_mic_amplitude;
    }

    public void setAudio_mic_amplitude(int audio_mic_amplitude) {
        this.audio_mic_amplitude = audio_mic_amplitude;
    }

    public int getAudio_music_sensitivity() {
        return audio_music_sensitivity;
    }

    public void setAudio_music_sensitivity(int audio_music_sensitivity) {
        this.audio_music_sensitivity = audio_music_sensitivity;
    }

    public int getAudio_music_amplitude() {
        return audio_music_amplitude;
    }

    public void setAudio_music_amplitude(int audio_music_amplitude) {
        this.audio_music_amplitude = audio_music_amplitude;
    }
}

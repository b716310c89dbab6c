package com.melterio.music.dance.dto;

/**
 * Newest app version on the server and the download path of its APK, relative to the host.
 */
public class UpdateBean {
    private int android_version;
    private String android_download_url;

    public int getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(int android_version) {
        this.android_version = android_version;
    }

    public String getAndroid_download_url() {
        return android_download_url;
    }

    public void setAndroid_download_url(String android_download_url) {
        this.android_download_url = android_download_url;
    }
}

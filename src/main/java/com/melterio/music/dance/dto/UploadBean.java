package com.melterio.music.dance.dto;

/**
 * An uploaded file: its path on the server and its full URL.
 */
public class UploadBean {
    private String url;
    private String fullurl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFullurl() {
        return fullurl;
    }

    public void setFullurl(String fullurl) {
        this.fullurl = fullurl;
    }
}

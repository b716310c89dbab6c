/*
 * Plain data holder for one banner entry; CommonApi.getBanner returns a list of these inside
 * BaseResp. Each field has a getter and a setter, which lets the JSON converter fill it by name.
 */
package com.melterio.music.dance.dto;

/**
 * One banner: what it shows and where a click on it leads.
 */
public class BannerBean {
    private String id;
    private String title;
    private String image;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

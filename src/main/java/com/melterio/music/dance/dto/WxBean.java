/*
 * Single holder for both WeChat answers in CommonApi, getWxOpenID and getWxUserInfo, which come
 * back bare rather than inside BaseResp. Each answer fills the fields it carries, and string
 * fields it lacks stay null.
 */
package com.melterio.music.dance.dto;

/**
 * Answer of WeChat's access_token and userinfo look-ups; errcode is 0 on success.
 */
public class WxBean {
    /**
     * Primitive, so an answer without errcode reads as 0, the same value as success.
     */
    private int errcode;
    private String errmsg;
    private String access_token;
    private String openid;
    private String unionid;
    private String nickname;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

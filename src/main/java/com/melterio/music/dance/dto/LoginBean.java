/*
 * Payload of the login and register calls in CommonApi, each wrapped in BaseResp. ConfigStorage
 * stores only the nested user as JSON and reads it back, so the nested class's fields are what
 * persist across launches.
 */
package com.melterio.music.dance.dto;

/**
 * Answer of every login call: the logged-in user under "userinfo".
 */
public class LoginBean {
    private UserBean userinfo;

    public UserBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserBean userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * The user record that ConfigStorage keeps. Its token is what the request interceptor and
     * getCommonPostRequest send, and a null or empty token counts as logged out.
     */
    public static class UserBean {
        /**
         * Primitive, so a missing id reads as 0.
         */
        private int id;
        private String nickname;
        private String mobile;
        private String avatar;
        private String token;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}

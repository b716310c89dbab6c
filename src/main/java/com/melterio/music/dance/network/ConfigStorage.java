/*
 * Persists the current user through SpUtils under two keys: the user record as fastjson text, and
 * a flag that tells a registered account from a visitor. Every read parses the stored JSON again,
 * so getToken and isLogin follow the last save or clear without any cached copy.
 */
package com.melterio.music.dance.network;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.utils.SpUtils;

/**
 * The logged-in user, kept in SharedPreferences: a registered account or a visitor.
 */
public class ConfigStorage {
    private static final String KEY_USER = "user";
    private static final String KEY_REGISTER = "isRegister";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ConfigStorage mInstance;

    public static ConfigStorage getInstance() {
        if (mInstance == null) {
            mInstance = new ConfigStorage();
        }
        return mInstance;
    }

    public void saveUserBean(LoginBean bean) {
        saveUser(bean, true);
    }

    public void saveVisitorBean(LoginBean bean) {
        saveUser(bean, false);
    }

    /**
     * Only the nested user is written, not the LoginBean wrapper.
     */
    private void saveUser(LoginBean bean, boolean register) {
        SpUtils.putString(KEY_USER, JSON.toJSONString(bean.getUserinfo()));
        SpUtils.putBoolean(KEY_REGISTER, register);
    }

    public LoginBean.UserBean getUser() {
        String json = SpUtils.getString(KEY_USER, null);
        // A missing or empty entry gives null instead of a parse failure.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, LoginBean.UserBean.class);
    }

    public String getToken() {
        LoginBean.UserBean user = getUser();
        return user == null ? null : user.getToken();
    }

    public boolean isLogin() {
        // A non-empty token counts as logged in, whether the account is registered or a visitor.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isRegister() {
        return SpUtils.getBoolean(KEY_REGISTER, false);
    }

    /**
     * Removes both keys, so afterwards isLogin and isRegister both return false.
     */
    public void clearUser() {
        SpUtils.remove(KEY_USER);
        SpUtils.remove(KEY_REGISTER);
    }
}

/*
 * Keeps the signed-in user in preferences under three keys, isLogin, userId and userInfo, which
 * exit resets together; getUserInfo and setUserInfo move the user data to and from JSON with Gson.
 */
package com.velrerio.xmatou.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrerio.xmatou.bean.UserBean;

/**
 * 登录用户信息
 */
public class UserUtils {

    public static boolean isLogin() {
        // False until something stores true under isLogin.
        return (boolean) SharedPreferencesUtils.get("isLogin", false);
    }

    public static String getUserId() {
        return (String) SharedPreferencesUtils.get("userId", "");
    }

    /**
     * The info saved by setUserInfo, kept as JSON so it survives restarts; null when none.
     */
    public static UserBean.Data getUserInfo() {
        String json = (String) SharedPreferencesUtils.get("userInfo", "");
        if (TextUtils.isEmpty(json)) {
            // An empty string, as exit leaves it, means there is no user info.
            return null;
        }
        return new Gson().fromJson(json, UserBean.Data.class);
    }

    public static void setUserInfo(UserBean.Data data) {
        SharedPreferencesUtils.set("userInfo", new Gson().toJson(data));
    }

    public static void exit() {
        SharedPreferencesUtils.set("isLogin", false);
        SharedPreferencesUtils.set("userId", "");
        SharedPreferencesUtils.set("userInfo", "");
    }
}

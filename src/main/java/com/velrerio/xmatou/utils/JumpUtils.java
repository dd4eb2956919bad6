/*
 * Starts screens by class in one of three ways: directly, behind a login check that falls back to
 * LoginActivity, or as WebViewActivity with a URL and title passed as extras.
 */
package com.velrerio.xmatou.utils;

import android.content.Context;
import android.content.Intent;

import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.WebViewActivity;

/**
 * 页面跳转
 */
public class JumpUtils {

    public static void jumpToClass(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * Opens the screen when logged in, the login screen otherwise.
     */
    public static void jumpToClassByLogin(Context context, Class<?> cls) {
        // Reads the stored isLogin flag on each call, so a sign-in or exit made earlier takes
        // effect at the next jump.
        if (UserUtils.isLogin()) {
            jumpToClass(context, cls);
        } else {
            jumpToLogin(context);
        }
    }

    public static void jumpToLogin(Context context) {
        jumpToClass(context, LoginActivity.class);
    }

    public static void jumpToBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}

/*
 * Hands the application to SharedPreferencesUtils.init at process start, before any activity runs.
 */
package com.velrerio.xmatou;

import android.app.Application;

import com.velrerio.xmatou.utils.SharedPreferencesUtils;

/**
 * 应用入口，先准备好本地存储
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtils.init(this);
    }
}

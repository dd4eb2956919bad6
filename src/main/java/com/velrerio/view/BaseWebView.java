/*
 * A WebView with JavaScript turned on. Each constructor enables it itself because neither
 * delegates to the other, so any new constructor must do the same.
 */
package com.velrerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 开启了 JavaScript 的 WebView
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}

package com.velrerio.xmatou.utils;

/**
 * 常量
 */
public class Constants {
    /**
     * WeChat app secret; a placeholder like YOUR_WX_APP_ID, to be filled in for a real build.
     */
    public static final String WECHAT_SECRET = "YOUR_WECHAT_SECRET";
}

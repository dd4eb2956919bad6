/*
 * Checks strings for mobile or landline numbers and opens the dialer with a number filled in.
 */
package com.velrerio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

/**
 * 手机号校验和拨号
 */
public class BaseUtils {

    /**
     * The lookarounds stop a match inside a longer run of digits: "138123456789" has no match,
     * while "010-12345678" matches the landline branch.
     */
    private static final Pattern TEL = Pattern.compile("(?<!\\d)(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})(?!\\d)");

    /**
     * 是否为手机号：1[3-9] 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string, so spaces or a +86 prefix fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * 文字中是否含有手机号或固话（如 0592-1234567）
     */
    public static boolean hadTelnum(String text) {
        return text != null && TEL.matcher(text).find();
    }

    /**
     * 打开拨号界面
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the number; the user still presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }
}

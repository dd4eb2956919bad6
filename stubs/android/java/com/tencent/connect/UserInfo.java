// Stand-in for the QQ open SDK (com.tencent.connect). The real SDK is not served by any registry
// here, so this class keeps only what LoginActivity calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * QQ user info: asks QQ's user-info address for the signed-in token.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Asks off the main thread; the listener hears on the main thread: onComplete with the answer's
     * JSON, onError when the call fails.
     */
    public void getUserInfo(final IUiListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URL url = new URL("https://graph.qq.com/user/get_user_info?access_token="
                        + URLEncoder.encode(token.getAccessToken(), "UTF-8") + "&oauth_consumer_key="
                        + URLEncoder.encode(token.getAppId(), "UTF-8") + "&openid="
                        + URLEncoder.encode(token.getOpenId(), "UTF-8"));
                try (InputStream in = url.openStream()) {
                    JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    main.post(() -> listener.onComplete(answer));
                }
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-2, "网络错误", e.toString())));
            }
        }).start();
    }
}

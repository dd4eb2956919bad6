// Stand-in for the QQ open SDK (com.tencent.tauth). The real SDK is not served by any registry
// here, so this class keeps only what LoginActivity calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in: starts QQ's sign-in screen and reads its answer back.
 */
public class Tencent {
    /** Request code of the sign-in screen, as LoginActivity.onActivityResult expects. */
    public static final int REQUEST_LOGIN = 11101;
    /** Extra holding the sign-in answer (JSON) in the result intent. */
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Opens QQ's sign-in screen for result; the answer comes back through onActivityResultData.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.tauth.LOGIN");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId);
    }

    public QQToken getQQToken() {
        return new QQToken(appId, accessToken, openId);
    }

    /**
     * Hands the sign-in answer to the listener: onComplete with its JSON, or onCancel when the
     * result holds none. Returns false for other request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "返回数据格式错误", e.getMessage()));
        }
        return true;
    }
}

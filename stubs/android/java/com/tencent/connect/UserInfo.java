// Stand-in for the QQ open SDK (com.tencent.connect). The real SDK is not served by any registry
// here, so this class keeps only what LoginActivity calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ user info. QQ's service cannot be reached here, so every call answers with an error.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "网络不可用", "QQ user info service is not reachable here"));
    }
}

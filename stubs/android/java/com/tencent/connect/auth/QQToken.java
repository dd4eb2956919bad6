// Stand-in for the QQ open SDK (com.tencent.connect). The real SDK is not served by any registry
// here, so this class keeps only what the other stand-ins need.
package com.tencent.connect.auth;

/**
 * The signed-in QQ session: app id, access token and openid.
 */
public class QQToken {
    private final String appId;
    private final String accessToken;
    private final String openId;

    public QQToken(String appId, String accessToken, String openId) {
        this.appId = appId;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}

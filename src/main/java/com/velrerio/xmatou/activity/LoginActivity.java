/*
 * Signs the user in through QQ or WeChat, registers the account with the app server and stores the
 * returned user. The QQ path runs qq_login, then onActivityResult, loginListener,
 * initOpenidAndToken, getunionID, updateUserInfo and login_QQ. The WeChat path sends an auth
 * request in loginWx and resumes in onResume from a code stored under "weixinCode", then runs
 * getAccessToken, getWeiXinUserInfo and login. Both paths end in getUserInfo, which saves the user
 * data and closes the screen. Each step starts the next one from its response listener, and the QQ
 * steps share tencent, qq_openId, qq_token and unionID through fields.
 */
package com.velrerio.xmatou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velrerio.base.BaseActivity;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.LoginBean;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.bean.WeiXin;
import com.velrerio.xmatou.bean.WeiXinInfo;
import com.velrerio.xmatou.utils.Constants;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;
import com.velrerio.xmatou.utils.UserUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    private ImageView iv_qq, iv_wx;
    private TextView tv_auth;

    /**
     * WeChat API handle, created and registered in initUI; loginWx sends its auth request through
     * it.
     */
    private IWXAPI api;
    /**
     * Created only when a QQ login starts, so it stays null until then; updateUserInfo checks for
     * that.
     */
    private Tencent tencent;// qq对象
    /**
     * Filled by the getunionID response and passed to login_QQ; it stays empty until that response
     * arrives.
     */
    private String unionID = "";
    /**
     * Set from the QQ login result in initOpenidAndToken and later sent as openid from
     * updateUserInfo.
     */
    private String qq_openId = "";
    private String qq_token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        // The handle is registered here, before loginWx can send any request through it.
        api = WXAPIFactory.createWXAPI(context, null, false);
        api.registerApp("YOUR_WX_APP_ID");

        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button checks that the matching client is installed before starting its
                // login; otherwise it only shows a toast.
                if (isQQClientAvailable(context)) {
                    qq_login();
                } else {
                    showToast("请安装QQ客户端！");
                }
            }
        });
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeixinAvilible(context)) {
                    loginWx();
                } else {
                    showToast("请安装微信客户端！");
                }
            }
        });
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        tv_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpToBrowser(context, Interfaces.LOGIN_AUTH, "用户协议");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("weixin", "onResume");
        // The code is read and cleared before use, so each code triggers one token exchange even
        // if onResume runs again. An empty value means no login is pending.
        String weixinCode = (String) SharedPreferencesUtils.get("weixinCode", "");
        if (!TextUtils.isEmpty(weixinCode)) {
            SharedPreferencesUtils.set("weixinCode", "");
            getAccessToken(weixinCode);
        }
    }

    private void qq_login() {
        // A new instance is made on every tap, replacing any earlier one; the login result comes
        // back through onActivityResult to loginListener.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        tencent.login(this, "all", loginListener);
    }

    /**
     * Receives the QQ login result after BaseUiListener has dropped null and empty responses. It
     * stores the openid and token, then fetches the union ID with the same access token.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {

            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            String access_token = values.optString("access_token");

            getunionID(access_token);


        }
    };

    private void getunionID(String access_token) {
        String upurl = "https://graph.qq.com/oauth2.0/me?access_token=" + access_token + "&unionid=1";

        StringRequest request = new StringRequest(Request.Method.GET, upurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is wrapped as a callback call, so removing the "callback( " prefix
                    // and the " );" suffix leaves plain JSON; for example, callback( {...} );
                    // becomes {...}. Any parse error ends the login with a failure toast.
                    String s = response.replace("callback( ", "");
                    String s1 = s.replace(" );", "");
                    JSONObject object = new JSONObject(s1);
                    // optString gives an empty string when the key is missing, and updateUserInfo
                    // still runs.
                    unionID = object.optString("unionid");
                    Log.e("unionID", unionID);
                    updateUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("登录失败！");
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }


    private void loginWx() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; onResume later looks for the resulting code under
        // weixinCode.
        req.scope = "snsapi_userinfo";
        req.state = "";
        api.sendReq(req);

    }

    /**
     * 初始化Openid与Token值
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            // optString returns an empty string for missing keys, so the fields are always
            // assigned. The SDK session is set only when the token, expiry and openid are all
            // present, and updateUserInfo depends on that through isSessionValid.
            qq_token = jsonObject.optString("access_token");
            String expires = jsonObject.optString("expires_in");
            qq_openId = jsonObject.optString("openid");
            if (!TextUtils.isEmpty(qq_token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(qq_openId)) {
                tencent.setAccessToken(qq_token, expires);
                tencent.setOpenId(qq_openId);
            }
        } catch (Exception e) {

        }
    }


    private void getAccessToken(String token) {
        // Exchanges the one-time code for an access token and openid, parsed into WeiXin; a null
        // result ends the WeChat login silently.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=" + Constants.WECHAT_SECRET + "&code=" + token + "&grant_type=authorization_code";
        GsonRequest<WeiXin> request = new GsonRequest<>(Request.Method.GET, url, WeiXin.class, null, new Response.Listener<WeiXin>() {
            @Override
            public void onResponse(WeiXin weiXin) {
                if (weiXin == null) {
                    return;
                }
                // The token and openid are passed straight on and are not kept in fields.
                getWeiXinUserInfo(weiXin.getAccess_token(), weiXin.getOpenid());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false);
        queue.add(request);

    }

    private void updateUserInfo() {
        // Runs only with a valid QQ session set up by initOpenidAndToken; otherwise it just logs,
        // and the login stops here.
        if (tencent != null && tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                    Log.e("SDKQQAgentPref4", e.errorDetail);
                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject object = (JSONObject) response;
                    Log.e("SDKQQAgentPref4", "获取用户信息" + object.toString());
                    // Combines the openid and union ID saved earlier with the nickname and avatar
                    // URL from this profile response.
                    login_QQ(qq_openId, object.optString("nickname"), object.optString("figureurl_qq_2"), unionID);

                }

                @Override
                public void onCancel() {

                }
            };
            UserInfo mInfo = new UserInfo(context, tencent.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
            Log.e("SDKQQAgentPref4", "123");
        }
    }


    private void getWeiXinUserInfo(String access_token, String openid) {
        String userUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        GsonRequest<WeiXinInfo> request = new GsonRequest<>(Request.Method.GET, userUrl, WeiXinInfo.class, null, new Response.Listener<WeiXinInfo>() {
            @Override
            public void onResponse(WeiXinInfo weiXinInfo) {
                if (weiXinInfo == null) {
                    return;
                }
                // WeChat's error answer, as for a used or expired code, has no nickname.
                if (weiXinInfo.getNickname() == null) {
                    showToast("登录失败！");
                    return;
                }
                String s = null;
                try {
                    // The nickname is read again as UTF-8 from its ISO-8859-1 bytes. This repairs
                    // text whose UTF-8 bytes were decoded one byte per character; for example,
                    // "Ã©" becomes "é". Login is skipped if this throws.
                    s = new String(weiXinInfo.getNickname().getBytes("ISO-8859-1"), "UTF-8");
                    login(weiXinInfo.getOpenid(), s, weiXinInfo.getHeadimgurl(), weiXinInfo.getUnionid());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false);
        queue.add(request);
    }


    private void login(String openid, String nickname, String headimgurl, String unionid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("nick_name", nickname);
        // The avatar URL is sent under the key "iv".
        map.put("iv", headimgurl);
        map.put("unionid", unionid);
        GsonRequest<LoginBean> loginRequest = new GsonRequest<>(Request.Method.POST, Interfaces.LOGIN_WX, LoginBean.class, map, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean == null) {
                    return;
                }
                // On success, the push alias, the login flag, the user id and the login source are
                // stored before getUserInfo runs; "from" = "wx" later selects withdrawal type 1 in
                // GetMoneyActivity. Any other code leaves the screen open with no message.
                if (loginBean.getCode() == 0 && loginBean.getData() != null) {
                    JPushInterface.setAlias(context, 0, "xmatou_" + loginBean.getData().getUser_id());
                    SharedPreferencesUtils.set("isLogin", true);
                    SharedPreferencesUtils.set("userId", loginBean.getData().getUser_id());
                    SharedPreferencesUtils.set("from", "wx");
                    getUserInfo();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true);
        queue.add(loginRequest);
    }

    private void login_QQ(String openid, String nickname, String figureurl, String unionID) {
        Log.e("head", figureurl);
        // Percent escapes in the avatar URL are decoded with the platform default charset; for
        // example, %3A becomes a colon and + becomes a space.
        String s = URLDecoder.decode(figureurl);
        Log.e("head", s);
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("nickname", nickname);
        map.put("figureurl_qq", s);
        map.put("unionid", unionID);
        GsonRequest<LoginBean> loginRequest = new GsonRequest<>(Request.Method.POST, Interfaces.LOGIN_QQ, LoginBean.class, map, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean loginBean) {
                if (loginBean == null) {
                    return;
                }
                // Same handling as the WeChat login, except that "from" is "qq", which makes
                // GetMoneyActivity send withdrawal type 3.
                if (loginBean.getCode() == 0 && loginBean.getData() != null) {
                    JPushInterface.setAlias(context, 0, "xmatou_" + loginBean.getData().getUser_id());
                    SharedPreferencesUtils.set("isLogin", true);
                    SharedPreferencesUtils.set("userId", loginBean.getData().getUser_id());
                    SharedPreferencesUtils.set("from", "qq");
                    getUserInfo();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true);
        queue.add(loginRequest);

    }

    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        GsonRequest<UserBean> request = new GsonRequest<>(Request.Method.POST, Interfaces.USER_INFO, UserBean.class, map, new Response.Listener<UserBean>() {
            @Override
            public void onResponse(UserBean userBean) {
                if (userBean == null) {
                    return;
                }
                // Only a complete user record closes the screen. The stored user info is set
                // first, so screens that read it afterwards see the new account.
                if (userBean.getCode() == 0 && userBean.getData() != null) {
                    UserUtils.setUserInfo(userBean.getData());
                    LoginActivity.this.finish();
                    showToast("登录成功！");
                } else {
                    showToast(userBean.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false);
        queue.add(request);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SDKQQ", "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // request code of the QQ login
        if (requestCode == 11101) {
            // The result goes to the QQ SDK before the superclass handles it, and the SDK then
            // calls loginListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Filters raw QQ SDK callbacks. Null and empty JSON responses are logged and dropped, any
     * other response reaches doComplete, and errors and cancels are only logged.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Log.e("SDKQQAgentPref1", "null");
                return;
            }
            // The response is cast directly, so a result that is not a JSONObject would throw
            // ClassCastException.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.e("SDKQQAgentPref2", response.toString());
                return;
            }
            Log.e("SDKQQAgentPref3", response.toString());
            doComplete((JSONObject) response);
        }

        /**
         * Empty hook; loginListener overrides it to run the QQ login steps.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            Log.e("SDKQQAgentPref4", e.errorDetail);

        }

        @Override
        public void onCancel() {
            Log.e("SDKQQAgentPref5", "cancel");
        }
    }

    /**
     * Scans every installed package for the WeChat package name; it returns false when the list is
     * null or no name matches.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isWeixinAvilible, matching the QQ package name instead.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;

    }

}

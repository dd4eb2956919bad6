/*
 * Covers signing in from the mine tab's header with WeChat and with QQ, a WeChat code the server
 * refuses, and sharing the agreement page to WeChat. openLogin builds the launcher, keeps its
 * controller in main, clicks the header and builds LoginActivity from the recorded intent. Apps
 * count as present once install has added their package to Robolectric's package manager. WeChat's
 * code travels through WXEntryActivity into shared preferences, and LoginActivity takes it up when
 * it resumes. signedIn then resumes main to check that the mine tab has reloaded.
 */
package com.velrerio.xmatou;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.WebViewActivity;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;
import com.velrerio.xmatou.wxapi.WXEntryActivity;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Signing in with WeChat or QQ, the push alias, the agreement page.
 */
public class LoginTest extends AppTest {

    /**
     * The launcher's controller from openLogin, kept so that signedIn can pause and resume it to
     * reload the header.
     */
    private ActivityController<MainActivity> main;

    /** WeChat's code reaches WXEntryActivity and LoginActivity, which signs the seed's account in with its push alias. */
    @Test
    public void weChatSignInFromMineTab() throws Exception {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();
        login.findViewById(R.id.iv_wx).performClick();
        // With no WeChat package installed, the click only shows this message.
        assertEquals("请安装微信客户端！", ShadowToast.getTextOfLatestToast());

        install(login, "com.tencent.mm");
        login.findViewById(R.id.iv_wx).performClick();
        Intent toWx = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWx.getComponent().getPackageName());
        // The auth request goes to WeChat's package with the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", toWx.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat's answer with the extras handleIntent checks: the token key, a sender package and the
        // SDK's own checksum of content, version and package (no secret: WeChat computes the same).
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The same value goes into the version extra and into the checksum, so the two must change
        // together.
        int sdk = 638058496;
        Intent answer = new Intent(login, WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdk, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // WXEntryActivity finishes as soon as it has handled the answer, leaving the code under
        // weixinCode.
        assertTrue(entry.isFinishing());
        assertEquals("wx-code-1", SharedPreferencesUtils.get("weixinCode", ""));
        // Pausing and resuming LoginActivity makes it take up the code and clear the key, so a
        // code is sent only once.
        controller.pause().resume();
        assertEquals("", SharedPreferencesUtils.get("weixinCode", ""));
        signedIn(login, "wx", "微信司机老周");
    }

    /** A code WeChat no longer takes, as one used before, is told and signs nobody in. */
    @Test
    public void weChatRefusedCodeIsTold() throws Exception {
        ActivityController<LoginActivity> controller = openLogin();
        // A code the server refuses is put straight into preferences and is sent on the next
        // resume.
        SharedPreferencesUtils.set("weixinCode", "used-code");
        controller.pause().resume();
        waitUntil(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the login screen stays open.
        assertFalse(controller.get().isFinishing());
    }

    /** Without QQ a message; with it, QQ's sign-in screen for result, and its answer signs the seed's account in. */
    @Test
    public void qqSignInFromMineTab() throws Exception {
        LoginActivity login = openLogin().get();
        login.findViewById(R.id.iv_qq).performClick();
        assertEquals("请安装QQ客户端！", ShadowToast.getTextOfLatestToast());

        install(login, "com.tencent.mobileqq");
        login.findViewById(R.id.iv_qq).performClick();
        IntentForResult toQq = shadowOf(login).getNextStartedActivityForResult();
        // QQ's sign-in is started for result with request code 11101, which the answer below must
        // carry back.
        assertEquals(11101, toQq.requestCode);
        assertEquals("com.tencent.mobileqq", toQq.intent.getPackage());

        // The result comes back on the same intent and request code, with the token, expiry and
        // openid as JSON under key_response.
        shadowOf(login).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"access_token\":\"qq-token-1\",\"expires_in\":\"7776000\",\"openid\":\"qq-open-1\"}"));
        signedIn(login, "qq", "QQ车主小林");
    }

    /** The sign-in made the server's new user 4, with its push alias and avatar; the mine tab shows it. */
    private void signedIn(LoginActivity login, String from, String nickname) throws Exception {
        // LoginActivity finishes only once the sign-in has succeeded.
        waitUntil(login::isFinishing);
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(from, SharedPreferencesUtils.get("from", ""));
        // The push alias is built from the new user's id 4 and stored in the jpush preferences
        // file.
        assertEquals("xmatou_4", login.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
        assertTrue(call("user/info", "user_id=4").contains("img/avatar_" + from + "-open-1.png"));
        // Resuming the launcher makes the mine tab load the new user's name and credit.
        main.pause().resume();
        TextView name = main.get().findViewById(R.id.tv_name);
        waitUntil(() -> name.getText().toString().equals(nickname));
        // A newly created user starts with zero credit.
        assertEquals("我的积分：0", ((TextView) main.get().findViewById(R.id.tv_count)).getText().toString());
    }

    /** The agreement in the web screen; its share link opens the dialog that hands the page to WeChat friends. */
    @Test
    public void agreementPageSharesToWeChatFriends() throws Exception {
        LoginActivity login = openLogin().get();
        login.findViewById(R.id.tv_auth).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals("用户协议", web.getSupportActionBar().getTitle());
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(Interfaces.LOGIN_AUTH, shadowOf(view).getLastLoadedUrl());
        try (InputStream in = new URL(Interfaces.LOGIN_AUTH).openStream()) {
            // The page served at LOGIN_AUTH calls the android bridge's share, which is what the
            // steps below stand in for.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("javascript:android.share()"));
        }

        // The interface is registered under the name android, the name the page's script uses.
        Object js = shadowOf(view).getJavascriptInterface("android");
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(js, "share"));
        bridge.start(); // page scripts reach the bridge on a thread of the WebView's own
        bridge.join();
        // The dialog appears only after the main looper runs what the bridge thread posted.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        IWXAPI api = mock(IWXAPI.class);
        try (MockedStatic<WXAPIFactory> f = mockStatic(WXAPIFactory.class)) {
            // The share path uses the three-argument createWXAPI overload, unlike the mini program
            // shortcut.
            f.when(() -> WXAPIFactory.createWXAPI(any(Context.class), any(), anyBoolean())).thenReturn(api);
            dialog.findViewById(R.id.tv_friends).performClick();
        }
        ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
        verify(api).sendReq(req.capture());
        SendMessageToWX.Req share = (SendMessageToWX.Req) req.getValue();
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        assertEquals(Interfaces.LOGIN_AUTH, ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        // Choosing a target closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The launcher, signed out: the mine tab's header leads to the login screen. */
    private ActivityController<LoginActivity> openLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_mine).performClick();
        // Idling lets the tab switch finish, so the header row exists before the click.
        shadowOf(getMainLooper()).idle();
        main.get().findViewById(R.id.ll_user_top).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /**
     * Registers a minimal PackageInfo with Robolectric's package manager, so that checks for that
     * package find it installed.
     */
    private static void install(Context context, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}

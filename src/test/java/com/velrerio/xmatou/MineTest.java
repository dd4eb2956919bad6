/*
 * Tests the launcher's mine tab: the header's name, credit and avatar, check-in, logout, the
 * WeChat handovers, the hotline and the about screen. Each test calls mine, which builds
 * MainActivity, clicks the mine tab and idles the main looper. The helpers text and click then act
 * on that activity in field a. Tests that need a user call signIn first, so the header loads user
 * 1 from the server.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrerio.xmatou.activity.AboutActivity;
import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.utils.UserUtils;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab of the launcher: header, check-in, logout, mini program, share, hotline, about. */
public class MineTest extends AppTest {

    /**
     * Set by mine; text and click would throw if used before it.
     */
    private MainActivity a;

    private void mine() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Name, credit and avatar from the server; logout resets them after 1 s and signs out. */
    @Test
    public void headerShowsUserAndLogoutResetsIt() throws Exception {
        signIn("1");
        mine();
        waitUntil(() -> text(R.id.tv_name).equals("集卡小王"));
        assertEquals("我的积分：120", text(R.id.tv_count));
        assertEquals("退出登录", text(R.id.bt_exit));
        // Glide keeps its Request as the view's tag, so a Request there shows an avatar load was
        // started.
        assertTrue(a.findViewById(R.id.iv_head).getTag() instanceof Request);
        click(R.id.bt_exit);
        // Logout first shows a dialog, and the header resets once the delay has passed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> text(R.id.tv_name).equals("点我登录"));
        assertEquals("我的积分：0", text(R.id.tv_count));
        assertEquals("点我登录", text(R.id.bt_exit));
        ImageView head = a.findViewById(R.id.iv_head);
        // After logout the avatar is the bundled gr drawable, with no load.
        assertEquals(R.drawable.gr, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserUtils.isLogin());
        // Once signed out, the check-in row leads to login.
        click(R.id.tv_sign);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Check-in from the mine tab raises the credit shown; a second one is refused. */
    @Test
    public void signRaisesCredit() throws Exception {
        signIn("1");
        mine();
        waitUntil(() -> text(R.id.tv_count).equals("我的积分：120"));
        click(R.id.tv_sign);
        // 120 plus the 10 that a check-in grants gives 130.
        waitUntil(() -> text(R.id.tv_count).equals("我的积分：130"));
        assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_sign);
        waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的积分：130", text(R.id.tv_count));
    }

    /** The other row opens the mini program; share goes to friends or moments. */
    @Test
    public void weChatHandovers() throws Exception {
        mine();
        IWXAPI api = mock(IWXAPI.class);
        try (MockedStatic<WXAPIFactory> f = mockStatic(WXAPIFactory.class)) {
            f.when(() -> WXAPIFactory.createWXAPI(any(Context.class), any())).thenReturn(api);
            // Both overloads are stubbed: the mini program row uses the two-argument one and the
            // share dialog the three-argument one.
            f.when(() -> WXAPIFactory.createWXAPI(any(Context.class), any(), anyBoolean())).thenReturn(api);
            click(R.id.ll_other);
            // Each pass opens a new share dialog, first for friends, then for moments.
            for (int id : new int[]{R.id.tv_friends, R.id.tv_zone}) {
                click(R.id.ll_share);
                Dialog d = ShadowDialog.getLatestDialog();
                d.findViewById(id).performClick();
                assertFalse(d.isShowing());
            }
            ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
            // Three requests in click order: the mini program first, then the two shares.
            verify(api, times(3)).sendReq(req.capture());
            WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) req.getAllValues().get(0);
            assertEquals("pages/other/other", mini.path);
            assertEquals(0, mini.miniprogramType);
            for (int scene = 0; scene < 2; scene++) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req.getAllValues().get(scene + 1);
                // The scene matches the loop index: 0 is WXSceneSession, a friends chat, and 1 is
                // WXSceneTimeline, moments.
                assertEquals(scene, share.scene);
                assertEquals("https://article.example/share",
                        ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                assertNotNull(share.message.thumbData);
                // Each share carries non-empty thumbnail bytes.
                assertTrue(share.message.thumbData.length > 0);
            }
        }
    }

    /** The cooperation row dials the hotline; the about row opens the about screen. */
    @Test
    public void hotlineAndAbout() throws Exception {
        mine();
        click(R.id.ll_cooperation);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The row opens the dialer with the hotline and does not place the call.
        assertEquals("tel:4001234567", dial.getDataString());
        click(R.id.ll_about);
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The about screen stays open once set up.
        assertFalse(screen.isFinishing());
    }
}

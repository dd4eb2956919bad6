/*
 * Robolectric tests of the profile screen for user 3, whose seeded mobile and name are empty. open
 * reaches UserInfoActivity the way the app does, through the mine tab and the intent MainActivity
 * starts, and keeps it in u. fill then sets the name, mobile and code inputs before a button is
 * clicked. One test sends a code, reads it back from the activity and saves; the other runs inputs
 * that must be refused and checks that the server record stays unchanged.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.UserInfoActivity;
import com.velrerio.xmatou.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The profile screen (UserInfoActivity) opened from the mine tab's 我的资料 row. */
public class ProfileTest extends AppTest {

    /**
     * Set by open, so each test must call open before fill or any lookup.
     */
    private UserInfoActivity u;

    /** Signs in user 3 (no mobile, no name in the seed) and opens the profile as the app does. */
    private void open() throws Exception {
        signIn("3");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine).performClick();
        // Idling lets the tab switch finish, so the mine tab's profile row exists when it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ll_user).performClick();
        u = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private void fill(String name, String mobile, String code) {
        ((TextView) u.findViewById(R.id.et_name)).setText(name);
        ((TextView) u.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) u.findViewById(R.id.et_code)).setText(code);
    }

    /** The SMS code, then save; the server holds the new name and mobile. */
    @Test
    public void codeThenSaveStoresProfile() throws Exception {
        open();
        assertEquals("", ((TextView) u.findViewById(R.id.et_mobile)).getText().toString());
        fill("陈小货", "13700000003", "");
        u.findViewById(R.id.bt_code).performClick();
        waitUntil(() -> "发送成功，注意查收短信！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the code button stays disabled.
        assertFalse(u.findViewById(R.id.bt_code).isEnabled());
        ((TextView) u.findViewById(R.id.et_code)).setText((String) ReflectionHelpers.getField(u, "myCode"));
        u.findViewById(R.id.bt_save).performClick();
        waitUntil(u::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13700000003", UserUtils.getUserInfo().getMobile());
        assertEquals("陈小货", UserUtils.getUserInfo().getReal_name());
        String info = call("user/info", "user_id=3");
        assertTrue(info, info.contains("\"mobile\":\"13700000003\"") && info.contains("\"real_name\":\"陈小货\""));
    }

    /** Faults: empty or bad mobile (code and save), empty name, empty and wrong code send nothing. */
    @Test
    public void checksRefuseAndSendNothing() throws Exception {
        open();
        // Each row holds name, mobile, code, the button to click and the toast expected. The rows
        // show the order of the save checks: mobile first, then name, then code, then whether the
        // code matches. For example, an empty name with a good mobile and code gives the name
        // message. 1234 is refused as wrong because no code was sent in this test.
        Object[][] cases = {
                {"", "", "", R.id.bt_code, "填写手机号！"},
                {"陈小货", "", "", R.id.bt_save, "填写手机号！"},
                {"", "1370000", "", R.id.bt_code, "填写正确手机号！"},
                {"陈小货", "23700000003", "1234", R.id.bt_save, "填写正确手机号！"},
                {"", "13700000003", "1234", R.id.bt_save, "填写真实姓名！"},
                {"陈小货", "13700000003", "", R.id.bt_save, "填写验证码！"},
                {"陈小货", "13700000003", "1234", R.id.bt_save, "验证码不正确！"},
        };
        for (Object[] c : cases) {
            fill((String) c[0], (String) c[1], (String) c[2]);
            u.findViewById((Integer) c[3]).performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // One toast per case proves that no other message, such as an answer to a request, was
        // shown.
        assertEquals(cases.length, ShadowToast.shownToastCount());
        // As in the other tests, a null latest dialog stands for no loading dialog, so no request
        // was started.
        assertNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> true);
        assertFalse(u.isFinishing());
        // The server still holds the seeded empty mobile and name.
        assertTrue(call("user/info", "user_id=3").contains("\"mobile\":\"\",\"real_name\":\"\""));
    }
}

/*
 * Robolectric tests of the quick-post box on MainActivity's pub tab. pubTab creates the activity,
 * switches to the tab and keeps the activity in main; post types a text and presses publish. One
 * test walks the refusals in the order the app checks them. The other posts twice and reads the
 * home feed back through call. It checks the post's text, its publisher and the phone number taken
 * from the text, and that the reminder dialog follows only the first post.
 */
package com.velrerio.xmatou;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.MyPubActivity;
import com.velrerio.xmatou.bean.ListData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quick post on the pub tab. */
public class PubTest extends AppTest {
    private MainActivity main;

    /** The checks run in order, each with its message: login, text, 寻 or 派, a phone number. */
    @Test
    public void postChecksInOrder() throws Exception {
        pubTab();
        post("寻车一台 13912345678");
        // While logged out, publishing leads to LoginActivity before the text is checked at all.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        signIn("1");
        // Each pair is a text and its expected toast. Each text passes the checks before its own
        // and fails exactly one: the first is empty, the second has a number but no 寻 or 派, and
        // the third has 派 but no number.
        String[][] cases = {{"", "请填写内容在发布！"}, {"明天有车 13912345678", "请至少包含寻或者派"},
            {"派单 海沧港区", "请填写手机号码！"}};
        for (String[] c : cases) {
            post(c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog()); // no request was made
    }

    /** A post reaches the feed under the user's nick with the text's number; the reminder leads to my posts, once. */
    @Test
    public void postReachesFeedAndReminderLeadsToMyPosts() throws Exception {
        signIn("1");
        pubTab();
        String text = "寻40尺车一台，电话13912345678";
        post(text);
        // Publishing answers asynchronously, so the test waits for the single toast the answer
        // shows.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("发布成功，等待联系您!", ShadowToast.getTextOfLatestToast());
        ListData.ItemData first = new Gson().fromJson(call("home/list", "page=1"), ListData.class).getData().getList().get(0);
        assertEquals(text, first.getDescribes());
        assertEquals("集卡小王", first.getPublisher());
        // The feed's mobile is the number found inside the posted text.
        assertEquals("13912345678", first.getMobile());
        // The input box is emptied after a successful post.
        assertEquals("", ((EditText) main.findViewById(R.id.et_des)).getText().toString());
        Dialog remind = ShadowDialog.getLatestDialog();
        // The reminder's jump button opens MyPubActivity and dismisses the reminder.
        remind.findViewById(R.id.bt_jump).performClick();
        assertEquals(MyPubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(remind.isShowing());
        post("派20尺一个 13912345678");
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("发布成功，等待联系您!", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading dialog of the second post, so no reminder was shown
        // after it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no second reminder
    }

    private void pubTab() {
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_pub).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void post(String text) {
        ((EditText) main.findViewById(R.id.et_des)).setText(text);
        main.findViewById(R.id.bt_pub).performClick();
    }
}

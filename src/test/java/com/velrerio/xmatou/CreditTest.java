/*
 * Drives the credit history and withdrawal screens that the launcher's mine tab opens, with the
 * server's data changed by direct calls before a screen is opened. Each test goes through open. It
 * signs a user in, switches the launcher to the mine tab, clicks a row and then builds the
 * activity from the intent that the click recorded, so the screen gets exactly what the row sent.
 * List rows are read with cell and single views with text. Any check that depends on a server
 * reply comes after waitUntil.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.velrerio.xmatou.activity.CountListActivity;
import com.velrerio.xmatou.activity.GetMoneyActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Credit history and withdrawal, opened from the mine tab's rows. */
public class CreditTest extends AppTest {

    /** Signs the user in, opens the mine tab, taps the row and starts the screen it asks for. */
    private static <T extends Activity> T open(String user, int row, Class<T> screen) throws Exception {
        signIn(user);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_mine).performClick();
        // Idling the main looper runs the work that the tab click posted, so the row looked up
        // next exists.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(row).performClick();
        // getNextStartedActivity returns the recorded intent without starting anything; the class
        // check fails early if the row leads to another screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Forces a layout pass so the RecyclerView binds holders for rows the adapter has just
     * received; without it findViewHolderForAdapterPosition can return null. Only rows inside the
     * laid-out height get holders.
     */
    private static String cell(RecyclerView list, int row, int id) {
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The gained tab shows the check-in; the used tab shows withdrawals page by page to the end. */
    @Test
    public void gainedAndUsedTabs() throws Exception {
        // User 1 checks in once and makes eleven withdrawal requests worth 1 to 11 credit with
        // zero money, so the gained tab has one entry and the used tab eleven.
        call("sign", "user_id=1");
        for (int i = 0; i < 11; i++) {
            call("money/apply", "user_id=1&type=1&credit=" + (i + 1) + "&money=0&formId=");
        }
        CountListActivity c = open("1", R.id.ll_count, CountListActivity.class);
        RecyclerView list = c.findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("每日签到", cell(list, 0, R.id.tv_type));
        assertEquals("+10", cell(list, 0, R.id.tv_num));
        c.findViewById(R.id.rb_use).performClick();
        // The used tab's first page holds ten rows, so the eleventh request only arrives with the
        // next page.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("积分提现", cell(list, 0, R.id.tv_type));
        // Row 0 is -11, the last request made, so the used list is newest first.
        assertEquals("-11", cell(list, 0, R.id.tv_num));
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        SwipeRefreshLayout sr = c.findViewById(R.id.sr_layout);
        // A scroll past the last row asks for one more page; the spinner shows while that request
        // runs, and the count stays at 11 once it ends.
        list.scrollBy(0, 100000);
        assertTrue(sr.isRefreshing());
        waitUntil(() -> !sr.isRefreshing());
        assertEquals(11, list.getAdapter().getItemCount());
        // Position 10 is the oldest request, worth 1 credit.
        assertEquals("-1", cell(list, 10, R.id.tv_num));
        // a tab switch starts that list afresh, so the end reached before does not stop its paging
        c.findViewById(R.id.rb_get).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        c.findViewById(R.id.rb_use).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    /** Balance and money shown; the request empties the credit and the history lists it. */
    @Test
    public void withdrawAll() throws Exception {
        GetMoneyActivity g = open("1", R.id.ll_get_money, GetMoneyActivity.class);
        // User 1 starts with 120 credit, shown as 1.2 money, so 100 credit make one unit here.
        assertEquals("120", text(g, R.id.tv_count));
        assertEquals("1.2", text(g, R.id.tv_money));
        g.findViewById(R.id.bt_apply).performClick();
        waitUntil(() -> "提现申请中，请注意微信收账记录！".equals(ShadowToast.getTextOfLatestToast()));
        // The screen drops to zero on the reply, with no new load.
        assertEquals("0", text(g, R.id.tv_count));
        assertEquals("0", text(g, R.id.tv_money));
        // The comma after 0 keeps a value such as 0.5 from matching.
        assertTrue(call("user/info", "user_id=1").contains("\"credit\":0,"));
        // A fresh screen loads its history from the server, where the request is pending review
        // and its amount is shown with two decimals.
        GetMoneyActivity again = open("1", R.id.ll_get_money, GetMoneyActivity.class);
        RecyclerView list = again.findViewById(R.id.rv_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("审核中", cell(list, 0, R.id.tv_type));
        assertEquals("￥1.20", cell(list, 0, R.id.tv_num));
    }

    /** Faults: no mobile sends the user to the profile; no credit shows the server's refusal. */
    @Test
    public void withdrawRefused() throws Exception {
        GetMoneyActivity g = open("3", R.id.ll_get_money, GetMoneyActivity.class);
        g.findViewById(R.id.bt_apply).performClick();
        // This is checked with no wait, so user 3's refusal comes before any request is sent.
        assertEquals("提现需补全用户信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoActivity.class.getName(),
                shadowOf(g).getNextStartedActivity().getComponent().getClassName());

        // User 1's 120 credit is used up by a direct request first, so the screen opens at 0.
        call("money/apply", "user_id=1&type=1&credit=120&money=1.2&formId=");
        g = open("1", R.id.ll_get_money, GetMoneyActivity.class);
        assertEquals("0", text(g, R.id.tv_count));
        g.findViewById(R.id.bt_apply).performClick();
        waitUntil(() -> "没有可提现的积分".equals(ShadowToast.getTextOfLatestToast()));
        // The closing bracket makes this the last history entry, so the refused click added none.
        assertTrue(call("money/list", "user_id=1&page=1").contains("\"withdraw_mount\":\"1.20\"}]"));
    }
}

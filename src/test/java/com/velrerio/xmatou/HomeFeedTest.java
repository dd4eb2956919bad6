/*
 * Exercises the launcher's home tab: the banner, the paged post list, the search box, the
 * shortcuts and a row's dial link. open builds MainActivity, and attach hooks a listener on the
 * fragment's Volley queue that records each queued home/list URL in urls; last() then shows which
 * page and key were asked for. Adapter position 0 is a header holding the banner, search box and
 * shortcuts, so a ten-post page counts 11 items. head() scrolls back and idles so the header's
 * holder exists, and rows() binds posts into fresh holders so rows off screen can be read too.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.google.gson.Gson;
import com.youth.banner.Banner;

import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's home tab (ListFragment, ListAdapter), against the server stand-in. */
public class HomeFeedTest extends AppTest {
    private MainActivity activity;
    private RecyclerView list;
    private SwipeRefreshLayout sr;
    /**
     * Filled by every listener that attach registers and never cleared within a test, so sizes
     * compare across reloads.
     */
    private final List<String> urls = new ArrayList<>();

    /** Banner images, page 1, the next page at the end, pull to refresh from page 1. */
    @Test
    public void homeFeedShowsBannerPagesAndRefreshes() throws Exception {
        open();
        Banner banner = head().findViewById(R.id.banner);
        // Waits for the third banner view to hold a drawable, so the images have been fetched and
        // set, not just their views created.
        waitUntil(() -> banner.getChildCount() == 3
                && ((ImageView) banner.getChildAt(2)).getDrawable() != null);
        String img = Interfaces.HOST + "img/banner";
        // images is a private field of the Banner library, read by reflection.
        assertEquals(Arrays.asList(img + "1.png", img + "2.png", img + "3.png"),
                ReflectionHelpers.getField(banner, "images"));
        assertTrue(call("banner", "type=1").contains(img + "3.png"));
        assertEquals(10, rows().size());
        assertTrue(rows().get(0).startsWith("派单：40尺高柜，黄浦区到洋山港"));

        list.scrollBy(0, 100000);
        // 13 is the header plus ten posts plus two from page 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 13 && !sr.isRefreshing());
        assertTrue(last().contains("page=2"));
        assertTrue(rows().get(11).startsWith("寻40尺高柜一台"));

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(sr, "mListener")).onRefresh();
        // The list is cut back to the header before the reply, so 1 is checked without waiting.
        assertEquals(1, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && !sr.isRefreshing());
        assertTrue(last().contains("page=1"));
        assertTrue(rows().get(0).startsWith("派单：40尺高柜，黄浦区到洋山港"));
    }

    /** The keyboard's search action and the search icon filter the feed; the clear icon shows all again. */
    @Test
    public void searchFiltersAndClearShowsAll() throws Exception {
        open();
        EditText key = head().findViewById(R.id.et_key);
        key.setText("洋山港");
        // onEditorAction with IME_ACTION_SEARCH runs the box's action listener, as the keyboard's
        // search key does; 3 items means two matching posts.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && !sr.isRefreshing());
        for (String row : rows()) {
            assertTrue(row, row.contains("洋山港"));
        }
        // After leaving and re-entering the tab, attach looks list and sr up again and hooks the
        // queue of the fragment now shown.
        activity.findViewById(R.id.rb_mine).performClick();
        activity.findViewById(R.id.rb_home).performClick();
        attach(); // back on the tab: the whole feed again, the box empty

        key = head().findViewById(R.id.et_key);
        assertEquals("", key.getText().toString());
        key.setText("黄浦区");
        head().findViewById(R.id.iv_search).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && !sr.isRefreshing());
        assertTrue(rows().get(0).contains("黄浦区"));

        key = head().findViewById(R.id.et_key);
        // x is the centre of the right compound drawable, the clear icon: width minus right
        // padding minus half the icon width. A 300-wide box with 10 padding and a 40-wide icon
        // gives 300 - 10 - 20 = 270.
        float x = key.getWidth() - key.getPaddingRight() - key.getCompoundDrawables()[2].getBounds().width() / 2f;
        // An ACTION_UP at that x, half the box height down, is the tap that the box's touch
        // handling takes as a click on the icon.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, key.getHeight() / 2f, 0));
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && !sr.isRefreshing());
        assertEquals("", key.getText().toString());
        assertTrue(last().endsWith("page=1&key="));
    }

    /** A row's link starts the dialer on the poster's number. */
    @Test
    public void rowLinkDialsPoster() throws Exception {
        open();
        // Position 1 is the first post, since position 0 is the header.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.tv_link).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getData().toString());
        // The dialed number is also shown in the post's text.
        assertTrue(((TextView) row.findViewById(R.id.tv_des)).getText().toString().contains("13800000000"));
    }

    /** The check-in shortcut sends a logged-out user to login, and signs a logged-in one in for 10 credit. */
    @Test
    public void checkInShortcut() throws Exception {
        open();
        head().findViewById(R.id.ll_4).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("1");
        head().findViewById(R.id.ll_4).performClick();
        waitUntil(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
        // 130 is user 1's 120 plus the 10 that a check-in grants.
        assertEquals(130, credit());
    }

    /** The mini program shortcut hands WeChat the mini program's id and the release type. */
    @Test
    public void miniProgramShortcutHandsOverToWeChat() throws Exception {
        open();
        IWXAPI api = mock(IWXAPI.class);
        try (MockedStatic<WXAPIFactory> f = mockStatic(WXAPIFactory.class)) {
            // Only createWXAPI calls made inside this try return the mock, so the click must
            // happen here.
            f.when(() -> WXAPIFactory.createWXAPI(any(Context.class), any())).thenReturn(api);
            head().findViewById(R.id.ll_1).performClick();
            ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
            verify(api).sendReq(req.capture());
            WXLaunchMiniProgram.Req mini = (WXLaunchMiniProgram.Req) req.getValue();
            assertEquals("YOUR_MINI_PROGRAM_ID", mini.userName);
            assertEquals(0, mini.miniprogramType);
        }
    }

    /** A failed page is asked for again, an empty page ends paging for good, and the search icon does nothing on empty text. */
    @Test
    public void endOfPagingAndEmptySearchLoadNothing() throws Exception {
        open();
        failing(true); // a page that failed is asked for again on the next scroll
        list.scrollBy(0, 100000);
        // The failed request was still queued, so page=2 is in urls while the list stays at 11.
        waitUntil(() -> last().contains("page=2") && !sr.isRefreshing());
        failing(false);
        // Scrolling back up first lets the next scroll reach the end again; a scroll that is
        // already at the end moves nothing and starts no load.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13 && !sr.isRefreshing());
        list.scrollBy(0, 100000);
        waitUntil(() -> !sr.isRefreshing());
        // Page 3 was asked for and came back empty, so the count stays at 13.
        assertTrue(last().contains("page=3"));
        int sent = urls.size();
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        // Once an empty page has come back, a scroll to the end starts no refresh.
        assertFalse(sr.isRefreshing());
        // The box is empty here, so the search icon starts no request.
        head().findViewById(R.id.iv_search).performClick();
        assertFalse(sr.isRefreshing());
        waitUntil(() -> true);
        // No new home/list URL was queued by the scroll or the icon.
        assertEquals(sent, urls.size());
        // The fragment's private page counter stayed at 2; the empty page 3 did not advance it.
        assertEquals(2, (int) ReflectionHelpers.getField(fragment(), "page"));
        assertEquals(13, list.getAdapter().getItemCount());
    }

    /** A second check-in the same day shows the server's refusal and adds no credit. */
    @Test
    public void secondCheckInShowsServerRefusal() throws Exception {
        signIn("1");
        open();
        head().findViewById(R.id.ll_4).performClick();
        waitUntil(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
        head().findViewById(R.id.ll_4).performClick();
        waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second check-in leaves the credit at 130.
        assertEquals(130, credit());
    }

    private void open() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        attach();
    }

    private void attach() throws Exception {
        // Runs the fragment transaction that MainActivity queued, so the home fragment and its
        // views exist before the lookups below.
        activity.getSupportFragmentManager().executePendingTransactions();
        list = activity.findViewById(R.id.rv_list);
        sr = activity.findViewById(R.id.sr_layout);
        RequestQueue q = ReflectionHelpers.getField(fragment(), "queue");
        // Only queued home/list requests are recorded, so banner and check-in calls stay out of
        // urls, and a request counts even if it later fails.
        q.addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED && r.getUrl().contains("home/list")) {
                urls.add(r.getUrl());
            }
        });
        // A full first page is the header plus ten posts, with the spinner stopped.
        waitUntil(() -> list.getAdapter().getItemCount() == 11 && !sr.isRefreshing());
    }

    private Object fragment() {
        // fl_content holds the fragment of the tab now shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private String last() {
        return urls.get(urls.size() - 1);
    }

    private View head() {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The text each post row shows, bound the way the list binds it. */
    private List<String> rows() {
        RecyclerView.Adapter a = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 1; i < a.getItemCount(); i++) {
            // Each post is bound into a new holder of view type 1 that is never attached, so the
            // result does not depend on scroll position; position 0, the header, is skipped.
            RecyclerView.ViewHolder h = a.createViewHolder(list, 1);
            a.bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_des)).getText().toString());
        }
        return out;
    }

    private static int credit() throws Exception {
        // Parses user/info into UserBean to read the credit as a number.
        return new Gson().fromJson(call("user/info", "user_id=1"), UserBean.class).getData().getCredit();
    }
}

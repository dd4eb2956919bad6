/*
 * Robolectric test of the mine tab's list of the user's own posts and topics: it signs in user 1,
 * opens MyPubActivity from the intent MainActivity starts, then deletes the first post and then
 * the first topic. deleteFirst clicks a row's link and waits until the screen's request queue is
 * empty, so both the delete and the reload after it have finished before the list is read. row and
 * des idle the main looper first, so the RecyclerView has bound a holder at position 0.
 */
package com.velrerio.xmatou;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.MyPubActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/** My posts and my topics. */
public class MyPubTest extends AppTest {

    /** From the mine tab, my posts are listed and a row's link deletes one; the topic tab does the same for topics. */
    @Test
    public void myPostsAndTopicsDeletable() throws Exception {
        signIn("1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.ll_pub).performClick();
        MyPubActivity my = Robolectric.buildActivity(MyPubActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = my.findViewById(R.id.rv_list);
        // Waiting on the count lets the first page of ten posts finish loading before its top row
        // is read.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        String newest = "派单：40尺高柜，黄浦区到洋山港，今天急走，13800000000";
        assertEquals(newest, des(list));
        deleteFirst(my, list);
        // The count is still ten after the delete, so the reload fills the page again rather than
        // only dropping a row, and a different post is now on top.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("寻20尺车两台，海沧港区到福州马尾，13800000000", des(list));
        assertFalse(call("my/pub/list", "user_id=1&page=1").contains(newest));

        // The same RecyclerView is reused for the topic list, so list still refers to the right
        // view after the switch.
        my.findViewById(R.id.rb_topic).performClick();
        // User 1 has one topic, so deleting it leaves the list empty.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("新换的车头，跑海沧港区一周了，油耗还不错。", des(list));
        deleteFirst(my, list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(call("my/topic/list", "user_id=1&page=1").contains("新换的车头"));
    }

    /** Taps the first row's delete link and waits for the delete and the reload. */
    private static void deleteFirst(MyPubActivity my, RecyclerView list) throws Exception {
        row(list).findViewById(R.id.tv_link).performClick();
        // Both fields are read by reflection: the activity's queue, then its mCurrentRequests set;
        // a request leaves that set once it finishes, so an empty set means the delete and its
        // reload are done.
        Set<?> live = ReflectionHelpers.getField(ReflectionHelpers.getField(my, "queue"), "mCurrentRequests");
        waitUntil(live::isEmpty);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView list) {
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String des(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.tv_des)).getText().toString();
    }
}

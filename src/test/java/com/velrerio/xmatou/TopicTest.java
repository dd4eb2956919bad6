/*
 * Robolectric tests of the topic features: the topic tab's list, a topic's detail screen with its
 * comments and like, the comment screen, and the publish screen with pictures. topicTab starts
 * MainActivity on the topic tab and waits for the three seeded topics. Most tests open each
 * further screen from the intent the previous screen started, and build sets it up. Server state
 * is set up and read back through call, and failing(true) and failing(false) bracket steps where a
 * request is meant to fail and then be retried. row scrolls and lays out a RecyclerView so that a
 * holder exists at the asked position.
 */
package com.velrerio.xmatou;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velrerio.xmatou.activity.LoginActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.PubTopicActivity;
import com.velrerio.xmatou.activity.TopicCommentPubActivity;
import com.velrerio.xmatou.activity.TopicDetailActicity;
import com.velrerio.xmatou.adapter.TopicPubAdapter;
import com.velrerio.xmatou.bean.TopicBean;
import com.velrerio.xmatou.utils.ImgDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;

/** The topic tab, a topic's detail, commenting, publishing a topic. */
public class TopicTest extends AppTest {
    /**
     * Bytes of a small PNG image: they are written to every picked file and compared with the
     * uploaded picture read back from its URL.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJ"
            + "AAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * Set by topicTab; open and pubScreen read started intents from it, so topicTab must run
     * before either.
     */
    private MainActivity main;

    /** The tab lists the server's topics, refreshes, pages on at the end, stops past it; an image opens ImgDialog. */
    @Test
    public void topicsListRefreshPagesAndImage() throws Exception {
        RecyclerView list = topicTab();
        assertEquals("有没有师傅知道福州马尾港最近查超重严不严？", text(row(list, 0), R.id.tv_des));
        // Ten new topics by user 1 fill a whole first page of ten, which pushes the three seeded
        // topics to page two.
        for (int i = 1; i <= 10; i++) {
            call("topic/pub", "user_id=1&moments_content=t" + i);
        }
        SwipeRefreshLayout sr = main.findViewById(R.id.sr_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(sr, "mListener")).onRefresh();
        waitUntil(() -> !sr.isRefreshing());
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("t10", text(row(list, 0), R.id.tv_des));
        assertEquals("集卡小王", text(row(list, 0), R.id.tv_name));
        failing(true); // a page that failed is asked for again on the next scroll
        // Scrolling far past the end starts the next page load, which fails here.
        list.scrollBy(0, 100000);
        waitUntil(() -> !sr.isRefreshing());
        failing(false);
        // Scrolling back a little and then to the end again lets the next scroll ask for the page
        // anew.
        list.scrollBy(0, -300);
        for (int i = 0; i < 2; i++) { // page 2, then an empty page 3
            list.scrollBy(0, 100000);
            assertTrue(sr.isRefreshing());
            waitUntil(() -> !sr.isRefreshing());
            // 13 is 10 from page one plus 3 from page two. The empty page three adds none, and the
            // loop shows that a scroll past the end still starts a load.
            assertEquals(13, list.getAdapter().getItemCount());
        }
        // The last row, a seeded topic, has a first image to click.
        row(list, 12).findViewById(R.id.iv_img_0).performClick();
        Dialog img = ShadowDialog.getLatestDialog();
        assertTrue(img instanceof ImgDialog && img.isShowing());
        // The dialog loads its image asynchronously, so the test waits until the ImageView has a
        // drawable.
        waitUntil(() -> ((ImageView) img.findViewById(R.id.iv_img)).getDrawable() != null);
        // Tapping the image closes the dialog.
        img.findViewById(R.id.iv_img).performClick();
        assertFalse(img.isShowing());
    }

    /** A row opens the detail with the topic and its comments page by page; it likes the topic once. */
    @Test
    public void rowOpensDetailWithCommentsAndLikesOnce() throws Exception {
        // Eleven comments on topic 2 need two pages: the detail first shows the topic row plus ten
        // comments, and the eleventh comes with the next page.
        for (int i = 0; i < 11; i++) {
            call("topic/comment", "user_id=2&moments_id=2&comment_content=c" + i);
        }
        // Signing in as user 3 means the like made by opening the detail is counted for that user.
        signIn("3");
        RecyclerView list = topicTab();
        // The list is newest first, so row 1 is topic 2, and its count shows the eleven comments.
        assertEquals("11", text(row(list, 1), R.id.tv_comment));
        Intent intent = open(list, 1);
        // The detail is built from the parcel-copied intent, so it only gets what survives the
        // parcel.
        TopicDetailActicity detail = build(TopicDetailActicity.class, intent);
        RecyclerView comments = detail.findViewById(R.id.rv_list);
        waitUntil(() -> comments.getAdapter().getItemCount() == 11);
        assertEquals("新换的车头，跑海沧港区一周了，油耗还不错。", text(row(comments, 0), R.id.tv_des));
        assertEquals("c0", text(row(comments, 1), R.id.tv_des));
        // The topic row at the head of the comment list repeats the comment count.
        assertEquals("11", text(row(comments, 0), R.id.tv_comment));
        assertEquals(View.GONE, row(comments, 0).findViewById(R.id.iv_img_3).getVisibility()); // two images
        // drain waits until the detail's opening requests are done, the like among them, before
        // failures are switched on.
        drain(detail);
        failing(true); // a page of comments that failed is asked for again
        comments.scrollBy(0, 100000);
        drain(detail);
        failing(false);
        comments.scrollBy(0, -300);
        // After the failed page, scrolling back and to the end again asks for that page anew;
        // twelve rows means the eleventh comment arrived.
        comments.scrollBy(0, 100000);
        waitUntil(() -> comments.getAdapter().getItemCount() == 12);
        drain(detail);
        // Opening the detail once gave the topic one like.
        assertEquals(1, topic("2").getThumb_up_num());
        // A second detail for the same topic and user leaves the count at one.
        drain(build(TopicDetailActicity.class, intent));
        assertEquals(1, topic("2").getThumb_up_num());
    }

    /** Signed in, the detail's comment button opens the comment screen: empty refused, a comment posted. */
    @Test
    public void commentOnTopic() throws Exception {
        signIn("2");
        // Row 0 is the newest seeded topic, id 3, which the checks below read back.
        TopicDetailActicity detail = build(TopicDetailActicity.class, open(topicTab(), 0));
        row(detail.findViewById(R.id.rv_list), 0).findViewById(R.id.bt_comment).performClick();
        TopicCommentPubActivity pub = build(TopicCommentPubActivity.class, shadowOf(detail).getNextStartedActivity());
        // An empty comment is refused with a toast before any request is made.
        pub.findViewById(R.id.bt_pub).performClick();
        assertEquals("请填写评论内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) pub.findViewById(R.id.et_des)).setText("查得严，别超载");
        pub.findViewById(R.id.bt_pub).performClick();
        waitUntil(pub::isFinishing);
        // The posted comment raises topic 3's comment count from none to one.
        assertEquals(1, topic("3").getComment_num());
        assertTrue(call("topic/comments", "id=3&page=1").contains("查得严，别超载"));
    }

    /** Logged out, the detail's comment button leads to login. */
    @Test
    public void loggedOutCommentNeedsLogin() throws Exception {
        // No signIn here, so the detail is opened while logged out.
        TopicDetailActicity detail = build(TopicDetailActicity.class, open(topicTab(), 0));
        row(detail.findViewById(R.id.rv_list), 0).findViewById(R.id.bt_comment).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in, the tab's publish button: a text topic, then one with an album picture uploaded first. */
    @Test
    public void publishTextThenPictureTopic() throws Exception {
        signIn("1");
        topicTab();
        PubTopicActivity pub = pubScreen();
        ((EditText) pub.findViewById(R.id.et_des)).setText("只有文字");
        pub.findViewById(R.id.bt_pub).performClick();
        waitUntil(pub::isFinishing);
        // The first topic published takes id 4, after the three seeded ones, and with no picture
        // its img list is empty.
        assertEquals("只有文字", topic("4").getMoments_content());
        assertTrue(topic("4").getImg().isEmpty());

        pub = pubScreen();
        pick(pub);
        ((EditText) pub.findViewById(R.id.et_des)).setText("有图");
        failing(true); // a failed upload is told and the loading closes; publishing again works
        pub.findViewById(R.id.bt_pub).performClick();
        waitUntil(() -> "服务器异常，稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the loading dialog, which must be closed after the failed upload.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failing(false);
        pub.findViewById(R.id.bt_pub).performClick();
        waitUntil(pub::isFinishing);
        // The picture topic is looked up as id 5, the next after the text-only topic.
        TopicBean.Item t = topic("5");
        assertEquals("有图", t.getMoments_content());
        assertEquals(1, t.getImg().size());
        // The stored image URL is fetched and compared byte for byte with the picked file, so the
        // upload kept the content unchanged.
        try (InputStream in = new URL(t.getImg().get(0)).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    /** Nothing to publish is refused; a fourth picture is refused; a tile's close mark takes off that picture. */
    @Test
    public void publishRefusalsAndRemovingPicture() throws Exception {
        signIn("1");
        topicTab();
        PubTopicActivity pub = pubScreen();
        // With neither text nor picture, publish is refused.
        pub.findViewById(R.id.bt_pub).performClick();
        assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
        // Three picks fill every picture slot; the first and third paths are kept to check which
        // pictures remain after the removal.
        String a = pick(pub);
        pick(pub);
        String c = pick(pub);
        RecyclerView tiles = pub.findViewById(R.id.rc_list);
        // After three pictures the add tile sits at index 3; its tap is refused, and the latest
        // dialog, left from the third pick, is not showing, so no chooser opened.
        row(tiles, 3).performClick();
        assertEquals("最多只能添加三张图片！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Closing the middle tile removes the second picture; the count of three is the two
        // pictures left plus the add tile.
        row(tiles, 1).findViewById(R.id.iv_close).performClick();
        TopicPubAdapter adapter = (TopicPubAdapter) tiles.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals(a, adapter.getData(0));
        assertEquals(c, adapter.getData(1));
    }

    private RecyclerView topicTab() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.rb_topic).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rv_list);
        // Three is the number of seeded topics, so the wait ends once the first page has loaded.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Taps row i and hands back the intent it started, passed through a parcel as the system does. */
    private Intent open(RecyclerView list, int i) {
        row(list, i).performClick();
        Parcel p = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel, so createFromParcel reads the intent from its
        // start.
        shadowOf(main).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    private PubTopicActivity pubScreen() {
        main.findViewById(R.id.bt_pub).performClick();
        return build(PubTopicActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Picks a new PNG file through the add tile and the album; returns its path. */
    private static String pick(PubTopicActivity pub) throws Exception {
        RecyclerView tiles = pub.findViewById(R.id.rc_list);
        // The last tile is the add tile, so a click there opens the chooser dialog.
        row(tiles, tiles.getAdapter().getItemCount() - 1).performClick();
        // The chooser's album option must start an ACTION_PICK intent, which the next line checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.chosephoto_album).performClick();
        Intent album = shadowOf(pub).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), PNG);
        // The file's URI is fed back as the picker's result, as the album would return it, so the
        // screen adds it as a new tile.
        shadowOf(pub).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f.getPath();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, int i) {
        // Scrolling and idling bind the row, and the explicit layout places the views at the new
        // position, so findViewHolderForAdapterPosition finds a holder.
        list.scrollToPosition(i);
        shadowOf(getMainLooper()).idle();
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until every request of the screen's queue has been answered. */
    private static void drain(Activity screen) throws Exception {
        // The queue field and then its mCurrentRequests set are read by reflection; a request
        // leaves the set once it finishes, so an empty set means every request was answered.
        Set<?> live = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "queue"), "mCurrentRequests");
        waitUntil(live::isEmpty);
    }

    private static TopicBean.Item topic(String id) throws Exception {
        // Only page one of topic/list is searched, so the id must be among the newest topics; an
        // id that is not found fails the test with an AssertionError.
        for (TopicBean.Item t : new Gson().fromJson(call("topic/list", "page=1"), TopicBean.class).getData().getData()) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        throw new AssertionError("no topic " + id);
    }
}

/*
 * Robolectric run of the launcher screen. MainActivity starts on the home feed, and once the feed
 * has loaded the whole window is drawn into a 1080 by 1920 bitmap, saved as target/start.png.
 * printTexts then walks the view tree and prints every visible, non-empty text. The test then
 * clicks the four tab buttons in turn and checks which fragment fills fl_content after each click.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.fragment.ListFragment;
import com.velrerio.xmatou.fragment.MineFragment;
import com.velrerio.xmatou.fragment.PubFragment;
import com.velrerio.xmatou.fragment.TopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the launcher opens on the home feed and switches tabs.
 * It writes target/start.png and prints the texts the first screen shows.
 */
public class StartTest extends AppTest {

    /**
     * NATIVE graphics mode makes draw render real pixels into the bitmap, so the saved PNG shows
     * the screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherShowsHomeFeedAndSwitchesTabs() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // More than one item means the feed's load has arrived, so the picture shows the feed
        // rather than an empty list.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out with EXACTLY specs at the bitmap's own size, so the
        // decor view fills the whole picture before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);

        assertTrue(fragment(activity) instanceof ListFragment);
        // Clicking tabs[i] must show shown[i]; the last click returns to home, so ListFragment is
        // checked again after the other three.
        int[] tabs = {R.id.rb_topic, R.id.rb_pub, R.id.rb_mine, R.id.rb_home};
        Class<?>[] shown = {TopicFragment.class, PubFragment.class, MineFragment.class, ListFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            waitUntil(() -> true);
            assertEquals(shown[i], fragment(activity).getClass());
        }
    }

    private static Object fragment(MainActivity activity) {
        // Pending transactions are run first, so findFragmentById sees the fragment the click
        // committed.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so texts inside
        // hidden views are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

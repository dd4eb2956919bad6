/*
 * Tests the truck-track screen reached from the first row of MainActivity's list. Touching the
 * plate field must show the plate keyboard; keys are then fed straight to the listener that
 * KeyboardUtil registered, and a search must hide the keyboard and show a WebView loading CAR_MAP
 * plus the plate. The page is then fetched from the stub server to check its content.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.velrerio.xmatou.activity.CarMapActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.utils.Interfaces;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The truck track, typed on the plate keyboard.
 */
public class CarMapTest extends AppTest {

    /** Plate keyboard (province, then letters, delete), empty plate refused, the track page. */
    @Test
    public void plateKeyboardAndTrackPage() throws Exception {
        signIn("1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.rv_list);
        // More than one item means the list data has arrived; row 0 holds the ll_3 entry that
        // opens CarMapActivity.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_3).performClick();
        CarMapActivity map = Robolectric.buildActivity(CarMapActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        EditText car = map.findViewById(R.id.et_car);
        // A single down event at (1,1) is enough to bring up the plate keyboard.
        car.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_keybord).getVisibility());
        KeyboardView keys = map.findViewById(R.id.keyboard_view);
        // The province layout comes first while the field is empty, and its first key is 京.
        assertEquals("京", keys.getKeyboard().getKeys().get(0).label);

        map.findViewById(R.id.bt_get).performClick();
        assertEquals("请输入车牌号码！", ShadowToast.getTextOfLatestToast());

        // getOnKeyboardActionListener is protected: read it as the view's own key presses would.
        KeyboardView.OnKeyboardActionListener press =
                ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
        String plate = "闽D12345";
        for (int i = 0; i < plate.length(); i++) {
            // Each character is passed as the key code, which works because onKey matches a key by
            // its first code and inserts that key's label.
            press.onKey(plate.charAt(i), null);
            // The letter layout, whose first key is 0, comes up after the first character and
            // stays while the field is not empty.
            assertEquals("0", keys.getKeyboard().getKeys().get(0).label);
        }
        // -5 is Keyboard.KEYCODE_DELETE: it removes the last character, and the field stays
        // non-empty, so the letter layout remains.
        press.onKey(-5, null);
        assertEquals("闽D1234", car.getText().toString());
        press.onKey('5', null);
        assertEquals(plate, car.getText().toString());

        map.findViewById(R.id.bt_get).performClick();
        WebView web = map.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.ll_keybord).getVisibility());
        // The WebView gets the plate unencoded; the fetch below encodes it itself to reach the
        // same page.
        assertEquals(Interfaces.CAR_MAP + plate, shadowOf(web).getLastLoadedUrl());
        try (InputStream in = new URL(Interfaces.CAR_MAP + URLEncoder.encode(plate, "UTF-8")).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Checks for the plate and for a place from the stub server's seeded track.
            assertTrue(page, page.contains("闽D12345 的轨迹") && page.contains("厦门海天码头"));
        }
    }
}

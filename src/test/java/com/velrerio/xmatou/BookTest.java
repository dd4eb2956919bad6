/*
 * Tests the subscription flow end to end against the stub server. Each test signs a seeded user
 * in, reaches BookActivity through MainActivity's tv_book, and builds BookAddActivity and
 * CityChoseActivity itself, because Robolectric only records the intents that activities start.
 * The helpers chain the screens: next reads a recorded start, pick opens the chooser with the
 * request intent and feeds its result back, and row lays out a list so its rows exist before a
 * tap. The server's state is checked by posting to book/info directly.
 */
package com.velrerio.xmatou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.velrerio.xmatou.activity.BookActivity;
import com.velrerio.xmatou.activity.BookAddActivity;
import com.velrerio.xmatou.activity.CityChoseActivity;
import com.velrerio.xmatou.activity.MainActivity;
import com.velrerio.xmatou.activity.UserInfoActivity;
import com.velrerio.xmatou.bean.CityBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The subscription screen, adding one through the province-city-area picker.
 */
public class BookTest extends AppTest {

    /** No subscription shows the reminder; adding needs a mobile number on the profile. */
    @Test
    public void noSubscriptionShowsReminderAndAddNeedsMobile() throws Exception {
        // User 1 starts with no subscription, so the screen shows the reminder once the reply
        // arrives.
        BookActivity book = openBook("1").get();
        waitUntil(() -> book.findViewById(R.id.ll_remind).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, book.findViewById(R.id.ll_show).getVisibility());
        book.findViewById(R.id.bt_add).performClick();
        // User 1 has a mobile number, so the add button opens the form.
        assertEquals(BookAddActivity.class.getName(), next(book).getComponent().getClassName());

        // Replaces the stored user info while the screen stays open; the next click must see the
        // new profile, so the check reads it at click time.
        signIn("3"); // the seed's user without a mobile number
        book.findViewById(R.id.bt_add).performClick();
        assertEquals("需要完善用户信息才可以订阅！", ShadowToast.getTextOfLatestToast());
        assertEquals(UserInfoActivity.class.getName(), next(book).getComponent().getClassName());
    }

    /** Picks 福建-厦门市-思明区, 40尺 and 三天内; the server holds it, the screen shows it, the switch turns it off. */
    @Test
    public void addSubscriptionThroughPickerThenSwitchOff() throws Exception {
        ActivityController<BookActivity> controller = openBook("1");
        BookActivity book = controller.get();
        waitUntil(() -> book.findViewById(R.id.ll_remind).getVisibility() == View.VISIBLE);
        book.findViewById(R.id.bt_add).performClick();
        // Turns the recorded intent into a running activity, as the system would launch it.
        BookAddActivity add = Robolectric.buildActivity(BookAddActivity.class, next(book)).setup().get();

        CityBean.CityInfo city = pick(add, 0, "福建", 0, "厦门市", "思明区");
        assertEquals("3502", city.getCityId());
        assertEquals("福建-厦门市-思明区", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
        // rb_box_1 and rb_time_2 post box_type 1 and box_time 2, which the held record below shows
        // and which the screen later renders as 40尺 and 三天内.
        add.findViewById(R.id.rb_box_1).performClick();
        add.findViewById(R.id.rb_time_2).performClick();
        add.findViewById(R.id.bt_book).performClick();
        // Waits for the form to finish before reading what the server holds.
        waitUntil(add::isFinishing);
        String held = call("book/info", "user_id=1");
        // A new subscription is held with calls switched on and the profile's mobile number copied
        // in.
        assertTrue(held, held.contains("\"end_area\":\"思明区\",\"box_type\":1,\"box_time\":2,\"accept_subscribe\":1,\"mobile\":\"13800000000\""));

        // Pausing and resuming makes BookActivity load again, and this time it finds the
        // subscription.
        controller.pause().resume();
        waitUntil(() -> book.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, book.findViewById(R.id.ll_remind).getVisibility());
        // The destination shows the city and area without the province.
        assertEquals("厦门市-思明区", text(book, R.id.tv_end_city));
        assertEquals("40尺", text(book, R.id.tv_box));
        assertEquals("三天内", text(book, R.id.tv_time));
        SwitchCompat sw = book.findViewById(R.id.sw_push);
        assertTrue(sw.isChecked());

        // Unchecking posts the change; the server then holds 0, and the switch label turns to the
        // prompt to switch it back on.
        sw.performClick();
        waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("book/info", "user_id=1").contains("\"accept_subscribe\":0"));
        assertEquals("点击打开电话通知", sw.getText().toString());
    }

    /**
     * Faults: loading posts no status change (isLoadFinish guard); the edit refuses a
     * missing address; a province whose cities fail leaves no stale ones; a province with one city
     * checks it and loads its areas without a tap.
     */
    @Test
    public void loadPostsNothingAddressRequiredSingleCityStep() throws Exception {
        // Seeds the subscription directly on the server so it exists before the screen first
        // loads; the record created here is the one the edit intent later carries as book_id 1.
        call("book/add", "user_id=1&end_province=35&end_city=3502&end_area=350206&mobile=13800000000"
                + "&box_time=0&box_type=0&id=0");
        BookActivity book = openBook("1").get();
        waitUntil(() -> book.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        // Loading checks the switch from code; the lines below prove that doing so posted nothing.
        assertTrue(((SwitchCompat) book.findViewById(R.id.sw_push)).isChecked());
        assertNull(ShadowDialog.getLatestDialog()); // changeStatus would show GsonRequest's loading dialog
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(call("book/info", "user_id=1").contains("\"accept_subscribe\":1"));

        book.findViewById(R.id.tv_edit).performClick();
        Intent edit = next(book);
        assertEquals(1, edit.getIntExtra("book_id", 0));
        BookAddActivity add = Robolectric.buildActivity(BookAddActivity.class, edit).setup().get();
        // The edit form starts with no address chosen, so saving is refused.
        add.findViewById(R.id.bt_book).performClick();
        assertEquals("请选择到厂地址！", ShadowToast.getTextOfLatestToast());

        // Opened with no request intent, only to watch how the three lists react.
        CityChoseActivity chose = Robolectric.buildActivity(CityChoseActivity.class).setup().get();
        RecyclerView provinces = chose.findViewById(R.id.rv_list1);
        RecyclerView cities = chose.findViewById(R.id.rv_list2);
        RecyclerView areas = chose.findViewById(R.id.rv_list3);
        waitUntil(() -> provinces.getAdapter().getItemCount() == 3);
        tap(provinces, 0, "福建");
        waitUntil(() -> cities.getAdapter().getItemCount() == 2);
        tap(cities, 0, "厦门市");
        waitUntil(() -> areas.getAdapter().getItemCount() == 3);
        failing(true); // cities that fail to load are told, and the last province's are gone
        tap(provinces, 1, "上海");
        waitUntil(() -> "服务器异常，稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // Both lower lists are emptied, so none of 福建's cities or areas remain under 上海.
        assertEquals(0, cities.getAdapter().getItemCount() + areas.getAdapter().getItemCount());
        // Restores the API so that pick below can load 上海's cities.
        failing(false);

        // cityRow -1: 上海 has a single city, which must come checked with its areas already loaded.
        CityBean.CityInfo city = pick(add, 1, "上海", -1, "上海市", "浦东新区");
        assertEquals("3101", city.getCityId());
        assertEquals("上海-上海市-浦东新区", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
    }

    /**
     * Signs in, then follows MainActivity's tv_book to a BookActivity that is set up; the
     * controller is returned so a test can pause and resume it.
     */
    private static ActivityController<BookActivity> openBook(String user) throws Exception {
        signIn(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_book).performClick();
        return Robolectric.buildActivity(BookActivity.class, next(main)).setup();
    }

    /**
     * Opens the picker from tv_city, taps the province and (unless cityRow is -1, where the single
     * city must come checked with its areas) the city, then the first area; returns the result to add.
     */
    private static CityBean.CityInfo pick(BookAddActivity add, int provinceRow, String province, int cityRow,
                                          String cityName, String area) throws Exception {
        add.findViewById(R.id.tv_city).performClick();
        // peek leaves the recorded request in place, and receiveResult below matches the result
        // against this same intent.
        Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
        CityChoseActivity chose = Robolectric.buildActivity(CityChoseActivity.class, request).setup().get();
        RecyclerView provinces = chose.findViewById(R.id.rv_list1);
        RecyclerView cities = chose.findViewById(R.id.rv_list2);
        RecyclerView areas = chose.findViewById(R.id.rv_list3);
        waitUntil(() -> provinces.getAdapter().getItemCount() == 3);
        tap(provinces, provinceRow, province);
        waitUntil(() -> cities.getAdapter().getItemCount() > 0);
        if (cityRow < 0) {
            assertEquals(1, cities.getAdapter().getItemCount());
            waitUntil(() -> areas.getAdapter().getItemCount() > 0);
            TextView only = (TextView) row(cities, 0);
            assertEquals(cityName, only.getText().toString());
            // The theme colour marks the city as checked without any tap.
            assertEquals(chose.getResources().getColor(R.color.theme), only.getCurrentTextColor());
        } else {
            tap(cities, cityRow, cityName);
            waitUntil(() -> areas.getAdapter().getItemCount() > 0);
        }
        tap(areas, 0, area);
        assertTrue(chose.isFinishing());
        Intent result = shadowOf(chose).getResultIntent();
        // Delivers the chooser's result as the system would, so that add updates tv_city.
        shadowOf(add).receiveResult(request, shadowOf(chose).getResultCode(), result);
        return (CityBean.CityInfo) result.getSerializableExtra("city");
    }

    private static void tap(RecyclerView list, int i, String name) {
        TextView row = (TextView) row(list, i);
        // Checks the row's text before clicking, so a list in a different order fails here rather
        // than at a later assertion.
        assertEquals(name, row.getText().toString());
        row.performClick();
    }

    private static View row(RecyclerView list, int i) {
        // Laying the list out binds its rows after an adapter change; without it, the holder
        // lookup can return null.
        list.layout(0, 0, list.getWidth(), list.getHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static Intent next(Activity a) {
        // Returns and removes one recorded start, or null when there is none.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

/*
 * Shows the user's subscription and lets the user turn its phone notice on or off. On each
 * onResume, getData posts the user id to the subscription-info endpoint. When entries come back,
 * the first one fills the summary views, its id is kept in book_id, and isLoadFinish is set. The
 * switch listener only calls changeStatus while isLoadFinish is true, and changeStatus posts to
 * the status endpoint. The add button needs a mobile number on file before it opens
 * BookAddActivity, and the edit button opens the same screen with book_id.
 */
package com.velrerio.xmatou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.BookBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：订阅界面
 */

public class BookActivity extends BaseActivity {

    private Button bt_add, tv_edit;
    private LinearLayout ll_remind, ll_show;
    private TextView tv_end_city, tv_time, tv_box;
    private SwitchCompat sw_push;
    /**
     * Id of the first subscription returned by getData. It stays 0 until a load returns entries,
     * and it is sent both to the status endpoint and to BookAddActivity.
     */
    private int book_id;
    /**
     * Gate for the switch listener. It is false until the first load fills the views, and it is
     * cleared for a moment while a rejected change is rolled back, so that setChecked calls made
     * in code do not post a request.
     */
    private boolean isLoadFinish;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book);

        initUI();
        initData();

    }

    @Override
    protected void initUI() {

        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If there is no mobile number, the user is sent to fill in their info instead of
                // reaching the add screen.
                if(TextUtils.isEmpty(UserUtils.getUserInfo().getMobile())){
                    showToast("需要完善用户信息才可以订阅！");
                    JumpUtils.jumpToClass(context, UserInfoActivity.class);
                }else {
                    JumpUtils.jumpToClass(context, BookAddActivity.class);
                }
            }
        });

        ll_remind = (LinearLayout) findViewById(R.id.ll_remind);

        ll_show = (LinearLayout) findViewById(R.id.ll_show);
        tv_end_city = (TextView) findViewById(R.id.tv_end_city);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_box = (TextView) findViewById(R.id.tv_box);
        tv_edit = (Button) findViewById(R.id.tv_edit);
        sw_push = (SwitchCompat) findViewById(R.id.sw_push);
        sw_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On the first load the flag is still false when getData calls setChecked, so that
                // call does not post a change.
                if (isLoadFinish) {
                    changeStatus(isChecked);
                }
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no subscription has loaded, book_id is still 0. BookAddActivity falls back to
                // the same 0 when the extra is missing.
                startActivity(new Intent(context, BookAddActivity.class).putExtra("book_id", book_id));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading on every resume picks up changes made in BookAddActivity or UserInfoActivity
        // once they finish.
        getData();

    }

    //获取界面数据
    private void getData() {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", UserUtils.getUserId());

        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.BOOK_INFO, BookBean.class,
                paramsMap, new Response.Listener<BookBean>() {
            @Override
            public void onResponse(BookBean response) {

                if (response != null) {

                    if (response.getCode() == 0) {

                        // Only the first entry is shown, and any further entries are not used.
                        if (response.getData().size() > 0) {

                            ll_show.setVisibility(View.VISIBLE);
                            ll_remind.setVisibility(View.GONE);

                            book_id = response.getData().get(0).getId();
                            tv_end_city.setText(response.getData().get(0).getEnd_city() + "-" + response.getData().get(0).getEnd_area());
                            tv_box.setText(response.getData().get(0).getBox_type_txt());
                            tv_time.setText(response.getData().get(0).getBox_time_txt());
                            // An accept_subscribe of 1 means notices are on. Any other value shows
                            // the switch off and offers to turn notices on.
                            sw_push.setChecked(response.getData().get(0).getAccept_subscribe() == 1);
                            sw_push.setText(response.getData().get(0).getAccept_subscribe() == 1 ? "点击关闭电话通知" : "点击打开电话通知");
                            isLoadFinish = true;

                        } else {

                            // An empty list means there is no subscription yet, so the prompt to
                            // add one is shown.
                            ll_remind.setVisibility(View.VISIBLE);

                        }

                    } else {

                        // A non-zero code also shows the add prompt.
                        ll_remind.setVisibility(View.VISIBLE);

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is added to the toast so the cause can be seen.
                showToast("服务器异常，稍后再试！" + error.toString());
            }
        }, context, false));

    }

    //改变接收电话通知的状态
    private void changeStatus(final boolean open) {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_id", UserUtils.getUserId());
        // Appending an empty string turns the int into its decimal text, so 12 is sent as "12".
        paramsMap.put("id", book_id + "");
        paramsMap.put("type", open ? "open" : "close");

        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.BOOK_STATUS, BaseBean.class,
                paramsMap, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {

                if (response != null) {

                    if (response.getCode() == 0) {

                        showToast("修改成功！");
                        // The label always offers the opposite of the new state: after turning
                        // notices on it reads as the close action.
                        sw_push.setText(open ? "点击关闭电话通知" : "点击打开电话通知");

                    } else {

                        // The switch goes back to the server's state without posting a change.
                        showToast(response.getMessage());
                        isLoadFinish = false;
                        // The flag is cleared first so this rollback does not call changeStatus
                        // again. For example, if open=true is rejected, the switch goes back to
                        // off.
                        sw_push.setChecked(!open);
                        isLoadFinish = true;

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！" + error.toString());
            }
        }, context, true));

    }

    @Override
    protected void initData() {

    }
}

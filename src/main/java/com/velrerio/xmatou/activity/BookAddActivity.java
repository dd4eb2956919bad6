/*
 * Creates or edits a subscription. The destination comes back from CityChoseActivity in
 * onActivityResult, and two radio groups set the container type and the time. The book button
 * first checks that a destination has been picked. Then book() posts these values, the user's
 * mobile number and the incoming book_id to the add endpoint. A response code of 0 shows a toast
 * and closes the screen.
 */
package com.velrerio.xmatou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.CityBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：订阅(编辑)页面
 */

public class BookAddActivity extends BaseActivity implements View.OnClickListener {

    private Button bt_book;
    private TextView tv_city, tv_mobile;
    /**
     * Null until the picker returns a destination. book() reads from it directly, so onClick
     * checks for null before calling it.
     */
    private CityBean.CityInfo cityInfo;
    /**
     * Both start at 0 and only change to a value from 0 to 3 when a radio button in their group is
     * checked. If a group is never touched, 0 is sent.
     */
    private int box_type, time_type;
    private RadioGroup rg_box, rg_time;
    /**
     * This is 0 when the screen is opened without the extra, as the add button does in
     * BookActivity. Otherwise it is the id of the subscription being edited.
     */
    private int book_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);

        initUI();
        initData();

    }

    @Override
    protected void initUI() {

        bt_book = (Button) findViewById(R.id.bt_book);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        bt_book.setOnClickListener(this);

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        rg_box = (RadioGroup) findViewById(R.id.rg_box);
        rg_time = (RadioGroup) findViewById(R.id.rg_time);

        rg_box.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The group's current selection is mapped to 0-3. A checked id outside the four
                // cases keeps the earlier value.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_box_0:
                        box_type = 0;
                        break;
                    case R.id.rb_box_1:
                        box_type = 1;
                        break;
                    case R.id.rb_box_2:
                        box_type = 2;
                        break;
                    case R.id.rb_box_3:
                        box_type = 3;
                        break;
                }
            }
        });

        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_time_0:
                        time_type = 0;
                        break;
                    case R.id.rb_time_1:
                        time_type = 1;
                        break;
                    case R.id.rb_time_2:
                        time_type = 2;
                        break;
                    case R.id.rb_time_3:
                        time_type = 3;
                        break;
                }
            }
        });

    }

    @Override
    protected void initData() {

        tv_mobile.setText(UserUtils.getUserInfo().getMobile() + "(用户信息里修改)");
        // The mobile number shown here is only for display. book() reads it again from UserUtils
        // when it sends the request.
        book_id = getIntent().getIntExtra("book_id", 0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_book:
                if (cityInfo == null) {
                    showToast("请选择到厂地址！");
                    return;
                }
                book();
                break;
            case R.id.tv_city:
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(new Intent(context, CityChoseActivity.class), 0);
                break;
        }
    }

    //确定
    private void book() {

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("user_id", UserUtils.getUserId());
        paramsMap.put("end_province", cityInfo.getProvinceId());
        paramsMap.put("end_city", cityInfo.getCityId());
        paramsMap.put("end_area", cityInfo.getAreaId());
        paramsMap.put("mobile", UserUtils.getUserInfo().getMobile());
        paramsMap.put("box_time", time_type + "");
        paramsMap.put("box_type", box_type + "");
        // The id goes out as text, so a new subscription sends "0" and an edited one sends its own
        // id.
        paramsMap.put("id", book_id + "");

        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.ADD_BOOK, BaseBean.class,
                paramsMap, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {

                if (response != null) {

                    // A non-zero code leaves the screen open and shows no message.
                    if (response.getCode() == 0) {

                        showToast("编辑成功！");
                        finish();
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The single & evaluates both operands, and the result code is not checked. If the user
        // backs out, data is null, so the earlier choice and label stay as they were.
        if (requestCode == 0 & data != null) {

            // The extra holds the CityInfo that CityChoseActivity filled level by level. Province
            // A, city B and area C show as "A-B-C".
            cityInfo = (CityBean.CityInfo) data.getSerializableExtra("city");

            tv_city.setText(cityInfo.getProvinceName() + "-" + cityInfo.getCityName() + "-" + cityInfo.getAreaName());

        }

    }
}

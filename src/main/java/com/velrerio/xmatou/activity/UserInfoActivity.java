/*
 * Edits the user's real name and mobile number, with an SMS verification code as a guard. The code
 * is generated on the device and sent to the server together with the number. Save only proceeds
 * when the typed code equals the stored one. After a successful send, a Handler counts down 60
 * seconds on the code button, and a successful save also updates the locally stored user info.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.utils.BaseUtils;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    private EditTextWithDelete et_name, et_mobile, et_code;
    private Button bt_save, bt_code;

    /**
     * Seconds left before the code button is enabled again. It is reset to 60 when the countdown
     * ends.
     */
    private int time = 60;
    /**
     * Code last generated by getCode, which save compares with the typed code. Each new request
     * replaces it, so only the latest code is accepted.
     */
    private String myCode="!@#$%";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        et_name = (EditTextWithDelete) findViewById(R.id.et_name);
        et_mobile = (EditTextWithDelete) findViewById(R.id.et_mobile);
        et_code = (EditTextWithDelete) findViewById(R.id.et_code);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_code = (Button) findViewById(R.id.bt_code);

        bt_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is validated before a code is requested, so this button does not send
                // an empty or malformed number to the server.
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("填写手机号！");
                    return;
                }
                if (!BaseUtils.isMobileNO(et_mobile.getText().toString())) {
                    showToast("填写正确手机号！");
                    return;
                }
                getCode();
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    showToast("填写真实姓名！");
                    return;
                }
                if (TextUtils.isEmpty(et_mobile.getText().toString())) {
                    showToast("填写手机号！");
                    return;
                }
                if (!BaseUtils.isMobileNO(et_mobile.getText().toString())) {
                    showToast("填写正确手机号！");
                    return;
                }
                if (TextUtils.isEmpty(et_code.getText().toString())) {
                    showToast("填写验证码！");
                    return;
                }
                // The typed code is compared on the device with the generated one, and the server
                // is not asked to check it.
                if (!myCode.equals(et_code.getText().toString())) {
                    showToast("验证码不正确！");
                    return;
                }
                save();
            }
        });
    }

    @Override
    protected void initData() {
        // Pre-fills the fields from the cached user info. When nothing is cached, they stay empty.
        UserBean.Data data = UserUtils.getUserInfo();
        if (data != null) {
            et_name.setText(data.getReal_name());
            et_mobile.setText(data.getMobile());
        }
    }

    /**
     * Builds four independent digits from 0 to 9 as a string, so leading zeros are kept. For
     * example, draws of 0, 4, 2 and 7 give "0427".
     */
    private String randomCode() {
        SecureRandom random = new SecureRandom();
        String code = "";
        for (int i = 0; i < 4; i++) {
            code = code + String.valueOf(random.nextInt(10));
        }
        return code;
    }

    private void getCode() {
        // The code is generated before the request, so the same value is both sent and kept for
        // comparison.
        myCode = randomCode();
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        map.put("mobile", et_mobile.getText().toString());
        map.put("code", myCode);

        GsonRequest<BaseBean> gsonRequest = new GsonRequest<BaseBean>(
                Request.Method.POST, Interfaces.MOBILE_CODE, BaseBean.class, map,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                // Starts the countdown. The first message disables the button at
                                // once, and each later one is delayed by one second.
                                handler.sendEmptyMessage(0);
                                et_code.requestFocus();
                                showToast("发送成功，注意查收短信！");
                            } else {
                                showToast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true);

        queue.add(gsonRequest);
    }

    private void save() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        map.put("mobile", et_mobile.getText().toString());
        map.put("real_name", et_name.getText().toString());
        // subordinate_units is always sent as an empty string.
        map.put("subordinate_units", "");

        GsonRequest<BaseBean> gsonRequest = new GsonRequest<BaseBean>(
                Request.Method.POST, Interfaces.SAVE_USER_INFO, BaseBean.class, map,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                showToast("保存成功！");
                                // On success, the cached user info is updated with the saved name
                                // and number. Nothing is stored if no user info is cached.
                                UserBean.Data data = UserUtils.getUserInfo();
                                if (data != null) {
                                    data.setMobile(et_mobile.getText().toString());
                                    data.setReal_name(et_name.getText().toString());
                                    UserUtils.setUserInfo(data);
                                }
                                finish();
                            } else {
                                showToast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true);
        queue.add(gsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown messages so no delayed tick runs against this activity after
        // it is destroyed.
        handler.removeMessages(0);
    }

    // Counts down the resend interval of the verification code button once per second
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Example: after a successful send, time goes from 60 to 59 and the button shows
                // "59S". Fifty-nine ticks later it reaches 0, is reset to 60, and the button is
                // re-enabled.
                time--;
                if (time == 0) {
                    time = 60;
                    bt_code.setEnabled(true);
                    bt_code.setText("验证码");
                    // Clears any queued tick so the countdown stops here.
                    handler.removeMessages(0);
                } else {
                    bt_code.setEnabled(false);
                    bt_code.setText(time + "S");
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };
}

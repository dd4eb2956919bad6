/*
 * Looks up a vehicle's route by plate number and shows it in a web view. Touching the plate field
 * holds back the system keyboard and shows a custom one. That keyboard is built the first time by
 * KeyboardUtil and shown in a container. The query button checks login, then the mobile number,
 * then that a plate was entered. It then hides the container and the background image, swaps in
 * the web view and loads the map URL with the plate on the end.
 */
package com.velrerio.xmatou.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrerio.base.BaseActivity;
import com.velrerio.view.BaseWebView;
import com.velrerio.view.EditTextWithDelete;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.KeyboardUtil;
import com.velrerio.xmatou.utils.UserUtils;

/**
 * 车辆行驶轨迹Activity
 */

public class CarMapActivity extends BaseActivity {

    private BaseWebView webView;
    private KeyboardUtil keyboardUtil;
    private EditTextWithDelete et_car;
    private Button bt_get;
    private LinearLayout ll_keybord;
    private ImageView iv_bg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_carmap);
        initUI();

    }

    @Override
    protected void initUI() {

        iv_bg= (ImageView) findViewById(R.id.iv_bg);
        webView= (BaseWebView) findViewById(R.id.web_view);

        et_car = (EditTextWithDelete) findViewById(R.id.et_car);
        ll_keybord = (LinearLayout) findViewById(R.id.ll_keybord);
        et_car.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // KeyboardUtil is created on the first touch only, and hideSoftInputMethod runs
                // just once at that point. Later touches only show the custom keyboard again.
                if (keyboardUtil == null) {
                    keyboardUtil = new KeyboardUtil(CarMapActivity.this, et_car);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    keyboardUtil.showKeyboard();
                }
                ll_keybord.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any system keyboard the touch may have called up is hidden, so only the custom
                // keyboard stays on screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Returning false lets the field handle the touch as well, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        bt_get = (Button) findViewById(R.id.bt_get);
        bt_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a login the user goes to the login screen, and none of the later checks
                // run.
                if (UserUtils.isLogin()) {

                    if(TextUtils.isEmpty(UserUtils.getUserInfo().getMobile())){
                        showToast("需要完善用户信息才可以查询！");
                        JumpUtils.jumpToClass(context, UserInfoActivity.class);
                    }else {

                        // The custom keyboard closes before the plate check, so it is hidden even
                        // when the plate is empty.
                        ll_keybord.setVisibility(View.GONE);

                        if (TextUtils.isEmpty(et_car.getText().toString())) {
                            showToast("请输入车牌号码！");
                            return;
                        }

                        iv_bg.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);

                        getCarLocal(et_car.getText().toString());
                    }

                } else {
                    JumpUtils.jumpToLogin(context);
                }
            }
        });

    }

    //获取车辆位置信息
    private void getCarLocal(String carNo) {

        // The plate text is joined directly onto the CAR_MAP prefix, with nothing added between
        // them.
        webView.loadUrl(Interfaces.CAR_MAP+carNo);

    }

    @Override
    protected void initData() {

    }
}

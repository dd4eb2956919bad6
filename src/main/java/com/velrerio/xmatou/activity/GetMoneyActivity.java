/*
 * Shows the user's credit balance and its cash value, lists earlier withdrawal requests, and lets
 * the user withdraw the whole balance. The balance comes from the locally stored user info. A
 * successful withdrawal sets that stored credit to 0 and updates both text views. The withdrawal
 * type sent to the server depends on the "from" preference that LoginActivity stores at login.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.adapter.MoneyListAdapter;
import com.velrerio.xmatou.bean.ApplyListBean;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.UserBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.SharedPreferencesUtils;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;

/**
 * 微现金
 */

public class GetMoneyActivity extends BaseActivity {

    private Button bt_apply;
    private BaseRecyclerView list;
    private MoneyListAdapter moneyListAdapter;
    private TextView tv_count, tv_money;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        // initUI must come first, because initData sets text on tv_count and tv_money, which stay
        // null until initUI looks them up.
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        moneyListAdapter = new MoneyListAdapter(context);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_money = (TextView) findViewById(R.id.tv_money);
        bt_apply = (Button) findViewById(R.id.bt_apply);
        list = (BaseRecyclerView) findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(moneyListAdapter);
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A withdrawal needs a mobile number in the stored user info; without one the user
                // is sent to UserInfoActivity and no request is made.
                if(TextUtils.isEmpty(UserUtils.getUserInfo().getMobile())){
                    showToast("提现需补全用户信息！");
                    JumpUtils.jumpToClass(context,UserInfoActivity.class);
                }else {
                    apply();
                }

            }
        });
    }

    @Override
    protected void initData() {
        Log.e("from", (String) SharedPreferencesUtils.get("from", "wx"));
        int count = UserUtils.getUserInfo().getCredit();
        tv_count.setText(String.valueOf(count));
        // Credit is shown as money at 100 credits per unit. For example, 250 credits shows "2.5"
        // and 0 credits shows "0.0".
        tv_money.setText(String.valueOf(Double.valueOf(count) / 100));
        getList();
    }

    private void apply() {
        // The whole current credit is withdrawn; there is no partial amount.
        int count = UserUtils.getUserInfo().getCredit();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        // This value is always replaced below. "wx", which is also the default when no login
        // source is stored, gives "1", and any other source, such as "qq", gives "3".
        map.put("type", "1");
        String from = (String) SharedPreferencesUtils.get("from", "wx");
        if (from.equals("wx")) {
            map.put("type", "1");
        } else {
            map.put("type", "3");
        }
        map.put("credit", String.valueOf(count));
        // Money uses the same division by 100 as initData, so credit 250 is sent together with
        // money 2.5.
        map.put("money", String.valueOf(Double.valueOf(count) / 100));
        map.put("formId", "");
        GsonRequest<BaseBean> request = new GsonRequest<>(Request.Method.POST, Interfaces.APPY_MONEY, BaseBean.class, map, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean == null) {
                    return;
                }
                // Only code 0 counts as accepted. In that case the displayed and stored credit are
                // both set to 0, so later reads of the stored user info also see 0.
                if (baseBean.getCode() == 0) {
                    showToast("提现申请中，请注意微信收账记录！");
                    tv_count.setText("0");
                    tv_money.setText("0");
                    UserBean.Data data = UserUtils.getUserInfo();
                    data.setCredit(0);
                    UserUtils.setUserInfo(data);
                } else {
                    showToast(baseBean.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, true);
        queue.add(request);
    }

    private void getList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        // Only the first page of withdrawal records is requested; this screen does no paging.
        map.put("page", "1");
        GsonRequest<ApplyListBean> request = new GsonRequest<>(Request.Method.POST, Interfaces.APPY_MONEY_LIST, ApplyListBean.class, map, new Response.Listener<ApplyListBean>() {
            @Override
            public void onResponse(ApplyListBean listBean) {
                if (listBean == null) {
                    return;
                }
                // Code 0 with no data object falls to the else branch and shows the server
                // message. An empty list leaves the adapter unchanged.
                if (listBean.getCode() == 0 && listBean.getData() != null) {
                    if (listBean.getData().getData().size() > 0) {
                        moneyListAdapter.setData(listBean.getData().getData());
                    }
                } else {
                    showToast(listBean.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false);

        queue.add(request);
    }
}

/*
 * Shows a paged list of coupon records that switches between received and used records, loading
 * each page with a POST request through Volley. page, isEnd and type are shared across methods:
 * the radio tabs and pull-to-refresh reset page to 1 and clear isEnd before calling getData, while
 * reaching the list end calls onLoadNext, which advances page unless isEnd is set. getData turns
 * the refresh and loading indicators on, and both response listeners turn them off again.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.adapter.CountListAdapter;
import com.velrerio.xmatou.bean.CountListBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;

/**
 * 卡卷列表
 */
public class CountListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener {

    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;
    /**
     * Page number sent to the server; it starts at 1 and goes back to 1 on refresh and on a tab
     * switch.
     */
    private int page = 1;
    private CountListAdapter countListAdapter;
    /**
     * Set once a page comes back empty or a request fails, so onLoadNext stops asking for more
     * until a reset clears it.
     */
    private boolean isEnd;
    private RadioGroup rg_tab;
    /**
     * Record kind sent as the type parameter and handed to the adapter; it holds "get" or "use",
     * matching the checked tab.
     */
    private String type = "get";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_list);
        initUI();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        swipeRefreshLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        countListAdapter = new CountListAdapter(context);
        recyclerView.setAdapter(countListAdapter);
        recyclerView.setLoadNextListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load is posted to the refresh layout with a 100 ms delay instead of running
        // inline, so it runs after initUI has returned.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100);

        rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both tabs reset paging the same way and differ only in type, so the list
                // restarts at page 1 with the new record kind.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_get://获得卡卷
                        page = 1;
                        isEnd = false;
                        type = "get";
                        getData();
                        break;
                    case R.id.rb_use://使用卡卷
                        page = 1;
                        isEnd = false;
                        type = "use";
                        getData();
                        break;
                }
            }
        });
    }

    private void getData() {
        // Page 1 means a fresh list, so old rows are removed before the request is sent; later
        // pages keep the rows already shown.
        if (page == 1) {
            countListAdapter.cleanData();
        }
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("user_id", UserUtils.getUserId());
        map.put("type", type);
        GsonRequest<CountListBean> request = new GsonRequest<>(Request.Method.POST, Interfaces.MY_COUNT_LIST, CountListBean.class, map, new Response.Listener<CountListBean>() {
            @Override
            public void onResponse(CountListBean listBean) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // A missing body or data object only stops the indicators; page and isEnd keep
                // their values.
                if (listBean == null || listBean.getData() == null) {
                    return;
                }
                if (listBean.getCode() == 0) {
                    // An empty page marks the end and steps page back. For example, if page 3
                    // comes back empty, page returns to 2 and isEnd becomes true, so only a
                    // refresh or a tab switch starts paging again.
                    if (listBean.getData().getData().size() > 0) {
                        countListAdapter.setData(listBean.getData().getData(), type);
                    } else {
                        isEnd = true;
                        page--;
                    }
                } else {
                    showToast(listBean.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                showToast("服务器异常，稍后再试！");
                // A failed request also blocks further onLoadNext calls until a refresh or a tab
                // switch resets the state.
                isEnd = true;
            }
        }, context, false);

        queue.add(request);
    }

    @Override
    public void onRefresh() {
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        // Ignored once the end is reached, so page does not advance past the last empty result.
        if (isEnd) {
            return;
        }
        page++;
        getData();
    }
}

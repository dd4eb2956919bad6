/*
 * Shows the user's posts and topics as two paged lists that share one RecyclerView and one
 * pull-to-refresh layout. A tab switch sets isTopic, swaps the adapter and refreshes. A refresh
 * resets to page 1, and reaching the end of the list asks for the next page. getData posts the
 * page and user id to the endpoint matching the tab, and deleting a row posts its id and then
 * refreshes. The page, isEnd and isTopic fields are the state these paths share.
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
import com.velrerio.xmatou.adapter.MyPubListAdapter;
import com.velrerio.xmatou.adapter.MyPubTopicListAdapter;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.ListData;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;

/**
 * 我的发布、我的话题，每行可删除
 */
public class MyPubActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener,
        MyPubListAdapter.OnItemClickListener, MyPubTopicListAdapter.OnItemClickListener {

    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;
    /**
     * The page to request next; it starts at 1 and returns to 1 on each refresh.
     */
    private int page = 1;
    private MyPubListAdapter pubListAdapter;
    private MyPubTopicListAdapter topicListAdapter;
    /**
     * Once true, onLoadNext does nothing until onRefresh clears it.
     */
    private boolean isEnd;
    private RadioGroup rg_tab;
    /**
     * Chooses the adapter and the endpoint for both loading and deleting.
     */
    private boolean isTopic;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pub);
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
        pubListAdapter = new MyPubListAdapter(context, this);
        topicListAdapter = new MyPubTopicListAdapter(context, this);
        recyclerView.setAdapter(pubListAdapter);
        recyclerView.setLoadNextListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        // The first load runs 100 ms later on the UI thread, with isTopic still false, so the
        // posts tab loads first.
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
                // isTopic is set before onRefresh so that getData clears and fills the adapter
                // that was just attached.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rb_pub://我的发布
                        isTopic = false;
                        recyclerView.setAdapter(pubListAdapter);
                        onRefresh();
                        break;
                    case R.id.rb_topic://我的话题
                        isTopic = true;
                        recyclerView.setAdapter(topicListAdapter);
                        onRefresh();
                        break;
                }
            }
        });
    }

    private void getData() {
        // A first page clears the current tab's adapter before the request, so the old rows are
        // gone even if the request then fails.
        if (page == 1) {
            if (isTopic) {
                topicListAdapter.cleanData();
            } else {
                pubListAdapter.cleanData();
            }
        }
        swipeRefreshLayout.setRefreshing(true);
        // Blocks further onLoadNext calls from the list until this reply or an error arrives.
        recyclerView.setLoadingState(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("user_id", UserUtils.getUserId());
        // A reply that comes back after the tab changed is dropped, so it cannot land in the other
        // tab's list.
        final boolean topic = isTopic;
        GsonRequest<ListData> request = new GsonRequest<>(Request.Method.POST, topic ? Interfaces.MY_TOPIC_LIST : Interfaces.MY_PUB_LIST, ListData.class, map, new Response.Listener<ListData>() {
            @Override
            public void onResponse(ListData listBean) {
                if (topic != isTopic) {
                    return;
                }
                // The spinner and the loading flag are cleared before the null check, so they
                // never stay on after a matching reply.
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                if (listBean == null || listBean.getData() == null) {
                    return;
                }
                if (listBean.getCode() == 0) {
                    if (listBean.getData().getList().size() > 0) {
                        if (topic) {
                            topicListAdapter.setData(listBean.getData().getList());
                        } else {
                            pubListAdapter.setData(listBean.getData().getList());
                        }
                    } else {
                        // An empty page marks the end and steps the page back. Example: page 3
                        // comes back empty, page becomes 2, and later scrolls do nothing until a
                        // refresh.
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
                // An error also ends paging until the next refresh, but the page is not stepped
                // back.
                isEnd = true;
            }
        }, context, false);

        queue.add(request);
    }

    @Override
    public void deleteItem(String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", UserUtils.getUserId());
        map.put("id", id);
        // The endpoint follows the tab shown at the time of the tap, and the last argument shows a
        // progress dialog while the delete runs.
        GsonRequest<BaseBean> request = new GsonRequest<>(Request.Method.POST, isTopic ? Interfaces.DEL_TOPIC : Interfaces.DEL_PUB, BaseBean.class, map, new Response.Listener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean == null) {
                    return;
                }
                if (baseBean.getCode() == 0) {
                    showToast("删除成功！");
                    // Reloads from page 1 so the removed row disappears.
                    onRefresh();
                } else {
                    showToast(baseBean.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, true);

        queue.add(request);
    }

    @Override
    public void onRefresh() {
        // Called by the pull gesture, by tab changes and after a delete.
        page = 1;
        isEnd = false;
        getData();
    }

    @Override
    public void onLoadNext() {
        if (isEnd) {
            return;
        }
        // Example: after page 1 has loaded, this asks for page 2.
        page++;
        getData();
    }
}

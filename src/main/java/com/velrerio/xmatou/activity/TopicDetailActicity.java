/*
 * Shows one topic, passed in as a serialized TopicBean.Item, as the list header, with its comments
 * fetched below it page by page. Opening the screen loads page 1 and, for a logged-in user, also
 * sends a ZAN request. Pull-to-refresh resets paging. Reaching the end of the list loads the next
 * page, until an empty page sets isEnd. The fields page and isEnd are shared by onRefresh,
 * onLoadNext and the comment response handlers.
 */
package com.velrerio.xmatou.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.adapter.TopicDetailAdapter;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.TopicBean;
import com.velrerio.xmatou.bean.TopicCommentBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailActicity extends BaseActivity implements OnLoadNextListener, SwipeRefreshLayout.OnRefreshListener {

    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;

    private TopicDetailAdapter listAdapter;

    private String id;

    /**
     * Page to request next. It starts at 1 and is rolled back when a page comes back empty or the
     * request fails.
     */
    private int page = 1;
    /**
     * Set when a page returns no comments. It stops onLoadNext from requesting more until a
     * refresh.
     */
    private boolean isEnd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        initUI();
        initData();
    }

    @Override
    protected void initUI() {
        swipeRefreshLayout = (BaseSwipeRefreshLayout) findViewById(R.id.sr_layout);
        recyclerView = (BaseRecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new TopicDetailAdapter(context);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        TopicBean.Item data = (TopicBean.Item) getIntent().getSerializableExtra("data");
        // Without the extra, nothing is loaded and id stays null.
        if (data != null) {
            listAdapter.setHeadData(data);
            id = data.getId();
            getComment();
            setZan();
        }
    }

    /**
     * Sends the topic id and user id to the ZAN endpoint, ignoring both the reply and any error.
     * It is skipped when no user is logged in.
     */
    private void setZan() {
        if(!UserUtils.isLogin()){
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("id", ""+id);
        map.put("user_id", UserUtils.getUserId());

        GsonRequest<BaseBean> gsonRequest = new GsonRequest<BaseBean>(
                Request.Method.POST, Interfaces.ZAN, BaseBean.class, map,
                new Response.Listener<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }, context, false);
        queue.add(gsonRequest);
    }

    private void getComment() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("id", id);

        GsonRequest<TopicCommentBean> gsonRequest = new GsonRequest<TopicCommentBean>(
                Request.Method.POST, Interfaces.COMMENT_LIST, TopicCommentBean.class, map,
                new Response.Listener<TopicCommentBean>() {
                    @Override
                    public void onResponse(TopicCommentBean response) {
                        // Both loading indicators are stopped first, whatever the outcome.
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerView.setLoadingState(false);
                        if (response != null && response.getData() != null) {
                            if (response.getCode() == 0) {
                                if (response.getData().getData().size() > 0) {
                                    listAdapter.setData(response.getData().getData());
                                } else {
                                    // Example: page 3 returns no items, so isEnd is set and page
                                    // drops back to 2, the last page that had data.
                                    isEnd = true;
                                    if (page > 1) {
                                        page--;
                                    }
                                }
                            } else {
                                // A non-zero code shows the server's message and leaves page and
                                // isEnd unchanged.
                                showToast(response.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // Rolling back lets the next load-more request retry the same page instead of
                // skipping it. Page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
            }
        }, context, false);
        queue.add(gsonRequest);
    }

    @Override
    public void onRefresh() {
        isEnd = false;
        page = 1;
        // The adapter is emptied before page 1 is fetched again, so the refreshed items do not
        // appear after the old ones.
        listAdapter.cleanData();
        getComment();
    }

    @Override
    public void onLoadNext() {
        // Each call advances page by one. While isEnd is set, the call does nothing.
        if (!isEnd) {
            page = page + 1;
            getComment();
        }
    }
}

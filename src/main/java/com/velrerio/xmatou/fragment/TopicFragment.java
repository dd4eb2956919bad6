/*
 * Shows a paged topic list with pull-to-refresh and loading on scroll. getData fetches the current
 * page into TopicListAdapter, onLoadNext advances page, and onRefresh resets page to 1, clears the
 * adapter and fetches again. page and isEnd are the shared state: an empty page or a failed
 * request steps page back, and isEnd stops further loading until the next refresh. A button opens
 * PubTopicActivity behind the login jump.
 */
package com.velrerio.xmatou.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseFragment;
import com.velrerio.view.BaseRecyclerView;
import com.velrerio.view.BaseSwipeRefreshLayout;
import com.velrerio.view.OnLoadNextListener;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.activity.PubTopicActivity;
import com.velrerio.xmatou.adapter.TopicListAdapter;
import com.velrerio.xmatou.bean.TopicBean;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;

import java.util.HashMap;
import java.util.Map;

public class TopicFragment extends BaseFragment implements OnLoadNextListener, SwipeRefreshLayout.OnRefreshListener {

    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;

    /**
     * 1-based number of the page last requested. getData reads it and the listeners move it.
     */
    private int page = 1;

    private TopicListAdapter listAdapter;

    private ImageView bt_pub;

    /**
     * Set when a page comes back empty, and cleared only by onRefresh.
     */
    private boolean isEnd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        bt_pub = (ImageView) view.findViewById(R.id.bt_pub);

        swipeRefreshLayout = (BaseSwipeRefreshLayout) view.findViewById(R.id.sr_layout);
        recyclerView = (BaseRecyclerView) view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        listAdapter = new TopicListAdapter(context);
        recyclerView.setAdapter(listAdapter);

        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The first load is posted to the refresh layout's message queue, so it runs 100 ms after
        // onViewCreated returns rather than inside it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100);

        bt_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtils.jumpToClassByLogin(context, PubTopicActivity.class);
            }
        });

    }

    private void getData() {
        // Both loading indicators are turned on here and turned off at the start of both the
        // success and the error callback, whatever the outcome.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.TOPICLIST, TopicBean.class, params, new Response.Listener<TopicBean>() {
            @Override
            public void onResponse(TopicBean response) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);

                // A non-zero code shows its message only when data is present. A null response or
                // null data is dropped once the indicators stop.
                if (response != null && response.getData() != null) {
                    if (response.getCode() == 0) {
                        // An empty page marks the end and undoes the increment from onLoadNext:
                        // page 3 empty leaves page at 2 and isEnd true. On page 1 the counter
                        // stays at 1.
                        if (response.getData().getData().size() > 0) {
                            listAdapter.setData(response.getData().getData());
                        } else {
                            isEnd = true;
                            if (page > 1) {
                                page--;
                            }
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // page goes back, so the next scroll asks for the failed page again.
                if (page > 1) {
                    page--;
                }
            }
        }, context, false));
    }

    @Override
    public void onLoadNext() {
        // page is raised before the request, and getData's callbacks lower it again if that page
        // is empty or the request fails.
        if (!isEnd) {
            page++;
            getData();
        }
    }

    @Override
    public void onRefresh() {
        // Resetting isEnd lets onLoadNext fetch again after the end was reached, and clearing the
        // adapter first keeps page 1 from mixing with the earlier list.
        isEnd = false;
        page = 1;
        listAdapter.cleanData();
        getData();
    }
}

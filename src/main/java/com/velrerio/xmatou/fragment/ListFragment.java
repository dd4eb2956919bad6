/*
 * Shows a paged, pull-to-refresh list with a banner header and handles the adapter's callbacks for
 * search, a sign request and launching a WeChat mini program. initView wires the RecyclerView,
 * adapter and refresh layout, fetches the banner at once and the first page about 100 ms later.
 * All list loading goes through getData, steered by three shared fields: page, isEnd and key.
 * onRefresh resets page to 1 and clears the adapter; onLoadNext moves page forward until an empty
 * page sets isEnd. Requests go on the inherited Volley queue and results arrive through listener
 * callbacks.
 */
package com.velrerio.xmatou.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.velrerio.xmatou.activity.BookActivity;
import com.velrerio.xmatou.adapter.ListAdapter;
import com.velrerio.xmatou.bean.BannerBean;
import com.velrerio.xmatou.bean.BaseBean;
import com.velrerio.xmatou.bean.ListData;
import com.velrerio.xmatou.utils.Interfaces;
import com.velrerio.xmatou.utils.JumpUtils;
import com.velrerio.xmatou.utils.UserUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class ListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadNextListener, ListAdapter.OnItemClickListener {
    private Button tv_book;
    private ImageView iv_search;
    private boolean isSearch = false;
    /**
     * Sent URL-encoded with every list request; setKey changes it without reloading, so it takes
     * effect on the next getData.
     */
    private String key = "";
    /**
     * One-based page number: onLoadNext raises it before requesting, getData lowers it again after
     * an empty or failed page, and onRefresh puts it back to 1.
     */
    private int page = 1;
    /**
     * Set once a page comes back with no items; while true, onLoadNext requests nothing until
     * onRefresh clears it.
     */
    private boolean isEnd;
    private BaseSwipeRefreshLayout swipeRefreshLayout;
    private BaseRecyclerView recyclerView;
    private ListAdapter listAdapter;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        tv_book = view.findViewById(R.id.tv_book);
        iv_search = view.findViewById(R.id.iv_search);
        swipeRefreshLayout = view.findViewById(R.id.sr_layout);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The fragment is passed as the adapter's click listener, which is how setKey, setSearch,
        // sign and jumpMini get called.
        listAdapter = new ListAdapter(context, this);
        recyclerView.setAdapter(listAdapter);
        recyclerView.setLoadNextListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posts the first getData onto the refresh layout's message queue, so it runs on the UI
        // thread about 100 ms after initView returns rather than inside it.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 100);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        tv_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.jumpToClassByLogin(context, BookActivity.class);
            }
        });
        // The banner request is sent straight away, independently of the delayed list request, so
        // either response may arrive first.
        getBanner();
    }

    /**
     * POSTs type=1 and hands the banner data to the adapter only when the bean and its data are
     * non-null; on error nothing changes, so the list still shows without a banner.
     */
    private void getBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.BANNER, BannerBean.class,
                map, new Response.Listener<BannerBean>() {
            @Override
            public void onResponse(BannerBean bean) {
                if (bean != null && bean.getData() != null) {
                    listAdapter.setBanner(bean.getData());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, context, false));
    }

    /**
     * Marks both views as loading, requests the current page and key, and on success clears the
     * loading state before looking at the result. With code 0 and items, they go to the adapter;
     * with code 0 and no items, isEnd is set and page steps back. Example: page 3 returns empty,
     * page becomes 2 and isEnd blocks further loads. A non-zero code shows the server message
     * instead.
     */
    private void getData() {
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setLoadingState(true);
        // Left empty because this GET carries its parameters in the query string built on the next
        // line.
        Map<String, String> map = new HashMap<>();
        // Uri.encode escapes the key for the URL, so a key of "a b" is sent as "a%20b".
        String params = "?page=" + page + "&key=" + Uri.encode(key);
        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.HOME_LIST + params, ListData.class,
                map, new Response.Listener<ListData>() {
            @Override
            public void onResponse(ListData bean) {
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                isSearch = false;
                if (bean != null && bean.getData() != null) {
                    if (bean.getCode() == 0) {
                        if (bean.getData().getList().size() > 0) {
                            listAdapter.setData(bean.getData().getList());
                        } else {
                            isEnd = true;
                            // Page 1 is never lowered, so page stays at least 1.
                            if (page > 1) {
                                page--;
                            }
                        }
                    } else {
                        showToast(bean.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clears the same loading state as the success path, so the spinner and loading
                // flag never stay on after a failure.
                isSearch = false;
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setLoadingState(false);
                // page goes back, so the next scroll asks for the failed page again.
                if (page > 1) {
                    page--;
                }
            }
        }, context, false));
    }

    /**
     * page and isEnd are reset before getData, so the request asks for page 1; cleanData runs
     * first so old rows are removed before new ones arrive.
     */
    @Override
    public void onRefresh() {
        isEnd = false;
        page = 1;
        listAdapter.cleanData();
        hideSoftKeyboard(recyclerView);
        getData();
    }

    @Override
    public void onLoadNext() {
        if (!isEnd) {
            page++;
            getData();
        }
    }

    /**
     * Returns early for a null view; otherwise hides the keyboard using that view's window token.
     * HIDE_NOT_ALWAYS leaves it open if the user forced it open.
     */
    public void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void setKey(String key) {
        this.key = key;
        Log.e("key", key);
    }

    @Override
    public void setSearch() {
        onRefresh();

    }

    @Override
    public void sign() {
        if (!UserUtils.isLogin()) {
            JumpUtils.jumpToLogin(context);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("user_id", UserUtils.getUserId());
            queue.add(new GsonRequest<>(Request.Method.POST, Interfaces.SIGN, BaseBean.class,
                    map, new Response.Listener<BaseBean>() {
                @Override
                public void onResponse(BaseBean bean) {
                    if (bean != null) {
                        if (bean.getCode() == 0) {
                            showToast("签到成功！");
                        } else {
                            showToast(bean.getMessage());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, context, true));
        }
    }

    @Override
    public void jumpMini() {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");//跳转小程序需要用到的appID
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";//这里填上小程序原始ID
        req.path = "";//要跳转到小程序的页面
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//正式版本
        api.sendReq(req);
    }

}

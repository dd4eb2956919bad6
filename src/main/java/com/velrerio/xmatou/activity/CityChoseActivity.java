/*
 * Lets the user pick a province, then a city, then an area from three lists, and returns the
 * choice to the caller. The province list loads at start. Each item click fills one level of the
 * shared cityInfo, empties the lists below it and asks for the next level by parent id. A click on
 * the third level puts cityInfo in the result with code 1 and finishes. When a province has just
 * one city, that city is picked for the user and its areas are fetched without a click.
 */
package com.velrerio.xmatou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrerio.base.BaseActivity;
import com.velrerio.volley.GsonRequest;
import com.velrerio.xmatou.R;
import com.velrerio.xmatou.adapter.CityChoseAdapter;
import com.velrerio.xmatou.bean.CityBean;
import com.velrerio.xmatou.utils.Interfaces;

import java.util.ArrayList;

/**
 * 描述：省市区选择列表
 */

public class CityChoseActivity extends BaseActivity implements CityChoseAdapter.OnItemClickListener {

    /**
     * Each adapter is built with its level, 0, 1 or 2. The adapter passes that level back to
     * itemClick, which uses it to tell the three lists apart.
     */
    private CityChoseAdapter cityChoseAdapter1, cityChoseAdapter2, cityChoseAdapter3;
    private RecyclerView rl_list1, rl_list2, rl_list3;
    /**
     * Created once in initData and filled in place as each level is chosen. This same object goes
     * into the result intent.
     */
    private CityBean.CityInfo cityInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city_chose);

        initUI();
        initData();

    }

    @Override
    protected void initUI() {

        rl_list1 = (RecyclerView) findViewById(R.id.rv_list1);
        rl_list2 = (RecyclerView) findViewById(R.id.rv_list2);
        rl_list3 = (RecyclerView) findViewById(R.id.rv_list3);


        rl_list1.setLayoutManager(new LinearLayoutManager(context));
        rl_list2.setLayoutManager(new LinearLayoutManager(context));
        rl_list3.setLayoutManager(new LinearLayoutManager(context));

        cityChoseAdapter1 = new CityChoseAdapter(0, this);
        cityChoseAdapter2 = new CityChoseAdapter(1, this);
        cityChoseAdapter3 = new CityChoseAdapter(2, this);

        rl_list1.setAdapter(cityChoseAdapter1);
        rl_list2.setAdapter(cityChoseAdapter2);
        rl_list3.setAdapter(cityChoseAdapter3);

    }

    @Override
    protected void initData() {

        // CityInfo is an inner class, so it can only be created through a CityBean instance.
        cityInfo = new CityBean().new CityInfo();

        getProvinceData();


    }

    //获取省列表
    private void getProvinceData() {

        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.PROVINCE_LIST, CityBean.class,
                null, new Response.Listener<CityBean>() {
            @Override
            public void onResponse(CityBean response) {

                // A null response or a null list is dropped with no message. A non-zero code shows
                // the server's message.
                if (response != null && response.getData() != null) {

                    if (response.getCode() == 0) {

                        if (response.getData().size() > 0) {

                            cityChoseAdapter1.setData(context, response.getData());

                        }

                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, false));

    }

    //获取城市列表
    private void getCityData(String tid) {

        // The parent id is sent as the tid query parameter, so a province id of 11 requests
        // CITY_LIST?tid=11.
        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.CITY_LIST + "?tid=" + tid, CityBean.class,
                null, new Response.Listener<CityBean>() {
            @Override
            public void onResponse(CityBean response) {

                if (response != null && response.getData() != null) {

                    if (response.getCode() == 0) {

                        // The city list is shown after any reply with code 0, even if that reply
                        // has no entries.
                        rl_list2.setVisibility(View.VISIBLE);

                        if (response.getData().size() > 0) {

                            ArrayList<CityBean.Data> cityList = response.getData();

                            // If there is just one city, it is marked checked, stored in cityInfo
                            // and its areas are requested, so the user only has to pick an area.
                            if (cityList.size() == 1) {

                                cityList.get(0).setChecked(true);
                                cityInfo.setCityId(cityList.get(0).getId());
                                cityInfo.setCityName(cityList.get(0).getName());

                                getAreaData(cityList.get(0).getId());

                            }

                            cityChoseAdapter2.setData(context, cityList);

                            // This clears areas left from an earlier city. The area request
                            // started above replies later, so its results are not wiped here.
                            cityChoseAdapter3.cleanData();

                        }

                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, false));

    }

    //获取区域列表
    private void getAreaData(String tid) {

        queue.add(new GsonRequest<>(Request.Method.GET, Interfaces.AREA_LIST + "?tid=" + tid, CityBean.class,
                null, new Response.Listener<CityBean>() {
            @Override
            public void onResponse(CityBean response) {

                if (response != null && response.getData() != null) {

                    if (response.getCode() == 0) {
                        rl_list3.setVisibility(View.VISIBLE);
                        if (response.getData().size() > 0) {
                            cityChoseAdapter3.setData(context, response.getData());

                        }

                    } else {
                        showToast(response.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("服务器异常，稍后再试！");
            }
        }, context, false));

    }


    /**
     * The adapters call this with their level and the entry that was tapped.
     */
    @Override
    public void itemClick(int level, CityBean.Data data) {

        if (level == 0) {

            cityInfo.setProvinceId(data.getId());
            cityInfo.setProvinceName(data.getName());

            // Earlier city and area fields are not cleared here. They are overwritten only when a
            // new city and area are chosen, and the lists are emptied so none of them can be.
            cityChoseAdapter2.cleanData();
            cityChoseAdapter3.cleanData();
            // The chosen province id becomes the tid for the city request.
            getCityData(data.getId());

        } else if (level == 1) {

            cityInfo.setCityId(data.getId());
            cityInfo.setCityName(data.getName());

            cityChoseAdapter3.cleanData();
            // Picking a city only refreshes the area list. The province stays as it was.
            getAreaData(data.getId());

        } else {

            // The area is the last level, so once it is stored every field of cityInfo has been
            // set on this path.
            cityInfo.setAreaId(data.getId());
            cityInfo.setAreaName(data.getName());

            Intent intent = new Intent();
            intent.putExtra("city", cityInfo);

            // Result code 1 is returned. BookAddActivity checks only its request code and that the
            // intent is not null.
            setResult(1, intent);
            finish();

        }

    }
}

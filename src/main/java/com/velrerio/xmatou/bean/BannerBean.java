/*
 * Gson target for a reply whose data is an array of objects, each holding an image url read
 * through getUrl.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

/**
 * 首页轮播图
 */
public class BannerBean extends BaseBean {
    public ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public class Data {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}

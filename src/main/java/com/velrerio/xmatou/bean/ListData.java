/*
 * Gson target for paged post lists: data holds list, an array of items with a numeric id, text,
 * creation time, publisher and mobile. MyPubActivity treats an empty list as the last page and
 * passes a non-empty one to its adapters.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

/**
 * 发布列表（首页、我的发布、我的话题）
 */
public class ListData extends BaseBean {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * Null when the reply lacks the key, which differs from an empty array.
         */
        private ArrayList<ItemData> list;

        public ArrayList<ItemData> getList() {
            return list;
        }

        public void setList(ArrayList<ItemData> list) {
            this.list = list;
        }
    }

    public class ItemData {
        /**
         * A non-numeric id in the reply fails the whole parse, not only this item.
         */
        private int id;
        private String describes;
        private String create_time;
        private String publisher;
        private String mobile;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getDescribes() {
            return describes;
        }

        public void setDescribes(String describes) {
            this.describes = describes;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}

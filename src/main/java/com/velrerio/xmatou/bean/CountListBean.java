/*
 * Gson target for a reply shaped as data, then an inner data array of entries with type,
 * create_time and this_credit. The outer class adds this to the code and message that every reply
 * carries.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

/**
 * 积分记录列表
 */
public class CountListBean extends BaseBean {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private ArrayList<Item> data;

        public ArrayList<Item> getData() {
            return data;
        }

        public void setData(ArrayList<Item> data) {
            this.data = data;
        }
    }

    public class Item {
        private String type;
        private String create_time;
        /**
         * Read as a number: a missing key leaves 0, and a non-numeric value makes GsonRequest
         * report a parse error.
         */
        private int this_credit;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getThis_credit() {
            return this_credit;
        }

        public void setThis_credit(int this_credit) {
            this.this_credit = this_credit;
        }
    }
}

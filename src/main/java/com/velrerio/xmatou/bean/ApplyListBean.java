/*
 * Gson target for a reply shaped as data, then an inner data array of items with status,
 * create_time and withdraw_mount. Gson matches JSON keys to field names, so renaming a field
 * breaks the mapping.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

/**
 * 提现记录列表
 */
public class ApplyListBean extends BaseBean {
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
        private String status;
        private String create_time;
        /**
         * Kept as text exactly as the reply sends it, so callers format or convert it themselves.
         */
        private String withdraw_mount;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getWithdraw_mount() {
            return withdraw_mount;
        }

        public void setWithdraw_mount(String withdraw_mount) {
            this.withdraw_mount = withdraw_mount;
        }
    }
}

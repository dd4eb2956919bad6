/*
 * Holds a response whose data is a list of Data records, each a flat set of private fields with
 * one getter and one setter per field. BookBean adds only this list to BaseBean, and the accessors
 * just read or write fields with no checks or conversion.
 */
package com.velrerio.xmatou.bean;

import java.util.ArrayList;

public class BookBean extends BaseBean {
    /**
     * Public as well as behind getData/setData, so callers can read or replace the list directly;
     * it stays null until something sets it.
     */
    public ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Data is an inner, non-static class, so code that builds one by hand needs an enclosing
     * BookBean, as in bean.new Data().
     */
    public class Data {
        private int id;
        private String end_province;
        private String end_city;
        private String end_area;
        /**
         * box_type and box_time sit beside box_type_txt and box_time_txt, but each setter writes
         * only its own field, so nothing here keeps a number and its text in step.
         */
        private int box_type;
        private int box_time;
        private int accept_subscribe;
        private String mobile;
        private String box_type_txt;
        private String box_time_txt;

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setEnd_province(String end_province) {
            this.end_province = end_province;
        }

        public String getEnd_province() {
            return end_province;
        }

        public void setEnd_city(String end_city) {
            this.end_city = end_city;
        }

        public String getEnd_city() {
            return end_city;
        }

        public void setEnd_area(String end_area) {
            this.end_area = end_area;
        }

        public String getEnd_area() {
            return end_area;
        }

        public void setBox_type(int box_type) {
            this.box_type = box_type;
        }

        public int getBox_type() {
            return box_type;
        }

        public void setAccept_subscribe(int accept_subscribe) {
            this.accept_subscribe = accept_subscribe;
        }

        public int getAccept_subscribe() {
            return accept_subscribe;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile() {
            return mobile;
        }

        public void setBox_type_txt(String box_type_txt) {
            this.box_type_txt = box_type_txt;
        }

        public String getBox_type_txt() {
            return box_type_txt;
        }

        public void setBox_time_txt(String box_time_txt) {
            this.box_time_txt = box_time_txt;
        }

        public String getBox_time_txt() {
            return box_time_txt;
        }

        public void setBox_time(int box_time) {
            this.box_time = box_time;
        }

        public int getBox_time() {
            return box_time;
        }
    }
}

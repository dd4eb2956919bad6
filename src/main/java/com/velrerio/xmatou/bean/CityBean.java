/*
 * Gson target for a list of regions, each with an id, a name and a checked flag. It also holds
 * CityInfo, which stores one chosen province, city and area set through its setters. Both inner
 * classes are non-static, so each instance belongs to a CityBean.
 */
package com.velrerio.xmatou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 省、市、区列表。Serializable because the inner CityInfo carries its enclosing CityBean with it
 * when it is put in an intent.
 */
public class CityBean extends BaseBean implements Serializable {
    public ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public class Data {
        private String id;
        private String name;
        /**
         * Gson leaves this false when the reply has no such key, and setChecked can change it
         * afterwards.
         */
        private boolean checked;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * The chosen province, city and area, returned by CityChoseActivity as the "city" extra.
     */
    public class CityInfo implements Serializable {
        /**
         * Creating a CityInfo needs an outer instance, written as bean.new CityInfo(). No
         * serialVersionUID is declared here, so Java derives one from each class's shape.
         */
        private String ProvinceId;
        private String ProvinceName;
        private String CityId;
        private String CityName;
        private String AreaId;
        private String AreaName;

        public String getProvinceId() {
            return ProvinceId;
        }

        public void setProvinceId(String provinceId) {
            // The parameter name differs only in case from the field, so the plain assignment
            // targets the field.
            ProvinceId = provinceId;
        }

        public String getProvinceName() {
            return ProvinceName;
        }

        public void setProvinceName(String provinceName) {
            ProvinceName = provinceName;
        }

        public String getCityId() {
            return CityId;
        }

        public void setCityId(String cityId) {
            CityId = cityId;
        }

        public String getCityName() {
            return CityName;
        }

        public void setCityName(String cityName) {
            CityName = cityName;
        }

        public String getAreaId() {
            return AreaId;
        }

        public void setAreaId(String areaId) {
            AreaId = areaId;
        }

        public String getAreaName() {
            return AreaName;
        }

        public void setAreaName(String areaName) {
            AreaName = areaName;
        }
    }
}

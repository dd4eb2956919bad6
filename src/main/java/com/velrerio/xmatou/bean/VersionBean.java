/*
 * Carries a version record inside a BaseBean response: an int version_code plus description and
 * url strings, with plain accessors and no checks.
 */
package com.velrerio.xmatou.bean;

public class VersionBean extends BaseBean {

    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * An int, so an unset value reads as 0 rather than null.
         */
        private int version_code;
        private String version_des;
        private String url;

        public int getVersion_code() {
            return version_code;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public String getVersion_des() {
            return version_des;
        }

        public void setVersion_des(String version_des) {
            this.version_des = version_des;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
